package com.syvano.android.sdk.facerecognition.fpputil;

import java.util.UUID;

/**
 * 功能：防止重复点击，并记录一次认证流程的流程号（zuid，打点用）
 */
public class ClickHelper {

    /** Taps closer together than this are dropped. */
    private static final long FAST_CLICK_INTERVAL = 1000;

    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The id of the current flow, made on first use and kept until reset.
     */
    public static String getZuid() {
        if (Constants.zuid == null || Constants.zuid.length() == 0) {
            Constants.zuid = UUID.randomUUID().toString().replace("-", "");
        }
        return Constants.zuid;
    }

    /**
     * Leaving face recognition ends the flow.
     */
    public static void reset() {
        lastClickTime = 0;
        Constants.zuid = "";
    }

    /**
     * Back from the ID card screen returns to face recognition, still in the same flow.
     */
    public static void onTitleBack() {
        lastClickTime = 0;
    }

    /**
     * A finished upload ends the flow.
     */
    public static void onUploadSuccess() {
        reset();
    }
}
