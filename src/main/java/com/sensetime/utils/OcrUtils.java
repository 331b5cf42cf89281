/*
 * Shared helpers for the ID card and liveness utilities: turning a Bitmap or a file into bytes,
 * and wrapping a payload in a JSON string with code and data keys. The code is 0000 for success,
 * 1111 for failure and 1001 for timeout.
 */
package com.sensetime.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class OcrUtils {

    /**
     * Compresses to PNG, which is lossless, so the quality value of 100 has no effect. A null
     * bitmap gives null.
     */
    public static byte[] getContent(Bitmap pictureBitmap) {
        if (pictureBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
        return null;
    }
    public static String backSucceed(Object data){
        return backJsonString("0000",data);
    }

    public static String backFailure(Object data){
        return backJsonString("1111",data);
    }
    public static String backTimeOut(Object data){
        return backJsonString("1001",data);
    }
    /**
     * The payload is stored as given, so a JSONObject or JSONArray nests as structured JSON and a
     * String becomes a quoted value. If building the object throws, the error is logged and null
     * is returned.
     */
    private static String backJsonString(String code,Object data){
        try {
            JSONObject returnjson = new JSONObject();
            returnjson.put("code",code);
            returnjson.put("data",data);
            return returnjson.toString();
        }catch (Exception ex){
            Log.e("Exception", "Exception: " + ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 读取一个文件的到字节数组
     */
    public static byte[] readFile(File sourceFile) {
        // Reads the whole file through a 1024-byte buffer. A path that is not a regular file, such
        // as a missing file or a directory, gives null, as does any IOException. The stream is
        // closed by try-with-resources.
        if (sourceFile.isFile()) {
            try (FileInputStream fis = new FileInputStream(sourceFile)) {
                byte[] buf = new byte[1024];
                int len;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((len = fis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                buf = baos.toByteArray();
                return buf;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            System.out.println("文件不存在！");
            return null;
        }

    }
}
