/*
 * Shared constants for the SDK: preference and statistics keys, request and status codes, channel
 * and source strings, an AES key string and a PEM certificate. Several fields are not final and
 * act as process-wide variables that any class can read and reassign.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

/**
 * 功能：存储常用的一些数据
 * <p/>
 */
public class Constants {

    /**
     * Not final, so any code can reassign it at runtime. The same is true of the SDK version just
     * below and of AUTHO_FROM.
     */
    public static String VERIFY_SOURCE = "jf";
    //zzsdk版本
    public static String ZZ_SDK_VERSION = "1.2.1";
    //地理位置经纬度
    public static final String LOC_ACCURACY = "";
    public static final String LOC_LATITUDE = "";
    public static final String LOC_LONGITUDE = "";

    public static final String BUTTON_CLICK_ID = "BJFA000001";

    //添加渠道号、机构号
    public static final String CH_BIZ_VALUE = "jk";
    public static final String CH_SUB_VALUE = "2";

    //打点来源
    public static final String STATISTIC_FROM = "jfand01";

    //个人信息
    public static final String CONTACTS_UPLOAD_KEY = "CONTACTS_UPLOAD_KEY";

    /**
     * Has the same value, 107, as IDCARD_COMPLETE, so wherever the two are compared against one
     * request code they cannot be told apart.
     */
    public static final int START_CONTACTS = 107;

    /**
     * A key string for AesUtil. Its 12 ASCII bytes are padded there with four zero bytes to make a
     * 16-byte key, and changing it makes text encrypted under the old value undecryptable.
     */
    public static final String AES_KEY = "YOUR_AES_KEY";

    //网络接口版本号
    public static final String ID_DELTA_POST_FIX = "";

    //证书
    public static final String keyCard = "-----BEGIN CERTIFICATE-----\n" +
            "MIIEszCCA5ugAwIBAgIDBUd2MA0GCSqGSIb3DQEBCwUAMEcxCzAJBgNVBAYTAlVTMRYwFAYDVQQK\n" +
            "Ew1HZW9UcnVzdCBJbmMuMSAwHgYDVQQDExdSYXBpZFNTTCBTSEEyNTYgQ0EgLSBHMzAeFw0xNTA2\n" +
            "MjQwNTI5MDFaFw0xNjA2MjUxMDAxNDlaMIGUMRMwEQYDVQQLEwpHVDc0Nzg5MzA4MTEwLwYDVQQL\n" +
            "EyhTZWUgd3d3LnJhcGlkc3NsLmNvbS9yZXNvdXJjZXMvY3BzIChjKTE1MS8wLQYDVQQLEyZEb21h\n" +
            "aW4gQ29udHJvbCBWYWxpZGF0ZWQgLSBSYXBpZFNTTChSKTEZMBcGA1UEAwwQKi53ZXNoYXJlLmNv\n" +
            "bS5jbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKDHnXk55ZlHYeTBWZrSWmtWtiM4\n" +
            "w2B8MGTGBfbovPr3FtBQ9TdsH6QgDdIeCDXItw4N9qSZG/i0dbGHzs9C5HfZQJoXTaP8BoLOYhj0\n" +
            "eHPiupTS/y1prJYQl1zOV5EgNJBWzpNyFRbQjyPxVml4ZJbfrTQOfEAQpsok/4SUBWWHCEwNaz8X\n" +
            "zg0pdqOCoOWqK6P3M6pqdirnBsaNrSci1aUg5uVAtO83VNh0dSHVMDswwt4GLM7ZmCF4S++fv+n8\n" +
            "9a9h+aS0QwsIHmH1BCo0355KXNcyqDeQbvZFqcNGluMu6vKHSpsfFnXisl4zzj/kikyz9kzcJepI\n" +
            "N/vArt1BzC0CAwEAAaOCAVgwggFUMB8GA1UdIwQYMBaAFMOc8/zTRgg0u85Gf6B8W/PiCMtZMFcG\n" +
            "CCsGAQUFBwEBBEswSTAfBggrBgEFBQcwAYYTaHR0cDovL2d2LnN5bWNkLmNvbTAmBggrBgEFBQcw\n" +
            "AoYaaHR0cDovL2d2LnN5bWNiLmNvbS9ndi5jcnQwDgYDVR0PAQH/BAQDAgWgMB0GA1UdJQQWMBQG\n" +
            "CCsGAQUFBwMBBggrBgEFBQcDAjArBgNVHREEJDAighAqLndlc2hhcmUuY29tLmNugg53ZXNoYXJl\n" +
            "LmNvbS5jbjArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8vZ3Yuc3ltY2IuY29tL2d2LmNybDAMBgNV\n" +
            "HRMBAf8EAjAAMEEGA1UdIAQ6MDgwNgYGZ4EMAQIBMCwwKgYIKwYBBQUHAgEWHmh0dHBzOi8vd3d3\n" +
            "LnJhcGlkc3NsLmNvbS9sZWdhbDANBgkqhkiG9w0BAQsFAAOCAQEAdMXvyh7bZCObyYwpdWjrpC8m\n" +
            "n5KkMx3kfl5J0ivmXwQpDrLie4LmG/2E7wkEflAjmqYbZcAMElwZeXzilvf9J2/u22xw8buH73OT\n" +
            "CNDVBalw6Fp75V1MmcD48Pxg91IxhFnrhXVogMiKTHkXp23y+9blXrLdR1XqcH20S0aPX5N2k8t9\n" +
            "sEqhPH6SaMNMLTpG/sBjJJ9SjDumF2srMXGQW5eN6rEWkIEzXOegpz3m1wzmqT5i0135UzK6ELu0\n" +
            "ykKfIaT1H9zgPYaeUGFb5xuILQlYrHqdP7g8jQA9HezeenA1S4rg3nT5t8v7FwnaplYsj304wssj\n" +
            "PzR1Ys+zjSRKUA==\n" +
            "-----END CERTIFICATE-----";

