/*
 * Base activity that runs a web-service call on a thread pool and shows a loading and tip panel at
 * the top of the detail view while the call runs. The worker thread reports back through
 * dataHandler: the numeric "RESULT" tag of the JSON reply goes in msg.what, the raw reply in
 * msg.obj, and the two loadEndMsg codes in arg1 and arg2. dataLoadEnd then runs on the UI thread,
 * and subclasses override it to read the result. setLoadingState switches the panel between
 * loading, content and tip states by code, and the retry link repeats the last method and params.
 */
package com.elravo.androidfmk.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.JSONObject;
import com.elravo.androidfmk.thread.ThreadPoolUtils;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.Map;

public abstract class AsyncActivity extends BaseActivity {

    public LinearLayout listLoadingContent; // 门店数据信息
    public LinearLayout detailtView;
    public LinearLayout contentView;

    public TextView listTryText;
    public LinearLayout listLoadLayout; // 返回提示
    public LinearLayout listLayoutTip; // 返回提示区域
    public TextView listTip; // 提示信息

    public static final int MESSAGE_DATALOAD_START = 1; // AsyncTask开始消息
    public static final int MESSAGE_IMAGELOAD_START = 2; // image开始消息
    public static final int MESSAGE_DATALOAD_END = 3; // AsyncTask结束消息
    public static final int MESSAGE_IMAGELOAD_END = 4; // image消息

    public static final int MESSAGE_DATALOAD_FAILURE = 5; // AsyncTask异常消息
    public static final int MESSAGE_IMAGELOAD_FAILURE = 6; // Image异常消息

    /**
     * Defaults to {3, 5}; the three-argument startDataLoad replaces it, so later two-argument
     * calls reuse whichever array was passed last.
     */
    public int[] loadEndMsg = {MESSAGE_DATALOAD_END, MESSAGE_DATALOAD_FAILURE};

    protected String tag = "AsyncActivity";

    /**
     * Remembered on each load so the retry link can repeat the same request.
     */
    public String method;
    public Map<String, Object> params;

