/* Stand-in for the IM SDK's log (not served): writes to android.util.Log when SDK log output is on. */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

import com.alibaba.mobileim.YWAPI;

public class YWLog {

    public static void i(String tag, String msg) {
        if (YWAPI.isLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (YWAPI.isLogEnabled()) {
            Log.d(tag, msg);
        }
    }
}
