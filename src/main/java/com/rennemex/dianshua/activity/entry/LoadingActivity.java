/*
 * Acts as the splash screen: it shows a full-screen image, waits 3 seconds, then requires location
 * services before routing on. When location is on, jumpActivity opens GuideActivity until isGuide
 * has been stored and LoginActivity after that, then finishes. When it is off, a dialog that
 * cannot be dismissed sends the user to the system location settings with request code 24.
 * onActivityResult checks again on return and shows the dialog again until location is enabled.
 */
package com.rennemex.dianshua.activity.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.LoginActivity;
import com.alreza.lib.utils.SharedPreferencesHelper;

public class LoadingActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBgView());
        //进入页面
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the splash finished it: nothing more is opened or shown.
                if (isFinishing()) {
                    return;
                }
                if (isLocationEnabled()) {
                    jumpActivity();
                } else {
                    // Because the dialog is not cancelable, its button is the only way forward: it
                    // always leads to the settings screen.
                    new AlertDialog.Builder(LoadingActivity.this)
                            .setMessage("请开启定位服务！")
                            .setCancelable(false)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Request code 24 must match the check in onActivityResult, or
                                    // returning from settings would route nowhere.
                                    startActivityForResult(intent, 24);
                                }
                            }).create().show();
                }
            }
        }, 3000);
    }

    /**
     * 获取背景，可自定义
     */
    private View getBgView() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        //这个是隐藏顶部状态栏按钮
        int top = 50;
        try {
            // Reads the status bar height resource id from the platform's internal R class by
            // reflection; any failure leaves top at 50.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object object = localClass.newInstance();
            int statusBarHeightId = Integer.parseInt(localClass.getField("status_bar_height")
                    .get(object).toString());
            top = this.getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView logo = new ImageView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // A negative top margin lifts the image by the status bar height, so it also covers the
        // area under the status bar. For example, with a 72-pixel bar the image starts 72 pixels
        // above the frame.
        lp.topMargin = -top;
        logo.setLayoutParams(lp);
        logo.setBackground(getResources().getDrawable(R.drawable.dianshua_loading));
        frameLayout.addView(logo);
        return frameLayout;
    }

    private void jumpActivity() {
        // isGuide is written only by ItemFragment when the last guide page is tapped.
        if (SharedPreferencesHelper.getInstance(this).getBoolean("isGuide",false)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, GuideActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * 判断GPS是否打开
     */
    public boolean isLocationEnabled() {
        // On API 19 and up, any LOCATION_MODE except OFF counts as enabled, and a missing setting
        // counts as disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Older releases hold a comma-separated list of allowed providers; null or empty means
            // no provider is on.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored because the settings screen does not report success; only the
        // re-read setting decides.
        if (requestCode == 24) {
            if (isLocationEnabled()) {
                jumpActivity();
            } else {
                new AlertDialog.Builder(LoadingActivity.this)
                        .setMessage("请开启定位服务！")
                        .setCancelable(false)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 24);
                            }
                        }).create().show();
            }
        }
    }
}
