/*
 * Checks a face verification request and starts FaceVerifyActivity once camera access is granted.
 * The message content is converted to an IntentTransformer with Gson, and six required string
 * fields are tested in turn. Each failure is logged under the tag "Message" and returned with its
 * own code. Only the CAMERA permission is requested, with no audio. On grant the launch is posted
 * to the framework handler; on denial a toast names the permission. Once validation passes, the
 * caller always receives code 1.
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
import com.jalvirex.mobile.account.activitys.FaceVerifyActivity;
import com.jalvirex.mobile.account.entity.IntentTransformer;
import com.jalvirex.mobile.account.tools.Logger;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 人脸核验
 */
public class Message60008 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {

        JSONObject jsonObject = appMessage.getContent();
        final IntentTransformer intentTransformer = new Gson().fromJson(jsonObject.toString(),IntentTransformer.class);
        // Codes run from -6000801 to -6000806 in the same order as the checks, so the code alone
        // identifies the missing field: requestParam, requestParamFace, requestParamVideo,
        // requestParamSingle, url, then moduleName. A request carrying everything except url and
        // moduleName yields -6000805.
        if (TextUtils.isEmpty(intentTransformer.getRequestParam())) {
            Logger.logErrorWithTag("Message","requestParam不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000801,
                    "requestParam不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getRequestParamFace())) {
            Logger.logErrorWithTag("Message","requestParamFace不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000802,
                    "requestParamFace不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getRequestParamVideo())) {
            Logger.logErrorWithTag("Message","requestParamVideo不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000803,
                    "requestParamVideo不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getRequestParamSingle())) {
            Logger.logErrorWithTag("Message","requestParamSingle不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000804,
                    "requestParamSingle不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getUrl())) {
            Logger.logErrorWithTag("Message","url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000805,
                    "url不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            Logger.logErrorWithTag("Message","moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000806,
                    "moduleName不能为空", null);
        }

        // The cast requires context to be an Activity; a non-Activity context throws
        // ClassCastException before any permission prompt appears.
        PermissionManager.getInstance().requestPermissions(
                (Activity) context,
                new String[] { Manifest.permission.CAMERA},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Starting the activity is posted rather than done directly in onGranted.
                        // The validated transformer is passed whole as the EXTRA_TRANSFORMER
                        // extra.
                        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, FaceVerifyActivity.class);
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

        // Reached only when all six fields are non-empty. The value does not depend on the
        // permission result.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
