/*
 * Shows one web page inside a WebView. The page address comes from the launching intent's "url"
 * extra. A title bar shows the page title, and its left button closes the screen. initBindView
 * binds the views before building the WebView, because initWebView loads the url field at its end
 * and its chrome client writes into titleTV. Links stay inside the same WebView, and the back key
 * moves through the WebView history before the normal activity handling takes over.
 */
package com.rennemex.dianshua.cordova;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class BackWebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private TextView leftBtn;
    private TextView titleTV;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_webview_back;
    }


    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.view_action_left_tv) {
            finish();
        }
    }

    @Override
    public void initBindView() {
        url = getIntent().getStringExtra("url");
        leftBtn = (TextView) findViewById(R.id.view_action_left_tv);
        leftBtn.setOnClickListener(this);
        // titleTV must be bound before initView runs, because the chrome client created there
        // writes each received page title into it.
        titleTV = (TextView) findViewById(R.id.order_list_title);
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.web_view);
        initWebView();
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        // On KitKat and later, pages come from the cache when a copy exists and from the network
        // only when none does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Keeps the bar title in step with the document title of whichever page is
                // currently loaded.
                titleTV.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new GameWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while the WebView has history. Only on the first page
        // does the key reach the base handling and close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the target here and returning true keeps every link navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of any page whose certificate check fails.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    }
}
