package com.elravo.fingertip.activity.help;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;

/**
 * About screen that shows a single remote image inside a WebView.
 */
public class HelpActivity extends BaseActivity {

    private WebView introduce;
    final String typeString = "text/html";
    final String encoding = "utf-8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        introduce = (WebView) findViewById(R.id.introduce);

        introduce.getSettings().setSupportZoom(false);
        introduce.getSettings().setBuiltInZoomControls(false);
        introduce.setBackgroundColor(Color.parseColor("#f3f3f3"));
        introduce.getSettings().setLayoutAlgorithm (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The image width is set to the screen width in pixels, so with zoom off and SINGLE_COLUMN
        // layout it spans the view. For example, a width of 720 gives width="720px".
        // The picture is on the web service's host (WebserviceUtil.wsdl, the setting).
        String host = WebserviceUtil.wsdl.substring(0, WebserviceUtil.wsdl.indexOf('/', "http://".length()));
        String desc = "<image src=\"" + host + "/about.jpg\" width=\""+FingerTipUtil.getScreeWidth()+"px\"></image>";
        // The base URL is the same host the image is served from.
        introduce.loadDataWithBaseURL(host, desc, typeString, encoding, null);
        formatHeadName(titleMode.SINGLELINE_END);
        setHeadName("关于指尖商城");
        initHeadView();
    }
}
