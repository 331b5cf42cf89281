package com.rennemex.dianshua;

import android.widget.ImageView;

import com.rennemex.dianshua.im.InitHelper;
import com.rennemex.dspsdk.task.PaySdkTask;
import com.alreza.lib.base.AndApplication;

/**
 * 应用入口：启动支付SDK与IMSDK
 */
public class MyApplication extends AndApplication {

    /**
     * MainActivity clears it when another tab than "圈子" is chosen; Order4SingleActivity opens the
     * payment menu only while it is false.
     */
    public static boolean isNewOrder = false;

    @Override
    public void onCreate() {
        super.onCreate();
        PaySdkTask.getInstance().initialize(this);
        InitHelper.initIMSDK(this);
    }

    /**
     * Called by CBIMHelper once the IM kit of a stored user exists.
     */
    public static void initIMListener() {
    }

    /**
     * Product images are served in sizes: the suffix (e.g. "!app.220") names the size.
     */
    public static void imageProductImg(String url, ImageView imageView, String size) {
        app().image(url + size, imageView);
    }

    public static void imageBannanImg(String url, ImageView imageView, String size) {
        app().image(url + size, imageView);
    }
}
