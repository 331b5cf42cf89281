/*
 * Mutable record of one click on the start-liveness button, filled through setters; every field is
 * text, including the time and the coordinates.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 开始活体检测的点击打点记录
 */
public class StartFaceLiveCount {

    private String mid;
    private String zuid;
    private String appid;
    /**
     * Text, so a millisecond time has to be turned into a string before it is set.
     */
    private String ctime;
    private String ugid;
    /**
     * Latitude and longitude are text as well, so their format is whatever the caller passes in.
     */
    private String latitude;
    private String longitude;
    private String ch_biz;
    private String ch_sub;
    private String ch;
    /**
     * No field has a getter, so nothing here reads the values back.
     */
    private String checkAliveButtonId;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setZuid(String zuid) {
        this.zuid = zuid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setUgid(String ugid) {
        this.ugid = ugid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCh_biz(String ch_biz) {
        this.ch_biz = ch_biz;
    }

    public void setCh_sub(String ch_sub) {
        this.ch_sub = ch_sub;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setCheckAliveButtonId(String checkAliveButtonId) {
        this.checkAliveButtonId = checkAliveButtonId;
    }
}
