/*
 * Copies the message's copyText value to the system clipboard and confirms with a toast. An empty
 * value is reported both as a toast and as error code -60018.
 */
package com.jalvirex.android.message.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.android.common.ToastUtils;

import org.json.JSONObject;

/**
 * 复制文本内容
 */
public class Message60018 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();
        // optString yields "" when the key is missing, so a missing key and an empty value take
        // the same error path.
        String copyText = jsonObject.optString("copyText");
        if (TextUtils.isEmpty(copyText)) {
            ToastUtils.showToast(context,"复制的文本内容为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60018,
                    "复制的文本内容为空", null);
        }
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // setText replaces whatever the clipboard held before.
        clipboardManager.setText(copyText);
        Toast.makeText(context,"内容已复制到剪贴板",Toast.LENGTH_SHORT).show();
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
