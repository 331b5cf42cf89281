/*
 * Classifies the active connection as WIFI, CMNET, CMWAP, UNKNOW or UNNET, using
 * ConnectivityManager from the app context that UIUtils supplies. isNetworkAvailable is true for
 * every result except UNNET.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 功能：网络判断，获取网络类型的方法
 * <p/>
 */
public class NetUtil {
    public static boolean isNetworkAvailable() {
        return getNetType() != NetType.UNNET;
    }

    public static NetType getNetType() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A null or unavailable NetworkInfo means no usable network, which gives UNNET.
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return NetType.WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile networks are told apart by the extra info string, compared
                // case-insensitively. An empty value or any other name gives UNKNOW, as do network
                // types other than Wi-Fi and mobile.
                String extra = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(extra)) {
                    if (extra.toLowerCase().equals("cmnet")) {
                        return NetType.CMNET;
                    } else if (extra.toLowerCase().equals("cmwap")) {
                        return NetType.CMWAP;
                    }
                    return NetType.UNKNOW;
                }
                return NetType.UNKNOW;
            }
            return NetType.UNKNOW;
        } else {
            return NetType.UNNET;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) UIUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public enum NetType {
        UNNET,WIFI,CMNET,CMWAP,UNKNOW
    }
}
