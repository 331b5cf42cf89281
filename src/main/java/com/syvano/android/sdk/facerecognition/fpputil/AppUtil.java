/*
 * Small app-level helpers: a first-install flag kept in preferences that reads true once, a fixed
 * channel id, and the app versionName, which is read from the PackageManager and then cached in a
 * static field.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 功能:App工具
 * <p/>
 */
public class AppUtil {

    /**
     * 功能：检测应用是否首次安装
     */
    public static boolean isFirstInstall() {
        // Returns true only on the first call while the preference is unset, because false is
        // written at once. Every later call, even in the same session, gets false.
        boolean is = PrefsUtil.getBoolean("IS_FIRST_INSTALL", true);
        if (is) {
            PrefsUtil.putBoolean("IS_FIRST_INSTALL", false);
        }
        return is;
    }

    /**
     * 功能：获取渠道号，固定为dwa0000002
     *
     * @return 渠道id
     */
    public static String getChannel() {
        return Constants.APP_CHANNEL;
    }



    private static String versionNameCache;

    /**
     * 功能：根据Context获取versionName
     *
     * @return app的versionName
     */
    public static String getVersionName() {
        // An empty cache triggers a lookup. A failed lookup stores "", so the lookup runs again on
        // the next call.
        if (TextUtils.isEmpty(versionNameCache)) {
            try {
                versionNameCache = UIUtils.getContext().getPackageManager()
                        .getPackageInfo(UIUtils.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionNameCache = "";
            }
        }
        return versionNameCache;
    }
}
