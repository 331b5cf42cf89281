/*
 * Shows a web address in a WebView with JavaScript and DOM storage on. The title bar's left button
 * and the Back key both go through goBack, which steps back in the page history and closes the
 * screen only when no history is left.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvano.android.sdk.facerecognition.fpputil.Constants;

/**
 * 网页：打开 extra "url" 的页面，标题取网页标题；返回先后退网页历史。
 */
public class WebActivity extends TitleActivity {

    private WebView webView;

    @Override
    public void initViews() {
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }, "");
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // setTitle_LC sets the listener and the title together, so each page title
                // rebuilds the bar with a listener that does the same goBack.
                setTitle_LC(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }, title);
            }
        });
        setContent(webView);
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra(Constants.KEY_URL);
        // Without the extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes Back, so the default finish does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity goes.
        webView.destroy();
        super.onDestroy();
    }
}
