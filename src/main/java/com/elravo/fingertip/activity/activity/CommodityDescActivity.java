/*
 * Shows a commodity's HTML description, passed in the intent, in a zoomable WebView. The default
 * zoom is picked from the screen density, and the shop URL is used as the base URL for the
 * content.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.fingertip.R;

public class CommodityDescActivity extends BaseActivity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_desc);
		
		Intent intent = getIntent();
		String desc = intent.getStringExtra("DESC");
		String url = intent.getStringExtra("ESHOP_URL");
		webView = (WebView)this.findViewById(R.id.commodityDesc);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		int densityDpi = dm.densityDpi;
		// FAR is the fallback for any density other than 120, 160 or 240, so a 320 dpi screen also
		// gets FAR.
		WebSettings.ZoomDensity density = WebSettings.ZoomDensity.FAR;
		
		switch (densityDpi) {
			case 160:
				density = WebSettings.ZoomDensity.MEDIUM;
				break;
			case 120:
				density = WebSettings.ZoomDensity.CLOSE;
				break;
			case 240:
				density = WebSettings.ZoomDensity.FAR;
				break;
		}
		webView.getSettings().setDefaultZoom(density);
		// A missing or empty ESHOP_URL falls back to the fixed shop address, so trim() below never
		// sees null.
		if (url == null || "".equals(url))
			url = "http://www.shop.example";
		url = url.trim();
		// The base URL resolves relative links and images inside desc, and no history URL is
		// given.
		webView.loadDataWithBaseURL(url, desc, "text/html", "utf-8",null);
		
		this.setHeadName("图文详情");
		this.initHeadView();
	}
}
