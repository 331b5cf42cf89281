/*
 * Initializes the IM SDK, but only in the app's main process: custom components are set up first,
 * then the SDK itself, and then SDK log output is turned on.
 */
package com.rennemex.dianshua.im;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 封装初始化IMSDK的方法
 */
public class InitHelper {

    /**
     * SDK初始化放在InitHelper中，方便使用
     * @param application
     */
    public static void initIMSDK(Application application) {
        if (SysUtil.isMainProcess()) {//只在主进程中初始化
            //自定义组件初始化
            CustomHelper.initCustom();
            CBIMHelper.getInstance().initSDK(application);
            YWAPI.enableSDKLogOutput(true);
        }
    }
}
