/* Stand-in for the hybrid web framework's web activity (com.android.thinkive, not served): a title bar
   slot above a MyWebView whose page talks to the message handlers. */
package com.android.thinkive.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.view.MyWebView;

public class BaseWebActivity extends Activity {

    private FrameLayout titleBar;
    private MyWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThinkiveInitializer.getInstance().initialize(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new FrameLayout(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new MyWebView(this);
        if (this instanceof IModule) {
            webView.setModule((IModule) this);
        }
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        WebViewManager.getInstance().addWebView(webView);
    }

    public MyWebView getWebView() {
        return webView;
    }

    public void setTitleBar(View view) {
        titleBar.removeAllViews();
        titleBar.addView(view);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
