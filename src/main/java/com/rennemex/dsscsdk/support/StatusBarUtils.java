/*
 * Opens the notification panel by calling a StatusBarManager method through reflection:
 * expandNotificationsPanel above API 16, and expand otherwise.
 */
package com.rennemex.dsscsdk.support;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class StatusBarUtils {

    public static void expandStatusBar(Context context){
        int version = Build.VERSION.SDK_INT;
        // Any failure, such as a missing class or method, is swallowed, so the call then does
        // nothing.
        try {
            Object statusBarManager = context.getSystemService("statusbar");

            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");

            String methodName = "expand";
            if (version > 16){
                methodName = "expandNotificationsPanel";
            }

            if (statusBarManager != null){
                Method method = statusBarManagerClass.getMethod(methodName);
                method.setAccessible(true);
                method.invoke(statusBarManager);
            }

        } catch (Exception ignored){
        }
    }
}
