/* Stand-in for the hybrid web framework's web view (com.android.thinkive, not served): a WebView with the
   JS bridge "external". The page calls external.callMessage(msgId, json) and gets the handler's JSON
   answer back; native messages reach the page through window.onAppMessage(msgId, content). */
package com.android.thinkive.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.webkit.WebView;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IModule;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class MyWebView extends WebView {

    private boolean isPersistence;
    private IModule module;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public MyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "external");
    }

    public void setIsPersistence(boolean isPersistence) {
        this.isPersistence = isPersistence;
    }

    public boolean isPersistence() {
        return isPersistence;
    }

    /**
     * The module hosting this page; its web view name names the page for native messages, and it
     * answers the message ids that have no registered handler.
     */
    public void setModule(IModule module) {
        this.module = module;
    }

    public String getName() {
        return module == null ? null : module.returnWebViewName();
    }

    /**
     * A message from the page: the registered handler answers, else the hosting module.
     */
    public String handleMessage(int msgId, String json) {
        AppMessage appMessage;
        try {
            appMessage = new AppMessage(getName(), msgId, new JSONObject(json == null || json.isEmpty() ? "{}" : json));
        } catch (Exception e) {
            return MessageManager.getInstance(getContext()).buildMessageReturn(-1, "消息内容不是JSON", null);
        }
        String result = MessageManager.getInstance(getContext()).handleMessage(getContext(), appMessage);
        if (result == null && module != null) {
            result = module.onMessageReceive(appMessage);
        }
        if (result == null) {
            result = MessageManager.getInstance(getContext()).buildMessageReturn(-1, "消息号" + msgId + "未注册", null);
        }
        return result;
    }

    /**
     * Hands a native message to the page's window.onAppMessage(msgId, content).
     */
    public void deliverMessage(AppMessage appMessage) {
        evaluateJavascript("window.onAppMessage && window.onAppMessage(" + appMessage.getMsgId() + ","
                + appMessage.getContent().toString() + ")", null);
    }

    private class Bridge {
        /**
         * Called on the bridge thread; the message is handled on the main thread and the answer
         * returned to the page.
         */
        @JavascriptInterface
        public String callMessage(final int msgId, final String json) {
            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() {
                    return handleMessage(msgId, json);
                }
            });
            ThinkiveInitializer.getInstance().getHandler().post(task);
            try {
                return task.get();
            } catch (Exception e) {
                return MessageManager.getInstance(getContext()).buildMessageReturn(-1, String.valueOf(e.getMessage()), null);
            }
        }
    }
}
