/*
 * Immutable event that carries a status code and optional text; the one-argument constructor
 * leaves data null.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 界面事件：staus 为事件码（200 关闭人脸识别页面），data 为附带的数据
 */
public class EventUI {

    /**
     * Set only by the constructors, since there is no setter.
     */
    private int staus;
    private String data;

    public EventUI(int staus) {
        this.staus = staus;
    }

    public EventUI(int staus, String data) {
        this.staus = staus;
        this.data = data;
    }

    public int getStaus() {
        return staus;
    }

    public String getData() {
        return data;
    }
}
