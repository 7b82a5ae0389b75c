/*
 * Gives Baidu map screens the same header helpers as BaseActivity on top of Baidu's MapActivity: a
 * back button that finishes the activity, a title text, and a right-hand layout for image buttons.
 * The cart button here logs no analytics event, and there are no lifecycle hooks for analytics.
 * isRouteDisplayed reports that no route is shown.
 */
package com.elravo.androidfmk.ui;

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

import com.baidu.mapapi.MapActivity;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.order.ShoppingCartActivity;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.entity.ShoppingCart;

/**
 * BaseBaiduMapActivity
 */
public class BaseBaiduMapActivity extends MapActivity {

    /**
     * SINGLELINE_END is its only constant, and it is checked by formatHeadName.
     */
    public enum titleMode {
        SINGLELINE_END;
    }

    /**
     * These ids must be present in the content view; the helpers cast them to Button, TextView and
     * LinearLayout.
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
        // A null or empty name leaves the title as it is.
        if (headName != null && !"".equals(headName)) {
            ((TextView) findViewById(HEAD_CENTER_VIEW)).setText(headName);
            ((TextView) findViewById(HEAD_CENTER_VIEW)).setTextColor(getApplicationContext().getResources().getColor(R.color.gray_bg));
        }
    }

    /**
     * 初始化头部控件
     */
    protected void initHeadView() {
        // Call after setContentView; it binds the back button to finish() and locks the screen to
        // portrait.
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
     * Throws NullPointerException when the id is not in the current layout, as does hideHeadView.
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

    protected View addShopCartView(final Context startActivity) {
        // The passed context is used for the dialog and the intent; an empty cart shows a dialog
        // with its close view hidden, and otherwise the cart screen is opened with
        // FLAG_ACTIVITY_CLEAR_TOP.
        final ImageView imgView = addRightImageView(getResources().getDrawable(R.drawable.shopcart_button));
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        if (mode.equals(titleMode.SINGLELINE_END)) {
            headTxtView.setSingleLine();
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
        // Each call adds another view to the header's right layout, with the drawable stretched as
        // the view's background.
        ImageView imgView = new ImageView(this);
        imgView.setBackgroundDrawable(draw);
        LinearLayout headRightlayout = (LinearLayout) getHeadView(HEAD_RIGHT_LAYOUT);
        headRightlayout.addView(imgView);
        return imgView;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
}
