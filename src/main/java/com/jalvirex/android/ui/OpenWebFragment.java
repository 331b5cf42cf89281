/*
 * Reads the optional "url" argument in onCreate and loads it in onViewCreated, because the web
 * view exists only after the view is built. With no arguments, or no "url" entry, nothing is
 * loaded. The module name it registers under is also the name it returns as its web view name.
 * Both message callbacks here do nothing: onMessageReceive answers null and onModuleMessage is
 * empty.
 */
package com.jalvirex.android.ui;

import android.os.Bundle;
import android.view.View;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.jalvirex.android.common.Constants;

/**
 * 开户H5页面: loads the "url" argument and is registered as module Constants.MODULE_NAME, so the
 * handlers' answers sent to that module reach this page. OpenMainActivity removes the module.
 */
public class OpenWebFragment extends BaseWebFragment implements IModule {

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments() == null ? null : getArguments().getString("url");
        // Registered on every onCreate under Constants.MODULE_NAME, the same name
        // returnWebViewName reports.
        ModuleManager.getInstance().registerModule(this, Constants.MODULE_NAME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (url != null) {
            loadUrl(url);
        }
    }

    @Override
    public String onMessageReceive(AppMessage appMessage) {
        return null;
    }

    @Override
    public void onModuleMessage(ModuleMessage moduleMessage) {
    }

    @Override
    public String returnWebViewName() {
        return Constants.MODULE_NAME;
    }
}
