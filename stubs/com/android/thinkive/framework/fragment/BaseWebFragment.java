/* Stand-in for the hybrid web framework's web fragment (com.android.thinkive, not served): hosts a
   MyWebView whose page talks to the message handlers. */
package com.android.thinkive.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.view.MyWebView;

public class BaseWebFragment extends Fragment {

    private MyWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThinkiveInitializer.getInstance().initialize(getActivity());
        webView = new MyWebView(getActivity());
        if (this instanceof IModule) {
            webView.setModule((IModule) this);
        }
        WebViewManager.getInstance().addWebView(webView);
        return webView;
    }

    public MyWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewManager.getInstance().releaseWebView(webView);
    }
}
