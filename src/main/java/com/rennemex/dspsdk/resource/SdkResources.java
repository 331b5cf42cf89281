/*
 * Holds the SDK's UI constants in static nested classes: connection-state string keys and texts, a
 * message table keyed by reader event names, numeric error codes, color values, and a lookup of
 * mipmap drawable ids by name.
 */
package com.rennemex.dspsdk.resource;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;

public final class SdkResources {

    public static final class StringArrays {
        /**
         * The three arrays have four, three and two entries, so an index valid in one may be out
         * of range in another.
         */
        public static final String[] stateKeys = new String[]{"pay_sdk_connect_state1",
                "pay_sdk_connect_state2", "pay_sdk_connect_state3", "pay_sdk_connect_state4"};

        public static final String[] stateTexts = new String[]{"连接成功", "刷卡成功", "支付成功"};

        public static final String[] retryTexts = new String[]{"重新连接", "重新刷卡"};
    }

    public static HashMap<String, String> buildMessages() {
        // A new map is built on every call, so a caller may change its copy without affecting
        // others.
        HashMap<String, String> messages = new HashMap<String, String>();
        messages.put("onWaitingForCardSwipe", "连接成功，请插卡或云闪付");
        // Several texts carry HTML font and underline tags and need an HTML-aware renderer to show
        // as styled text.
        messages.put("onConnectTimeout", "<<font color=\"red\"><u>连接超时, </u></font>请重新连接");
        messages.put("swipeCardError", "<<font color=\"red\"><u>刷卡失败, </u></font>请重新刷卡");
        // swipeCardError, onSwipeCardError and onError share the same text, as do onDetectTrack
        // and onDetectIC.
        messages.put("onSwipeCardError", "<<font color=\"red\"><u>刷卡失败, </u></font>请重新刷卡");
        messages.put("onError", "<<font color=\"red\"><u>刷卡失败, </u></font>请重新刷卡");
        messages.put("onDetectTrack", "正在检测IC卡");
        messages.put("onDetectIC", "正在检测IC卡");
        messages.put("onSwipeCardTimeout", "<<font color=\"red\"><u>刷卡超时, </u></font>请重新刷卡");
        messages.put("onBluetoothBonding", "</font>首次连接请<<font color=\"red\"><u>下拉通知栏或点击此处</u></font>进行蓝牙配对");
        return messages;
    }

    public static final class ErrorCodes {
        /**
         * Each code is parsed once when ErrorCodes first loads; the eight-digit values fit well
         * inside int range.
         */
        public static final int errorCode1 = Integer.parseInt("10010001");
        public static final int errorCode2 = Integer.parseInt("10010002");
        public static final int errorCode3 = Integer.parseInt("10010003");
        public static final int errorCode4 = Integer.parseInt("10010004");
        public static final int errorCode5 = Integer.parseInt("10010005");
        public static final int errorCode6 = Integer.parseInt("10010006");
    }

    public static final class ColorPalette {
        /**
         * Values are resolved by Color.parseColor when ColorPalette first loads. Six-digit strings
         * are opaque, while eight-digit ones put alpha first, so "#fff8f8f8" is fully opaque.
         */
        public static final int textDark = Color.parseColor("#333333");
        public static final int accentBlue = Color.parseColor("#56b0d4");
        public static final int lightBorder = Color.parseColor("#e5e5e5");
        public static final int mutedGray = Color.parseColor("#b2b2b2");
        public static final int slateBlue = Color.parseColor("#8B9EB6");
        public static final int white = Color.parseColor("#FFFFFFFF");
        public static final int brightBlue = Color.parseColor("#ff3dc1ff");
        /**
         * Some names repeat an earlier value (accentBlueAlt and accentBlueAlt2 equal accentBlue),
         * so changing one leaves its twins unchanged.
         */
        public static final int accentBlueAlt = Color.parseColor("#56b0d4");
        public static final int pageBackground = Color.parseColor("#fff8f8f8");
        public static final int dividerGray = Color.parseColor("#cccccc");
        public static final int lightBorderAlt = Color.parseColor("#e5e5e5");
        public static final int slateBlueAlt = Color.parseColor("#8B9EB6");
        public static final int panelGray = Color.parseColor("#EFEFF4");
        public static final int black = Color.parseColor("#FF000000");
        public static final int textGray = Color.parseColor("#565656");
        public static final int accentBlueAlt2 = Color.parseColor("#56b0d4");
        public static final int accentBlueAlt3 = Color.parseColor("#51b0d6");
        public static final int mutedGrayAlt = Color.parseColor("#b2b2b2");
        public static final int hintGray = Color.parseColor("#8A8A8A");
        public static final int textDarkAlt = Color.parseColor("#333333");
    }

    public static final class DrawableIds {
        public static int getDrawableId(Context mContext, String imgName) {
            if (mContext == null) {
                // A null context gives -1, while a name with no matching mipmap resource gives 0
                // from getIdentifier, so callers must treat both as not found.
                return -1;
            }
            return mContext.getResources().getIdentifier(imgName, "mipmap", mContext.getPackageName());
        }
    }
}
