/*
 * Hosts an H5 web page as a module fragment. newInstance packs a JSON string into the arguments,
 * and onCreate turns its "url" and "ext" fields into the final URL, which onViewCreated loads.
 * onModuleMessage records the target module name and launches H5ModuleActivity. That name then
 * serves as the web view name and as the filter for incoming app messages.
 */
package com.android.thinkive.framework.module;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5FragmentModule extends BaseWebFragment implements IModule {

    /**
     * The string is stored under "param" and parsed in onCreate, which reads "url" and an optional
     * "ext" object from it.
     */
    public static H5FragmentModule newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("param", param);

        H5FragmentModule fragment = new H5FragmentModule();
        fragment.setArguments(bundle);
        return fragment;
    }

    String mUrl;

    /**
     * Only onModuleMessage sets this. Until then returnWebViewName returns null and
     * onMessageReceive forwards nothing.
     */
    private String moduleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String param = getArguments().getString("param");
        try {
            JSONObject jsonObject = new JSONObject(param);
            mUrl = jsonObject.optString("url");
            String paramStr = buildParam(jsonObject.optJSONObject("ext"));
            if (!TextUtils.isEmpty(paramStr)) {
                // The query string is joined by where "?" sits: "a.html" becomes "a.html?k=v",
                // "a.html?" becomes "a.html?k=v", and "a.html?x=1" becomes "a.html?x=1&k=v".
                if (mUrl.contains("?")) {
                    if (mUrl.endsWith("?")) {
                        mUrl += paramStr;
                    } else {
                        mUrl += "&" + paramStr;
                    }
                } else {
                    mUrl += "?" + paramStr;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // Only relative paths beginning with "www" can get the asset prefix; any other URL is
        // loaded as built above.
        if (!mUrl.startsWith("www")) {
            return;
        }
        // Without H5 upgrade support, relative "www" pages are served from the bundled assets
        if (!WebViewManager.getInstance().isSupportH5Upgrade()) {
            mUrl = "file:///android_asset/" + mUrl;
        }
    }

    /**
     * Each key and value is Uri-encoded into a k=v pair followed by "&", and the final "&" is
     * trimmed, so {"a":"1 2"} gives "a=1%202". A null or empty object gives "", which leaves the
     * URL unchanged.
     */
    private String buildParam(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> keys = jsonObject.keys();

        String key;
        String value;

        while (keys.hasNext()) {
            key = keys.next();
            value = jsonObject.optString(key);
            stringBuilder.append(Uri.encode(key));
            stringBuilder.append("=");
            stringBuilder.append(Uri.encode(value));
            stringBuilder.append("&");
        }
        String paramStr = "";
        if (stringBuilder.length() > 0) {
            paramStr = stringBuilder.substring(0, stringBuilder.length() - 1);
        }

        return paramStr;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadUrl(mUrl);
    }

    @Override
    public String returnWebViewName() {
        return moduleName;
    }

    @Override
    public String onMessageReceive(AppMessage appMessage) {
        if (appMessage.getTargetModule() == null) {
            return null;
        }
        // A matching message is re-sent with its target cleared to "", so it no longer equals
        // moduleName if it returns here. This method returns null in every case.
        if (appMessage.getTargetModule().equals(moduleName)) {
            appMessage.setTargetModule("");
            MessageManager.getInstance(ThinkiveInitializer.getInstance().getContext()).sendMessage(appMessage);
        }
        return null;
    }

    @Override
    public void onModuleMessage(ModuleMessage moduleMessage) {
        // The name is stored before the activity launches, so this instance reports it as its web
        // view name from then on.
        moduleName = moduleMessage.getToModule();

        Intent intent = new Intent("open.system.module.action");

        String pkgName = ThinkiveInitializer.getInstance().getContext().getPackageName();
        ComponentName componentName = new ComponentName(pkgName, "com.android.thinkive.framework.module.H5ModuleActivity");
        intent.putExtra("moduleName", moduleMessage.getToModule());
        // NEW_TASK is set because the launch uses the initializer's context, which may not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        ThinkiveInitializer.getInstance().getContext().startActivity(intent);
    }
}