    /**
     * 返回数据异步回调
     */
    protected Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dataLoadEnd(msg);
            } catch (Exception ex) {
                Log.e(tag, "处理数据异步回调消息时异常", ex);
            }
        }
    };

    /**
     * 返回网络图片异步回调
     */
    protected Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                imageLoadEnd(msg);
            } catch (Exception ex) {
                Log.e(tag, "处理图片异步回调消息时异常", ex);
            }
        }
    };

    /**
     * 初始化控件
     */
    public void initView() {
        // The null checks make the loading view get inflated and inserted only once; this must run
        // before setLoadingState, which dereferences these fields, and the layout must contain
        // detailView and contentLayout.
        if (detailtView == null || listLoadingContent == null) {
            // 获取界面元素

            detailtView = (LinearLayout) findViewById(R.id.detailView);

            contentView = (LinearLayout) findViewById(R.id.contentLayout);

            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            View mLoadingView = mInflater.inflate(R.layout.listview_loading_info, null);

            // Fill-parent size with weight 1 lets the loading panel take the space that
            // contentView gives up while it is hidden.
            mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));

            listLoadingContent = (LinearLayout) mLoadingView.findViewById(R.id.listLoadingContent);
            listLoadLayout = (LinearLayout) mLoadingView.findViewById(R.id.listLoadLayout);
            listLayoutTip = (LinearLayout) mLoadingView.findViewById(R.id.listLayoutTip);
            listTip = (TextView) mLoadingView.findViewById(R.id.listTip);
            listTryText = (TextView) mLoadingView.findViewById(R.id.listTryText);

            // 为重试按钮添加事件
            listTryText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDataLoad(method, params);
                }
            });

            // 添加到门店界面上面
            detailtView.addView(mLoadingView, 0);
        }

    }

    /**
     * 设置状态信息显示状态
     * 
     * @param loadState
     */
    public void setLoadingState(int loadState) {

        // Retry is hidden first, and only states 2 and 4 show it again. Codes: 0 loading, 1
        // content shown, 2 timeout, 3 no result, 4 no result with retry, 5 no network; any other
        // code only hides the retry link.
        listTryText.setVisibility(View.GONE);

        switch (loadState) {
            // 加载门店信息
            case 0:
                listLoadingContent
                        .setVisibility(View.VISIBLE);
                listLoadLayout.setVisibility(View.VISIBLE);
                listLayoutTip.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                break;
            // 加载门店成功
            case 1:
                listLoadingContent.setVisibility(View.GONE);
                listLoadLayout.setVisibility(View.GONE);
                listLayoutTip.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            // 加载门店失败：超时
            case 2:
                listLoadingContent
                        .setVisibility(View.VISIBLE);

                listLoadLayout.setVisibility(View.GONE);
                listLayoutTip.setVisibility(View.VISIBLE);
                listTip.setText("连接超时,请稍后重试!");
                listTryText.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                break;

            // 没有门店信息
            case 3:
                listLoadingContent
                        .setVisibility(View.VISIBLE);

                listLoadLayout.setVisibility(View.GONE);
                listLayoutTip.setVisibility(View.VISIBLE);
                listTip.setText("暂无查询结果!");
                contentView.setVisibility(View.GONE);
                break;

            // 没有门店信息
            case 4:
                listLoadingContent
                        .setVisibility(View.VISIBLE);

                listLoadLayout.setVisibility(View.GONE);
                listLayoutTip.setVisibility(View.VISIBLE);
                listTip.setText("暂无查询结果!");
                contentView.setVisibility(View.GONE);
                listTryText.setVisibility(View.VISIBLE);
                break;
            // 网络未连接
            case 5:
                listLoadingContent
                        .setVisibility(View.VISIBLE);

                listLoadLayout.setVisibility(View.GONE);
                listLayoutTip.setVisibility(View.VISIBLE);
                listTip.setText("网络连接不正确！");
                contentView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 启动页面异步加载任务
     * 
     * @param method
     * @param params
     */
    public void startDataLoad(String method, Map<String, Object> params) {
        this.method = method;
        this.params = params;
        // Delegates with the current loadEndMsg, so an earlier three-argument call's codes still
        // apply.
        this.startDataLoad(method, params, this.loadEndMsg);

    }

    /**
     * 启动页面异步加载任务
     * 
     * @param method
     * @param params
     * @param loadEndMsg 加载完成后响应消息
     */
    public void startDataLoad(final String method, final Map<String, Object> params, final int[] loadEndMsg) {
        this.method = method;
        this.params = params;
        
        this.loadEndMsg = loadEndMsg;
        
        try {
            // initView and setLoadingState(0) run on the calling thread, so this method must be
            // called on the UI thread.
            initView();
            // 界面显示等待加载提示(转圈圈)
            setLoadingState(0);

            ThreadPoolUtils.execute(new Runnable() {

                public void run() {
                    // Runs on a pool thread; the reply's "RESULT" value must be a numeric string
                    // for Integer.valueOf to turn it into msg.what.
                    String result = WebserviceUtil.callWS(method, params, null, getApplicationContext());
                    String state = JSONObject.getJsonStrByTag(result, "RESULT", false);
                    Message msg = new Message();
                    msg.what = Integer.valueOf(state);
                    msg.obj = result;
                    // Carries the caller's end codes to dataLoadEnd; with the defaults arg1 is 3
                    // and arg2 is 5.
                    msg.arg1 = loadEndMsg[0];
                    msg.arg2 = loadEndMsg[1];
                    
                    dataHandler.sendMessage(msg);
                    
                }
            });
        } catch (Exception ex) {
            // Covers only setup failures such as view lookup or task submission; it posts what 1
            // with empty text and arg1 and arg2 left at 0.
            ex.printStackTrace();
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "";
            dataHandler.sendMessage(msg);
        }
    }

    /**
     * 网络图片回调
     * 
     * @param endMsg
     */
    public void imageLoadEnd(Message endMsg) {
        // Only MESSAGE_IMAGELOAD_END is handled; obj must be a Bitmap, and the target ImageView is
        // looked up in NewLoadImage's taskMap by the bundle's "key". A missing view or bitmap
        // throws, and the exception is printed and swallowed.
        try {
            if (endMsg.what == MESSAGE_IMAGELOAD_END) {
                Bitmap pic = (Bitmap) endMsg.obj;
                System.out.println("abc" + pic.getHeight());
                ImageView picView = (ImageView) NewLoadImage.getInstance().taskMap.get(endMsg.getData().getString("key"));
                picView.setImageBitmap(pic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 数据返回回调方法
     * 
     * @param endMsg
     */
    public void dataLoadEnd(Message endMsg){

    }
}
