package com.rennemex.dianshua.constant;

import android.os.Environment;

/**
 * Preference keys, file paths and fixed values of the app.
 */
public class AppConstants {

    /* 客服电话 */
    public static final String SERVICE_TEL = "400-000-0000";
    public static final String CONTACT_TEL = "tel:" + SERVICE_TEL;

    /* SharedPreferences 键 */
    public static final String SP_JF_TOKEN = "sp_jf_token";
    public static final String SP_BBC_TOKEN = "sp_bbc_token";
    public static final String SP_BACKEND_JSON = "sp_backend_json";
    public static final String SP_CUSTOMERS_JSON = "sp_customers_json";
    public static final String SP_SEARCH_HISTORY_JSON = "sp_search_history_json";
    public static final String SP_CERDPID_DATA = "sp_certpid_data";
    public static final String SP_SKY_EMAIL = "sp_key_email";
    public static final String SP_KEY_LASTMOBILE = "sp_key_lastmobile";
    public static final String SP_KEY_REALNAME = "sp_key_realname";
    public static final String SP_KEY_AUTHENFLAG = "sp_key_authenflag";
    public static final String SP_KEY_CERTPID = "sp_key_certpid";
    public static final String SP_KEY_CREDIT_CARD = "sp_key_credit_card";
    public static final String SP_KEY_FLAG = "sp_key_flag";
    public static final String SP_KEY_IS90 = "sp_key_is90";
    public static final String SP_KEY_IS_REPAYMENT = "sp_key_is_repayment";
    public static final String SP_KEY_RECENTLY_PAY = "sp_key_recently_pay";
    public static final String SP_KEY_SALESMAN = "sp_key_salesman";
    public static final String SP_KEY_HAVE_SALEAMAN = "sp_key_have_salesman";
    public static final String SP_KEY_SALEAMAN_PHONE = "sp_key_salesman_phone";
    public static final String SP_KEY_SN = "sp_key_sn";
    public static final String SP_KEY_USERCARD = "sp_key_usercard";
    public static final String SP_KEY_ID_FONT = "sp_key_id_font";
    public static final String SP_KEY_ID_BACK = "sp_key_id_back";
    public static final String SP_KEY_INIT_OCR = "sp_key_init_ocr";
    public static final String FIRST_LOC = "first_loc";
    public static final String NOTICE_CODE = "notice_code";

    /* 使用说明编号（UserInstructionActivity 的 INTRO_CODE，对应服务器返回的 instrCode） */
    public static final String INTRO_CODE_BANKCARD = "01";
    public static final String INTRO_CODE_CREDITCARD_VERIFICATION = "02";
    public static final String INTRO_CODE_CREDITCARD_REPAYMENT = "03";

    /* MD5 结果是否大写 */
    public static final boolean IS_UPPER_TYPE = true;

    /**
     * Appended to head image URLs; changed after the user uploads a new head image so the old one
     * is not taken from a cache.
     */
    public static double RANDOM_TIME = 100.0;

    /* 本地文件路径 */
    public static final String PATH_THURM = Environment.getExternalStorageDirectory().getPath() + "/rennemex/thumb";
    public static final String IMAGES_PATH_SAVE = Environment.getExternalStorageDirectory().getPath() + "/rennemex/im/";

    /**
     * Folder that receives the scaled copies of photos before they are uploaded.
     */
    public static String getIControlIMG() {
        return PATH_THURM + "/control";
    }
}
