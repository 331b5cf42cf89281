/*
 * Decodes images at reduced size and writes bitmaps as size-limited JPEG files. Both decode
 * methods first read only the bounds, pick a power-of-two sample size from them, then decode for
 * real with it. compressToFile lowers JPEG quality in steps of 10 and hands the final bytes to
 * ImageUtils.saveImage.
 */
package com.jalvirex.mobile.account.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Largest power of two that keeps both sides at least the requested size.
     */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Longer side is checked against reqWidth and shorter against reqHeight, so portrait and
        // landscape shots of the same size get the same sample size.
        int width = Math.max(options.outWidth, options.outHeight);
        int height = Math.min(options.outWidth, options.outHeight);
        // E.g. 1600x1200 for 800x480: halving gives 800 and 600, both pass, so 2; quartering gives
        // 400, too small, so the loop stops at 2. A source already below the request keeps 1.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Saves the bitmap as JPEG in dir/fileName, lowering the quality until it is at most maxKb
     * kilobytes (or the quality reaches 10). Returns the file path, or null on failure.
     */
    public static String compressToFile(Bitmap bitmap, int maxKb, String dir, String fileName) {
        if (bitmap == null) {
            return null;
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality runs 90, 80, ..., 10; at 10 the loop stops even when still over maxKb, so the
        // file can exceed the limit.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return ImageUtils.saveImage(out.toByteArray(), dir, fileName);
    }
}
