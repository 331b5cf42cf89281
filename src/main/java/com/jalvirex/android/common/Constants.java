package com.jalvirex.android.common;

/**
 * 开户模块常量
 */
public class Constants {

    /**
     * Intent extra holding the IntentTransformer a message handler built from the page's JSON.
     */
    public static final String EXTRA_TRANSFORMER = "extra_transformer";

    /**
     * Intent extra holding the IntentTransformer handed on to the two-way video screen.
     */
    public static final String KEY_SESSION_INFO = "key_session_info";

    /**
     * Module and web view name of the account opening page; answers sent to this name reach it.
     */
    public static final String MODULE_NAME = "open";

    /**
     * 拍照(大头照、身份证)结果回传H5的消息号
     */
    public static final int HEAD_SHOT_MSG_ID = 60050;

    /**
     * 人脸核验结果回传H5的消息号
     */
    public static final int FACE_VERIFY_MSG_ID = 60051;
}
