/* Stand-in for the Umeng share SDK's context helper (com.umeng, not served): the application context
   the SDK was last given, or the running application's. */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context context;

    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                context = (Context) app;
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }

    public static String getPackageName() {
        Context ctx = getContext();
        return ctx == null ? null : ctx.getPackageName();
    }
}
