/*
 * Reads an image file, re-encodes it as PNG in memory and returns that PNG as a single-line Base64
 * string, or "" when the file cannot be decoded.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * 将图片文件编码为PNG格式的base64字符串
     */
    public static String encodeBitmapToBase64(String image) {
        // decodeFile gives null for a missing or non-image path, which ends here with "".
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        if (bitmap == null) {
            return "";
        }
        Log.e("TAG", "bitmap width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // NO_WRAP keeps the Base64 output free of line breaks.
        bytes = Base64.encode(bytes, Base64.NO_WRAP);
        return new String(bytes);
    }
}
