package com.jalvirex.android.common;

/**
 * 视频见证常量
 */
public class AppConstants {

    /**
     * 视频见证结果(单向、双向)回传H5的消息号, content {videoFlag, rejectReason}
     */
    public static final int VIDEO_RESULT_MSG_NO = 60052;
}
