/*
 * Handles a video witness request. The message's JSON content is mapped onto an IntentTransformer
 * with Gson, and the request is rejected if any of four required fields is empty. It then asks for
 * camera and microphone permissions. When they are granted, the ApplyWitnessActivity launch is
 * posted to the framework handler with the transformer attached. A denial only shows a toast.
 */
package com.jalvirex.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.android.common.Constants;
import com.jalvirex.android.common.ToastUtils;
import com.jalvirex.android.grand.PermissionCallback;
import com.jalvirex.android.grand.PermissionManager;
import com.jalvirex.mobile.account.entity.IntentTransformer;
import com.jalvirex.mobile.account.tools.Logger;
import com.jalvirex.mobile.video.activities.ApplyWitnessActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 申请视频见证
 */
public class Message60005 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();
        final IntentTransformer intentTransformer = new Gson().fromJson(jsonObject.toString(),IntentTransformer.class);
        // Checks run in order and the first empty field is the one reported. Every failure uses
        // the same code -60005, so callers can tell them apart only by the message.
        // TextUtils.isEmpty is true for both null and "", so a missing value and a blank one fail
        // alike.
        if (TextUtils.isEmpty(intentTransformer.getUserName())) {
            Logger.logErrorWithTag("Message","userName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    "userName不能为空", null );
        }
        if (TextUtils.isEmpty(intentTransformer.getOrgId())) {
            Logger.logErrorWithTag("Message","orgId不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    "orgId不能为空", null );
        }
        if (TextUtils.isEmpty(intentTransformer.getUrl())) {
            Logger.logErrorWithTag("Message","url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    "url不能为空", null );
        }
        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            Logger.logErrorWithTag("Message","moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    "moduleName不能为空", null );
        }

        // context is cast to Activity, so this handler must be called with an Activity context.
        // Any other Context throws ClassCastException here, before a permission request is made.
        PermissionManager.getInstance().requestPermissions(
                (Activity) context,
                new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The launch is posted to the framework handler rather than run inside the
                        // callback. The transformer that passed the checks above travels to the
                        // activity as the EXTRA_TRANSFORMER extra.
                        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, ApplyWitnessActivity.class);
                                intent.putExtra(Constants.EXTRA_TRANSFORMER, intentTransformer);
                                context.startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        String permissionName = String.format(Locale.getDefault(), "Permission %s has been denied.", permission);
                        ToastUtils.showToast(context, permissionName);
                    }
                }
        );

        // Code 1 is returned right after requestPermissions returns, so it does not tell whether
        // the user granted access or whether the activity opened.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
