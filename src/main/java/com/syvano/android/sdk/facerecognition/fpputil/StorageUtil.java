/*
 * Returns the path of a folder on external storage that holds face and ID card images, creating
 * the folder and any missing parents on first use.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.os.Environment;

import java.io.File;

/**
 * 功能：人脸与身份证图片的存放目录
 */
public class StorageUtil {

    private static final String DIR_NAME = "facerecognition";

    /**
     * The directory on external storage, created when missing.
     */
    public static String getStoragePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
