/*
 * Base for the SDK modules: constructors only log, and Context-dependent setup goes in onInit,
 * which start runs after construction.
 */
package com.rennemex.dsscsdk.device;

import android.content.Context;

import com.rennemex.debug.log.Logger;

public abstract class SwiperModule {

    public SwiperModule(String className) {
        Logger.log("正在初始化%s", className);
    }

    protected abstract void onInit(Context context);

    public void start(Context context) {
        onInit(context);
    }
}
