/* Stand-in for the hybrid web framework's message manager (com.android.thinkive, not served): hands a
   page's message to the handler that assets/config/message.properties registers for its id, builds the
   {error_no, error_info, results} answers, and delivers native messages to the pages. */
package com.android.thinkive.framework.message;

import android.content.Context;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

    private static MessageManager instance;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager();
        }
        if (context != null) {
            ThinkiveInitializer.getInstance().initialize(context);
        }
        return instance;
    }

    /**
     * Runs the handler registered for the message id. Returns null when no handler is registered.
     */
    public String handleMessage(Context context, AppMessage appMessage) {
        String className = ConfigManager.getInstance().getMessageHandlerClass(appMessage.getMsgId());
        if (className == null) {
            return null;
        }
        try {
            IMessageHandler handler = (IMessageHandler) Class.forName(className.trim()).newInstance();
            return handler.handlerMessage(context, appMessage);
        } catch (Exception e) {
            e.printStackTrace();
            return buildMessageReturn(-1, "消息处理失败:" + e.getMessage(), null);
        }
    }

    public String buildMessageReturn(int errorNo, String errorInfo, JSONArray results) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_no", errorNo);
            json.put("error_info", errorInfo == null ? "" : errorInfo);
            json.put("results", results == null ? new JSONArray() : results);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Delivers a message to the page of the web view named by its target module, or to every open
     * page when the target is empty.
     */
    public void sendMessage(AppMessage appMessage) {
        WebViewManager.getInstance().sendMessageToWebView(appMessage);
    }
}
