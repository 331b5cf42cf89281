/* Stand-in for the Umeng share SDK's share action (com.umeng, not served): the share goes through the
   system share chooser (ACTION_SEND, text/plain with title, text, link and image URL). Opening the
   chooser reports onResult to the listener; no app to share with reports onError. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ContextUtil;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
        ContextUtil.setContext(activity);
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listener = listeners.length > 0 ? listeners[0] : null;
        return this;
    }

    /**
     * The share board: the system chooser lists the apps; the first displayed platform is reported.
     */
    public void open() {
        send(displayList.length > 0 ? displayList[0] : platform);
    }

    public void share() {
        send(platform);
    }

    /**
     * The chooser is the system's and closes itself.
     */
    public void close() {
    }

    private void send(SHARE_MEDIA target) {
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (targetUrl != null) {
            body.append(body.length() > 0 ? "\n" : "").append(targetUrl);
        }
        if (media != null && media.getUrl() != null) {
            body.append(body.length() > 0 ? "\n" : "").append(media.getUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            if (listener != null) {
                listener.onResult(target);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(target, e);
            }
        }
    }
}
