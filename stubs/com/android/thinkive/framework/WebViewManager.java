/* Stand-in for the hybrid web framework's web view manager (com.android.thinkive, not served): keeps the
   open framework web views, delivers native messages to their pages and releases them. */
package com.android.thinkive.framework;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    private final List<MyWebView> webViews = new ArrayList<MyWebView>();

    private WebViewManager() {
    }

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read from IS_SUPPORT_H5_UPGRADE in assets/config/system.properties.
     */
    public boolean isSupportH5Upgrade() {
        return "true".equals(ConfigManager.getInstance().getSystemConfigValue("IS_SUPPORT_H5_UPGRADE"));
    }

    public synchronized void addWebView(MyWebView webView) {
        if (!webViews.contains(webView)) {
            webViews.add(webView);
        }
    }

    /**
     * A web view that is not persistent is removed and destroyed; a persistent one is kept.
     */
    public synchronized void releaseWebView(MyWebView webView) {
        if (webView == null || webView.isPersistence()) {
            return;
        }
        if (webViews.remove(webView)) {
            webView.destroy();
        }
    }

    /**
     * The page of the web view named by the target module gets the message; with no such web view
     * the module registered under that name gets it; an empty target goes to every page.
     */
    public synchronized void sendMessageToWebView(final AppMessage appMessage) {
        String target = appMessage.getTargetModule();
        boolean delivered = false;
        for (final MyWebView webView : new ArrayList<MyWebView>(webViews)) {
            if (TextUtils.isEmpty(target) || target.equals(webView.getName())) {
                ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        webView.deliverMessage(appMessage);
                    }
                });
                delivered = true;
            }
        }
        if (!delivered && !TextUtils.isEmpty(target)) {
            IModule module = ModuleManager.getInstance().getModule(target);
            if (module != null) {
                module.onMessageReceive(appMessage);
            }
        }
    }
}