    /**
     * Two status codes for commit and go-back. They differ only by value, 1 and 0.
     */
    public static final int KEY_COMMIT_STATUS = 1;
    public static final int KEY_GOBACK_STATUS = 0;

    /**
     * Has the value 100, the same as INTO_IDCARDSCAN_PAGE below, so the two are equal wherever
     * they are compared.
     */
    public static final int PAGE_INTO_LIVENESS = 100;
    public static final String NETWORK_ERROR_MSG = "请检查您的网络连接";  //网络错误提示语

    /**
     * This key is followed by the side codes 0, 1 and 107. The last of these equals
     * START_CONTACTS.
     */
    public static final String PHOTOGRAPH_SIDE = "side";  //拍摄身份证的哪一面
    public static final int IDCARD_FRONT = 0; //身份证正面
    public static final int IDCARD_BACK = 1;  //身份证反面
    public static final int IDCARD_COMPLETE = 107;  //身份证整个

    /**
     * Three consecutive codes, 398 to 400, that are distinct from every other code in this class.
     */
    public static final int FROM_CONTACTS = 398;
    public static final int FROM_WORKINFO = 399;
    public static final int FROM_AUTH = 400;


    public static final String KEY_NATIVE_PHONE_NUM = "KEY_NATIVE_PHONE_NUM";
    public static final String KEY_URL = "url";

    /**
     * The location codes are 99, 207 and 206. INTO_IDCARDSCAN_PAGE then repeats 100.
     */
    public final static int AUTHO_GET_LOCATION = 99;
    public final static int StartLocation = 207;
    public final static int LocationCallBack = 206;
    public final static int INTO_IDCARDSCAN_PAGE = 100;//进入身份证扫描页

    /**
     * The value 200 serves both as a code for closing the face recognition page and as the contact
     * upload count limit. Changing one does not change the other.
     */
    public static final int CLOSE_FACE_RECOGNITION_ACT = 200;//关闭人脸识别页面
    public static final int MAX_SIZE_OF_INFO = 200;//个人信息联系人信息上传阅读过的个数(单位条)


    //用户gid存储位置
    public static final String NANKING_USER_GID = "nanjinguser_gid";

    public static String AUTHO_FROM = "autho_from";

    //设备信息
    public static final String STATISITC_BASE_INFO = "DEV01";

    //设备信息类型
    public static final int TYPE_STATISITC_BASE_INFO = 0;

    //联系人信息key
    public static final String STATISITC_CONTACTS = "CON01";

    //身份证信息key
    public static final String STATISITC_IDCARD = "IDCARD01";


    //地理位置信息key
    public static final String STATISITC_LOCATION = "LOC01";
    //地理位置信息保存
    public static final String STATISITC_LAST_LOCATION_KEY = "loc02Key";

    //联系人信息类型
    public static final int TYPE_STATISITC_CONTACTS = 1;

    //地理位置类型
    public static final int TYPE_STATISITC_LOCATION = 3;

    //外部渠道号
    public static final String APP_CHANNEL = "dwa0000002";

    /**
     * Mutable process-wide values that start empty. Whatever code sets them is seen by all readers
     * until the process ends.
     */
    public static String zuid = "";
    public static String KEY_NATIVE_PHONE_NUM_VALUE = "";
    public static String KEY_USER_GID_VALUE = "";

    //前后身份证图片识别的次数
    public static int STATISTIC_FRONT_IDCARD_RECOGNITION_COUNT= 0;
    /**
     * Plain static counters that start at 0 in each process. Nothing here resets them.
     */
    public static int STATISTIC_BACK_IDCARD_RECOGNITION_COUNT = 0;

    //人脸识别次数
    public static int STATISTIC_FACE_RECOGNITION_COUNT = 0;

    //身份证从开始到完成的整个流程
    public static final String KEY_STATISTIC_IDCARD_ALL_FLOW_TIME = "key_statistic_idcard_all_flow_time";

    //以下各个的意义是修改身份证上各个字段需要花费的时间
    public static final String KEY_STATISTIC_EDIT_NAME_TIME = "key_statistic_edit_name_time";
    /**
     * These keys are distinct strings. If they are used as StatisticTimer types they must stay
     * distinct, because start replaces any entry stored under the same key.
     */
    public static final String KEY_STATISTIC_EDIT_RACE_TIME = "key_statistic_edit_race_time";
    public static final String KEY_STATISTIC_EDIT_BIRTHDAY_TIME = "key_statistic_edit_birthday_time";
    public static final String KEY_STATISTIC_EDIT_ADDRESS_TIME = "key_statistic_edit_address_time";
    public static final String KEY_STATISTIC_EDIT_ID_CARD_NUMBER_TIME = "key_statistic_edit_id_card_number_time";

    public static final String KEY_STATISTIC_EDIT_ISSUING_AUTHORITY_TIME = "key_statistic_edit_issuing_authority_time";
    public static final String KEY_STATISTIC_EDIT_PERIOD_OF_VALIDITY_TIME = "key_statistic_edit_period_of_validity_time";

    //用户token的key
    public static final String ID_USER_TOKEN = "key_id_token_4_user";
}
