/*
 * Read-only reply holding a single text result code, with no setter.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 提交身份证图片的返回，resultCode 为 "0000" 时成功
 */
public class IDCardImagesFormResult {

    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
