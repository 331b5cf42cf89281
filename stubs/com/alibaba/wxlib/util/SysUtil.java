/* Stand-in for the IM SDK's process utility (not served): tells whether this is the app's main process. */
package com.alibaba.wxlib.util;

import android.app.Application;

public class SysUtil {

    /**
     * The main process carries the package name alone; secondary processes add ":name".
     */
    public static boolean isMainProcess() {
        String name = Application.getProcessName();
        return name == null || !name.contains(":");
    }
}
