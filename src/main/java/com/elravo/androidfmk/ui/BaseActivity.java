/*
 * Base activity for screens that share a header with a back button, a title text and a right-hand
 * layout into which image buttons are added. Helpers look these views up by fixed ids, so the
 * content view must contain them before the helpers run. onResume and onPause forward to
 * MobclickAgent for analytics. The cart button logs an analytics event, then opens a dialog if the
 * shared cart is empty and ShoppingCartActivity otherwise. isAppOnForeground checks whether this
 * app's process is currently in the foreground.
 */
package com.elravo.androidfmk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.order.ShoppingCartActivity;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.entity.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * BaseActivity
 */
public class BaseActivity extends Activity {

    /**
     * SINGLELINE_END is its only constant, so formatHeadName has a single mode.
     */
    public enum titleMode {
        SINGLELINE_END;
    }

    /**
     * Helpers cast these views: the left one to Button, the center one to TextView and the right
     * one to LinearLayout.
     */
    protected static final int HEAD_LEFT_VIEW = R.id.backBtn;

    protected static final int HEAD_CENTER_VIEW = R.id.titleTxt;

    protected static final int HEAD_RIGHT_LAYOUT = R.id.headRightLayout;

    /**
     * 设置头部名字
     * 
     * @param headName
     */
    protected void setHeadName(final String headName) {
        // A null or empty name leaves the current title and its color unchanged.
        if (headName != null && !"".equals(headName)) {
            ((TextView) findViewById(HEAD_CENTER_VIEW)).setText(headName);
            ((TextView) findViewById(HEAD_CENTER_VIEW)).setTextColor(getApplicationContext().getResources().getColor(R.color.gray_bg));
        }
    }

    /**
     * 初始化头部控件
     */
    protected void initHeadView() {
        // The back button finishes this activity, and the screen is locked to portrait; call it
        // after setContentView so the button exists.
        Button toback = (Button) findViewById(HEAD_LEFT_VIEW);
        toback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 给页面锁定竖屏
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected View getHeadView(int headViewID) {
        return findViewById(headViewID);
    }

    /**
     * findViewById returns null when the id is not in the current layout, and then setVisibility
     * throws NullPointerException; the same holds for hideHeadView.
     */
    protected View showHeadView(int headViewID) {
        View v = findViewById(headViewID);
        v.setVisibility(View.VISIBLE);
        return v;
    }

    protected View hideHeadView(int headViewID) {
        View v = findViewById(headViewID);
        v.setVisibility(View.GONE);
        return v;
    }

    /**
	 * 在头部右侧添加购物车按钮
	 * @param startActivity
	 */
    protected View addShopCartView(final Context startActivity) {
        // The context passed in is used for the analytics event, the dialog and the intent, while
        // startActivity itself is called on this activity.
        final ImageView imgView = addRightImageView(getResources().getDrawable(R.drawable.shopcart_button));
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	MobclickAgent.onEvent(startActivity, "10101");

                // ShoppingCart.shoppCart is read each time the button is tapped, so the button
                // reflects the cart's contents at that moment.
                if (ShoppingCart.shoppCart.isEmpty()) {
                    final ConfirmDialog dialog = new ConfirmDialog(startActivity);
                    dialog.showDialog(new IHintDialog() {

                        @Override
                        public void showWindowDetail(Window window) {
                            dialog.setContent(getResources().getString(R.string.shop_cart_no_commodity));
                            dialog.hideView(R.id.dialog_close);
                        }
                    });
                    // 注册取消事件
                    dialog.BindingOkBtnCancel();
                    dialog.BindingCloseBtnCancel();
                } else {
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ShoppingCartActivity in the
                    // task and finishes the activities above it, rather than stacking a second
                    // copy.
                    startActivity(new Intent(startActivity, ShoppingCartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });
        return imgView;
    }

    /**
     * 把头部的名字弄成单行并省略尾部
     * @param mode
     */
    protected View formatHeadName(titleMode mode) {
        TextView headTxtView = (TextView) getHeadView(HEAD_CENTER_VIEW);
        // A null mode throws NullPointerException here.
        if (mode.equals(titleMode.SINGLELINE_END)) {
            headTxtView.setSingleLine();
            // The long title ends with an ellipsis.
            headTxtView.setEllipsize(TextUtils.TruncateAt.END);
        }
        return headTxtView;
    }

    /**
     * 添加一个图片
     * 
     * @param draw
     */
    protected ImageView addRightImageView(Drawable draw) {
        // Each call appends a new view, so calling addShopCartView twice adds two cart buttons; a
        // background drawable is stretched to the view's size.
        ImageView imgView = new ImageView(this);
        imgView.setBackgroundDrawable(draw);
        LinearLayout headRightlayout = (LinearLayout) getHeadView(HEAD_RIGHT_LAYOUT);
        headRightlayout.addView(imgView);
        return imgView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the MobclickAgent.onResume call so analytics can measure how long the
        // activity was in use.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean isAppOnForeground() {
        // Returns true only when a process whose name equals the package name has
        // IMPORTANCE_FOREGROUND; a null process list or a process with a different name gives
        // false.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
