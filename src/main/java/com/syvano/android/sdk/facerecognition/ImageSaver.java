/*
 * Copies an input stream to a file in 4 KB chunks, creating missing parent directories first.
 */
package com.syvano.android.sdk.facerecognition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把图片数据流保存为文件
 */
public class ImageSaver {

    /**
     * Writes the stream to path, replacing any file there, and closes the stream. false when
     * anything fails.
     */
    public static boolean saveStream(String path, InputStream is) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // The result of mkdirs is ignored; if the directory still is missing, opening the file
            // throws and the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // True means the stream was read to its end; a failure while closing afterwards is
            // printed but leaves the result true.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The input is closed in every outcome, so the caller gives up the stream.
                is.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
