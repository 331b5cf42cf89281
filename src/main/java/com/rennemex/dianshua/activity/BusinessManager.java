package com.rennemex.dianshua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.cordova.BackWebViewActivity;
import com.rennemex.dianshua.utils.PayUtil;

/**
 * Where a scanned or linked code leads.
 */
public class BusinessManager {

    /**
     * Opens the screen for a QR code / link: a login code (PayUtil.decodeUrl understands it) goes to
     * the scan-login page (20, argument "info"), an http(s) address to a web page, and any other
     * text is shown in a dialog.
     */
    public static void jumpRule4QR(Activity activity, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String text = content.trim();
        if (PayUtil.decodeUrl(text) != null) {
            Bundle bundle = new Bundle();
            bundle.putString("info", text);
            activity.startActivity(CommonActivity.getLaunchIntent(activity, CommonActivity.TYPE_SCAN_LOGIN, bundle));
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            activity.startActivity(new Intent(activity, BackWebViewActivity.class).putExtra("url", text));
        } else {
            new AlertDialog.Builder(activity).setTitle("扫描结果").setMessage(text)
                    .setPositiveButton("确定", null).show();
        }
    }
}
