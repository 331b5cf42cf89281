/* Stand-in for the Umeng share SDK's log helper (com.umeng, not served). */
package com.umeng.socialize.utils;

public class Log {

    private static final String TAG = "umengsocial";

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }
}
