/*
 * Hosts an OpenWebFragment that loads the URL passed in the launching intent, and asks for
 * storage, camera, phone-state, audio and location permissions once the views are built. onCreate
 * sets the layout, turns on WebView remote debugging only for debuggable builds, builds the views
 * and registers the activity with ThinkiveInitializer. onDestroy pops that registration and
 * removes the module named by Constants.MODULE_NAME. Permission results are forwarded to
 * PermissionsManager, and each onStart copies the WebView cookie for the stored server URL into
 * NetWorkService. Back presses close the keyboard first, then need a second press within two
 * seconds to release the web view and finish.
 */
package com.jalvirex.android.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.compatible.TKFragmentActivity;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.android.common.Constants;
import com.jalvirex.android.common.ToastUtil;
import com.jalvirex.android.grand.PermissionsManager;
import com.jalvirex.android.grand.PermissionsResultCallback;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.Logger;

import java.util.Locale;

public class OpenMainActivity extends TKFragmentActivity {
    private OpenWebFragment webFragment;

    @Override
    protected void initViews() {
        // The fragment is created fresh and gets the intent's "url" extra as its argument; the
        // field is kept so onActivityResult and onBackPressed can reach its web view.
        webFragment = new OpenWebFragment();
        Bundle bd = new Bundle();
        bd.putString("url", getIntent().getStringExtra("url"));
        webFragment.setArguments(bd);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fxc_kh_content_main, webFragment)
                .commit();

        // Each denied permission is reported with a toast naming it, while granting does nothing
        // more.
        PermissionsManager.getInstance()
                .requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        new PermissionsResultCallback() {
                            @Override
                            public void onDenied(String permission) {
                                String denied = String.format(Locale.getDefault(), "Permission %s has been denied.", permission);
                                ToastUtil.showToast(OpenMainActivity.this, denied);
                            }

                            @Override
                            public void onGranted() {

                            }
                        });
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError("open main onActivityResult");
        // Only a RESULT_OK result for request code 888 reloads the page; any other code or a
        // cancelled result leaves the page as it is.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                webFragment.getWebView().reload();
            }
        }
    }

    /**
     * Time in milliseconds of the first back press of the current exit attempt, with zero meaning
     * no attempt is pending.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // 如果键盘存在，优先关闭键盘
        if (KeyboardManager.getInstance() != null && KeyboardManager.getInstance().isShowing()) {
            KeyboardManager.getInstance().dismiss();
        } else {
            long curTime = System.currentTimeMillis();
            // Example: a first press at t=10000 stores 10000 and only shows the toast; a press at
            // 11500 is 1500 ms later, so it falls through and exits, while a press at 13000 would
            // instead start a new two-second window.
            if (curTime - lastBackPressTime > 2 * 1000) {
                lastBackPressTime = curTime;
                Toast.makeText(this, "再按一次退出开户流程", Toast.LENGTH_SHORT).show();
                return;
            }
            // Resetting to zero means a later launch of the same flow starts with no pending exit
            // attempt.
            lastBackPressTime = 0;
            if (webFragment != null) {
                webFragment.getWebView().setIsPersistence(false);
                WebViewManager.getInstance().releaseWebView(webFragment.getWebView());
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_activity_main);
        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check, and the
        // flag test enables it only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        initViews();
        // The activity is pushed under its class name, the same key onDestroy uses to pop it.
        ThinkiveInitializer.getInstance().pushActivity(getClass().getName(),this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ModuleManager.getInstance().removeModule(Constants.MODULE_NAME);
        ThinkiveInitializer.getInstance().popActivity(getClass().getName());
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.logDebug("Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // The results are only forwarded here, so the outcome reaches the callback given in
        // initViews through PermissionsManager.
        PermissionsManager.getInstance()
                .notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * web交互时cookie管理
     */
    private void syncCookies() {

        // The CookieSyncManager instance is created and synced before CookieManager is read, so
        // cookies written by the page are flushed first.
        CookieSyncManager.createInstance(this).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String serverUrl = new MemoryStorage().loadData("serverUrl");
        // With no stored server URL there is nothing to look up, so the method returns without
        // touching NetWorkService.
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        final String cookie = cookieManager.getCookie(serverUrl);
        Log.e("asos","serverUrl == "+serverUrl);
        // An absent or empty cookie is not forwarded, so this call leaves NetWorkService's cookie
        // for that URL unchanged.
        if (!TextUtils.isEmpty(cookie)) {
            NetWorkService.getInstance().setCookie(serverUrl, cookie);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another activity, so cookies set by the
        // page in the meantime reach the network layer.
        syncCookies();
    }
}
