/*
 * Validates a one-way video witness request and, once camera and microphone access is granted,
 * opens SingleWayVideoActivity with the parsed request. The JSON content is mapped onto an
 * IntentTransformer, and six fields are checked for emptiness in a fixed order. The permission
 * callback then either posts the activity launch to the framework handler or shows a toast naming
 * the denied permission. The method's own reply covers only validation.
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
import com.jalvirex.mobile.video.activities.SingleWayVideoActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 单向见证
 */
public class Message60006 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();
                final IntentTransformer intentTransformer = new Gson().fromJson(jsonObject.toString(),IntentTransformer.class);

        // Each missing field gets its own code, numbered in check order from -6000601 (userName)
        // to -6000606 (moduleName). Only the first empty field is reported: content with userName
        // set but no shortestTime and no userId yields -6000602. Nothing is logged on these paths.
        if (TextUtils.isEmpty(intentTransformer.getUserName())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000601,
                    "userName不能为空", null);
        }
        // shortestTime and longestTime are only checked for presence here; they are not parsed or
        // compared with each other.
        if (TextUtils.isEmpty(intentTransformer.getShortestTime())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000602,
                    "shortestTime不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getUserId())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000603,
                    "userId不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getLongestTime())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000604,
                    "longestTime不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getUrl())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000605,
                    "url不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000606,
                    "moduleName不能为空", null);
        }

        // The Activity cast makes an Activity context a precondition. CAMERA and RECORD_AUDIO are
        // requested together, and onDenied receives one permission name for the toast.
        PermissionManager.getInstance().requestPermissions(
                (Activity) context,
                new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, SingleWayVideoActivity.class);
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

        // Success code 1 is returned whatever the permission callback later does.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
