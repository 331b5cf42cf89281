/* Stand-in part of the IM SDK (not served): loads a head or picture (http(s) address, content/file uri or path)
 * off the main thread into an ImageView, unless the view was given another address meanwhile. */
package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, String> sWanted = new WeakHashMap<ImageView, String>();

    public interface BitmapFilter {
        Bitmap apply(Bitmap bitmap);
    }

    public static void load(final ImageView imageView, final String address, final BitmapFilter filter) {
        sWanted.put(imageView, address);
        if (TextUtils.isEmpty(address)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in;
                    if (address.startsWith("http://") || address.startsWith("https://")) {
                        in = new URL(address).openStream();
                    } else if (address.startsWith("content:") || address.startsWith("file:")) {
                        in = imageView.getContext().getContentResolver().openInputStream(Uri.parse(address));
                    } else {
                        in = new java.io.FileInputStream(address);
                    }
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null && filter != null) {
                    bitmap = filter.apply(bitmap);
                }
                final Bitmap result = bitmap;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && address.equals(sWanted.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }
}
