/* Stand-in for the IM SDK's image cache (not served): decodes drawables of the app once and keeps them. */
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.YWAPI;

import java.util.HashMap;
import java.util.Map;

public class YWIMImageUtils {
    private static final Map<Integer, Bitmap> sCache = new HashMap<Integer, Bitmap>();

    public static synchronized Bitmap getFromCacheOrDecodeResource(int resId) {
        Bitmap bitmap = sCache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(YWAPI.getApplication().getResources(), resId);
            if (bitmap != null) {
                sCache.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
