/*
 * Joins nonceStr with the device's IMEI, MAC address and Android ID using '|', passes the result
 * to DSNativeSupport.getEncrypt3DesStr and prefixes 'A'; on failure it returns the plain joined
 * string without the prefix.
 */
package com.rennemex.dianshua.utils;

import android.content.Context;

import com.dianshua.jni.DSNativeSupport;

public class UUIDUtil {

    public static String getUUid(Context context, String nonceStr) {
        String uuid = nonceStr + "|" + AndroidUtil.getIMEI(context) + "|" + AndroidUtil.getMacAddress(context) + "|" + AndroidUtil.getAndroidId(context);
        try {
            uuid = DSNativeSupport.getInstance().getEncrypt3DesStr(uuid);
            uuid = "A" + uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }
}
