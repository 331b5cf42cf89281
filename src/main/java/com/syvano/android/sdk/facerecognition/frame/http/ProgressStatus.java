/*
 * Direction of a transfer whose progress is reported: sending or receiving.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

/**
 * 进度状态：上传或下载
 */
public enum ProgressStatus {
    UPLOAD, DOWNLOAD
}
