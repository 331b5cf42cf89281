/*
 * Shows a secondary web page and registers it as the module "extra" for as long as the activity
 * lives. onCreate registers the module, reads the url, title and statusColor extras, adds a title
 * bar when a title is given, installs a WebViewClient and then loads the URL. The client swallows
 * one URL pattern and, on another, finishes with RESULT_OK, which a caller can act on in
 * onActivityResult. onDestroy releases the web view to WebViewManager and unregisters the module.
 * Message 50100 is answered with buildMessageReturn(1, null, null), and every other message ID
 * gets null.
 */
package com.jalvirex.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.activity.BaseWebActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.Logger;

/****************************************
 * 功能说明:
 * 扩展页面activity
 ****************************************/
public class WebViewActivity extends BaseWebActivity implements IModule {

    private String pageUrl;
    private String pageTitle;
    /**
     * onCreate replaces this default with the intent extra even when that extra is null.
     */
    private String statusColor = "#333333";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ModuleManager.getInstance().registerModule(this,"extra");

        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        statusColor = getIntent().getStringExtra("statusColor");
        // The custom title bar is added only for a non-null, non-empty title; otherwise the page
        // shows without one.
        if (null != pageTitle && !pageTitle.isEmpty()) {
            View view = View.inflate(this, R.layout.fxc_kh_web_title_view, null);
            TextView tv_title = (TextView) view.findViewById(R.id.title);
            ImageView iv_back = (ImageView) view.findViewById(R.id.back);
            tv_title.setText(pageTitle);
            try {
                // An absent or malformed color makes parseColor throw, and the empty catch keeps
                // the inflated view's own background.
                view.setBackgroundColor(Color.parseColor(statusColor));
            }catch (Exception e){

            }
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing from the back icon sets no result, so the caller receives
                    // RESULT_CANCELED.
                    finish();
                }
            });
            setTitleBar(view);
        }
        int cui = android.os.Build.VERSION.SDK_INT;

        getWebView().setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logErrorWithTag("asos","shouldOverrideUrlLoading == " + url);
                // The match is a substring test anywhere in the URL, and returning true stops the
                // WebView from loading it.
                if (url.contains("javascripts:void(0)")) {
                    return true;
                }else if(url.contains("back_open")){
                    Intent mIntent = new Intent();
                    setResult(RESULT_OK, mIntent);
                    finish();
                    return true;
                }
                // Any other URL gets the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view,url);
            }
        });
        loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyWebView webView = (MyWebView) getWebView();
        // Persistence is switched off before the web view is handed back to WebViewManager, the
        // same order OpenMainActivity uses on exit.
        webView.setIsPersistence(false);
        WebViewManager.getInstance().releaseWebView(webView);
        ModuleManager.getInstance().removeModule("extra");
    }


    @Override
    public String onMessageReceive(AppMessage appMessage) {
        switch (appMessage.getMsgId()) {
            case 50100:
                return MessageManager.getInstance(this).buildMessageReturn(1, null, null);
        }

        return null;
    }

    @Override
    public void onModuleMessage(ModuleMessage moduleMessage) {

    }

    @Override
    public String returnWebViewName() {
        // Same name that onCreate registers and onDestroy removes.
        return "extra";
    }



}
