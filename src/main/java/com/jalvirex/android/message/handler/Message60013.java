/*
 * Handles a photo capture request for an ID card or a head shot. The content becomes an
 * IntentTransformer, four fields must be non-empty, and storage-write and camera permissions are
 * requested. On grant, a posted task picks the activity from imgType and hands it the transformer.
 * On denial, a toast names the refused permission.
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
import com.jalvirex.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.mobile.account.entity.IntentTransformer;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 二代证、头像拍照
 */
public class Message60013 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {

        JSONObject jsonObject = appMessage.getContent();
        final IntentTransformer intentTransformer = new Gson().fromJson(jsonObject.toString(),IntentTransformer.class);
        // All four validation failures return the same code -60013 and differ only in message
        // text. The first empty field, in the order requestParam, imgType, url, moduleName, is the
        // one reported.
        if (TextUtils.isEmpty(intentTransformer.getRequestParam())) {
            return MessageManager.getInstance(context).buildMessageReturn(-60013,
                    "requestParam不能为空", null);
        }

        // This check also guards the equals call in the launch task below, which would throw on a
        // null imgType.
        if (TextUtils.isEmpty(intentTransformer.getImgType())) {
            return MessageManager.getInstance(context).buildMessageReturn(-60013,
                    "imgType不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getUrl())) {
            return MessageManager.getInstance(context).buildMessageReturn(-60013,
                    "url不能为空", null);
        }

        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            return MessageManager.getInstance(context).buildMessageReturn(-60013,
                    "moduleName不能为空", null);
        }

        // context must be an Activity for this cast to succeed.
        PermissionManager.getInstance().requestPermissions(
                (Activity) context,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // imgType "3" selects HeadShotActivity; any other non-empty value,
                                // such as "1" or "2", falls through to IdentityPhotoActivity. The
                                // comparison is exact, so " 3" also goes to IdentityPhotoActivity.
                                if (intentTransformer.getImgType().equals("3")){
                                    intent.setClass(context, HeadShotActivity.class);
                                }else {
                                    intent.setClass(context, IdentityPhotoActivity.class);
                                }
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

        // Returns 1 as soon as the permission request is issued, so it reflects only that
        // validation passed.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
