/* Stand-in for the Umeng share SDK's image (com.umeng, not served): an image given by URL or by a
   drawable resource. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    /**
     * The image URL, or null for a resource image.
     */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url != null ? "UMImage[url=" + url + "]" : "UMImage[res=" + resId + "]";
    }
}
