package com.syvano.android.sdk.facerecognition.frame.http;

/**
 * 进度回调接口
 *
 */
public interface ProgressListener {
    /**
     * 回调
     *
     * @param currentBytes 当前读取字节数
     * @param totalBytes   总字节数
     * @param done         是否读取完成
     * @param status       进度状态
     */
    void onProgress(long currentBytes, long totalBytes, boolean done, ProgressStatus status);
}
