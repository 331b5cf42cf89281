/*
 * Holds the endpoint addresses, each built by appending a path to HOST when the class is
 * initialised.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

/**
 * 接口地址
 */
public class RequestUrl {

    /**
     * Changing HOST at runtime leaves the URLs already built from it unchanged.
     */
    public static String HOST = "https://c2auth.syvano.com.cn";

    //上传身份证及人脸图片
    public static String uploadIDCardImagesUrl = HOST + "/V1/getImage";

    //校验姓名与身份证号
    public static String ValideCIDBean = HOST + "/V1/validateCID";

    //打点数据上传
    public static String statisticUrl = HOST + "/V1/statistic";
}
