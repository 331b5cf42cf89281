/*
 * Posts a task to the framework handler that starts an activity from an Intent with no action,
 * component or data, and returns code 1 at once without reading the message content. The start
 * happens later, so the reply cannot reflect it.
 */
package com.jalvirex.android.message.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

public class Message60016 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no activity resolves this intent
                }
            }
        });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
