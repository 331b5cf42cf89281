package com.syvano.android.sdk.facerecognition.frame.http;

/**
 * 请求失败：网络错误、HTTP 错误码或解析错误
 */
public class AppException extends Exception {

    /** HTTP status of the reply, 0 when no reply came. */
    private int code;

    public AppException(String message) {
        super(message);
    }

    public AppException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
