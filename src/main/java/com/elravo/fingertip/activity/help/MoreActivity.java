/*
 * Settings screen whose rows open the about and feedback screens, check for a new version, clear
 * the image cache, switch images on or off, and log out. The image switch writes its value both to
 * InfoConf.isOffImg and to the "fingerConf" preferences. Logout asks for confirmation in a
 * ConfirmDialog and calls LoginOrRegService.loginOut on a worker thread. On success it posts a
 * message to mHandler, which hides the logout row on the main thread. When auto login is on,
 * onCreate makes the same layout change from the start.
 */
package com.elravo.fingertip.activity.help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.VersionUpgrade;
import com.elravo.fingertip.R;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.pic.LoadImage;
import com.elravo.fingertip.services.LoginOrRegService;

public class MoreActivity extends BaseActivity {

    private LinearLayout about_us_layout, feedback_layout, new_version_layout, cleaning_layout, logout_layout;
    private LinearLayout noImageLayout;
    private CheckBox imgOff;
    /**
     * Kept in a field because the worker thread started by the dialog's OK button dismisses it
     * after a successful logout.
     */
    private ConfirmDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final TextView activityTitleTxt = (TextView) getHeadView(R.id.titleTxt);
        activityTitleTxt.setSingleLine();
        activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
        setHeadName("设置");
        initHeadView();

        about_us_layout = (LinearLayout) findViewById(R.id.about_us_layout);
        feedback_layout = (LinearLayout) findViewById(R.id.feedback_layout);
        new_version_layout = (LinearLayout) findViewById(R.id.new_version_layout);
        cleaning_layout = (LinearLayout) findViewById(R.id.cleaning_layout);
        logout_layout = (LinearLayout) findViewById(R.id.logout_layout);
        noImageLayout = (LinearLayout) findViewById(R.id.noImageLayout);
        imgOff = (CheckBox) findViewById(R.id.imgOff);

        // The box shows the stored setting when the screen opens. It is set before the listener
        // below is attached, so this does not write the preference again.
        if (FingerTipUtil.isOffImg(getApplicationContext())) {
            imgOff.setChecked(true);
        }

        // IS_AUTO_LOGIN "1" hides the logout row and gives noImageLayout the same background that
        // mHandler applies after a logout. trim() allows for surrounding spaces.
        if (InfoConf.IS_AUTO_LOGIN.trim().equals("1")) {
            logout_layout.setVisibility(View.GONE);
            noImageLayout.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
                    R.drawable.shape_liearlayout_border_press_bottom_bg));
        }

        about_us_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MoreActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        feedback_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MoreActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        new_version_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The object is created on the main thread; only its run() moves to the worker
                // thread, so the version check does not block the UI.
                final VersionUpgrade vu = new VersionUpgrade(MoreActivity.this, false);
                new Thread() {
                    @Override
                    public void run() {
                        vu.run();
                    }
                }.start();

            }
        });

        cleaning_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LoadImage.removeCache();
                FingerTipUtil.showToast(MoreActivity.this, "缓存清理完毕！");
            }
        });

        imgOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String s;
                // Checking the box stores "0" and unchecking it stores "1". The value is kept as a
                // Long in InfoConf.isOffImg for the running app and as a string under "imgOff", so
                // the choice lasts across restarts.
                if (isChecked) {
                    s = "0";
                } else {
                    s = "1";
                }
                InfoConf.isOffImg = Long.valueOf(s);

                SharedPreferences pre = getApplication().getSharedPreferences("fingerConf", Context.MODE_PRIVATE);

                Editor edit = pre.edit();
                edit.putString("imgOff", s);
                // commit writes the preference synchronously before the listener returns.
                edit.commit();
            }
        });

        logout_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap creates a new dialog and replaces the field, so the worker thread
                // dismisses the latest one.
                dialog = new ConfirmDialog(MoreActivity.this);
                dialog.showDialog("退出登录程序？", new IHintDialog() {

                    @Override
                    public void showWindowDetail(Window dialogwindow) {
                        Button btnOk = (Button) dialogwindow.findViewById(R.id.dialog_ok);
                        btnOk.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
                                R.drawable.activate_button));

                        btnOk.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // loginOut runs off the main thread, and its boolean result
                                // decides which toast is shown.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        SharedPreferences pre = getApplicationContext().getSharedPreferences(
                                                "fingerConf", Context.MODE_PRIVATE);
                                        boolean result = LoginOrRegService.loginOut(pre, getApplicationContext());
                                        // The toasts below are created on this worker thread, so
                                        // it is given a Looper first.
                                        Looper.prepare();
                                        if (result) {
                                            dialog.dismissDialog();
                                            FingerTipUtil.showToast(getApplicationContext(), "退出成功");
                                            // Views may only be changed on the main thread, so the
                                            // row is hidden through mHandler rather than here.
                                            Message msgBegin = mHandler.obtainMessage();
                                            msgBegin.what = 1;
                                            msgBegin.sendToTarget();
                                        } else {
                                            FingerTipUtil.showToast(getApplicationContext(), "退出失败");
                                        }
                                        Looper.loop();
                                    }
                                }.start();
                            }
                        });

                        Button cancelOk = (Button) dialogwindow.findViewById(R.id.dialog_close);
                        cancelOk.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
                                R.drawable.gray_big_btn));
                    }
                });
                dialog.BindingCloseBtnCancel();
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may change views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is acted on; any other code is passed straight to the base
            // handleMessage.
            if (msg.what == 1) {
                logout_layout.setVisibility(View.GONE);
                noImageLayout.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
                        R.drawable.shape_liearlayout_border_press_bottom_bg));
            }
            super.handleMessage(msg);
        }
    };
}
