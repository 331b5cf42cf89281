/*
 * Wraps the Umeng ShareAction in two ways. It can open a share panel limited to WeChat, WeChat
 * Moments, Sina Weibo, QQ and QZone, or share directly to one given platform. A single static
 * instance is built from the first Activity passed to getInstance and kept until destroyInstance;
 * later calls ignore their activity argument. share reuses that instance's ShareAction and reports
 * outcomes through umShareListener, which forwards them to a registered SharedListener or falls
 * back to toasts. shareToWX builds a new ShareAction on each call with its own toast-only
 * callback.
 */
package com.rennemex.dianshua.shared;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * @desc 第三方分享集成
 */

public final class ShareHelper {
    /**
     * Stays set, keeping the first Activity as its context, until destroyInstance clears it.
     */
    private static ShareHelper helper;
    private Context context;
    private ShareAction action;
    private SharedListener listener;


    private ShareHelper(Activity activity) {
        this.context = activity;
        action = new ShareAction(activity);
        action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    /**
     * Later calls return the first instance, even when they pass a different activity.
     */
    public static ShareHelper getInstance(Activity activity) {
        if (helper == null) {
            helper = new ShareHelper(activity);
        }
        return helper;
    }

    /**
     * After clearing, the next getInstance builds a fresh ShareAction bound to the activity it is
     * given.
     */
    public static void destroyInstance() {
        if (helper != null) {
            helper = null;
        }
    }

    /**
     * "分享测试"
     *
     * @param activity
     */
    public void shareTest(Activity activity) {
        // Shares fixed sample text, title, target page and image through the panel of the shared
        // instance.
        UMImage image = new UMImage(activity, "https://img.shop.example/avatar/4b51/c91f/4b51c91f5acfd0d2e829c1bf2740fa57.jpg?random=100.0");//资源文件
        ShareHelper.getInstance(activity).share("我在点刷发现了一个不错的店铺，赶快来看看吧", "示例店铺", "http://shop.example/mobile/thirdStoreIndex.htm?storeId=1174", image);

    }

    /**
     * @param text 摘要
     * @param title 分享标题
     * @param url 分享网址
     * @param image 分享图片
     */
    public void share(final String text, final String title, final String url, UMImage image) {
        // Because action is reused, each call overwrites the text, title, URL, media and listener
        // set by the previous call before the panel opens.
        action.withText(text)
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(image).setListenerList(umShareListener).open();
    }

    public void shareToWX(Activity activity, final String text, final String title, final String url, String imageUrl, SHARE_MEDIA type) {
        // The image is built with the instance's stored context, not the activity argument.
        UMImage umImage = new UMImage(context,imageUrl);
        // Targets the passed platform directly with share() rather than opening the display panel;
        // any SHARE_MEDIA value is accepted, not only WeChat.
        new ShareAction(activity)
                .setPlatform(type)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(umImage)
                .withTitle(title)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(context, " 分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(context, " 分享失败", Toast.LENGTH_SHORT).show();
                    }

                    // Cancelling gives no feedback on this path.
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).share();

    }

    /**
     * Every outcome first closes the reused action, then reports to the listener if one is set,
     * otherwise shows a toast.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            action.close();
            if (listener != null) {
                listener.onSharedSuccess(platform.toString());
            } else
                Toast.makeText(context, "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            action.close();
            if (listener != null) {
                listener.onSharedFail(platform.toString(), t.getMessage());
            } else
                Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();


        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            action.close();
            // Cancels on QQ or QZone are dropped silently. On other platforms a cancel is reported
            // as a failure with a cancel message.
            if (platform.equals(SHARE_MEDIA.QQ)|| platform.equals(SHARE_MEDIA.QZONE)){
                return;
            }else {
                if (listener != null) {
                    listener.onSharedFail(platform.toString(), "您取消了分享!");
                } else
                    Toast.makeText(context, "您取消了分享!", Toast.LENGTH_SHORT).show();

            }

        }
    };

    /**
     * Replaces any earlier listener; passing null brings back the toast fallback.
     */
    public void setSharedListener(SharedListener listener) {
        this.listener = listener;
    }

}
