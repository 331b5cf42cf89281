/* Stand-in for the IM SDK's entry point (not served): keeps the application, the app key and one kit per
 * user id. */
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.util.AccountUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YWAPI {
    private static Application sApplication;
    private static String sAppKey;
    private static volatile boolean sLogEnabled;
    private static final Map<String, YWIMKit> sKits = new LinkedHashMap<String, YWIMKit>();
    private static YWIMKit sCurrentKit;
    private static YWSDKGlobalConfig sGlobalConfig;

    public static void init(Application application, String appKey) {
        sApplication = application;
        sAppKey = appKey;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void enableSDKLogOutput(boolean enable) {
        sLogEnabled = enable;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    /** The kit of that user id, made on first use; it becomes the current kit. */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        if (sAppKey == null) {
            sAppKey = appKey;
        }
        String id = AccountUtils.getShortUserID(userId);
        YWIMKit kit = sKits.get(id);
        if (kit == null) {
            kit = new YWIMKit(id);
            sKits.put(id, kit);
        }
        sCurrentKit = kit;
        return kit;
    }

    /** The kit last asked for or logged in; the conversation list shows its account. */
    public static synchronized YWIMKit getCurrentKit() {
        return sCurrentKit;
    }

    static synchronized void setCurrentKit(YWIMKit kit) {
        sCurrentKit = kit;
    }

    /** The kit made for that user id, or null. */
    public static synchronized YWIMKit getKit(String kitUserId) {
        return sKits.get(kitUserId);
    }

    /** The kits logged in as that user id. */
    public static synchronized List<YWIMKit> getKitsOf(String userId) {
        List<YWIMKit> kits = new ArrayList<YWIMKit>();
        for (YWIMKit kit : sKits.values()) {
            if (kit.isLoggedIn() && kit.getAccountId().equals(userId)) {
                kits.add(kit);
            }
        }
        return kits;
    }

    /** The global config the app bound to YWSDK_GLOBAL_CONFIG_POINTCUT, else the defaults. */
    public static synchronized YWSDKGlobalConfig getYWSDKGlobalConfig() {
        if (sGlobalConfig == null) {
            sGlobalConfig = (YWSDKGlobalConfig) AdviceBinder.getAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT);
            if (sGlobalConfig == null) {
                sGlobalConfig = new YWSDKGlobalConfig(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT);
            }
        }
        return sGlobalConfig;
    }
}
