/*
 * Serializable value object for one swipe history entry, holding the same five string fields as
 * the history table's columns and filled through setters.
 */
package com.rennemex.dsscsdk.f.history;

import java.io.Serializable;

public class SwipeRecord implements Serializable {

    /**
     * Defaults to "1" until setId is called, so a record whose id was never set still shows id=1
     * in toString.
     */
    private String id = "1";
    private String deviceName;
    private String date;
    private String deviceImg;
    private String transType;


    public String getDeviceName() {
        return deviceName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getTransType() {
        return transType;
    }

    public void setDate(String date) {
        this.date = date;

    }

    public void setDeviceImg(String deviceImg) {
        this.deviceImg = deviceImg;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }


    @Override
    public String toString() {
        // Prints all five fields, including id and deviceImg, which have no getters.
        return "TBPropertiesConfig [id=" + id + ", deviceName=" + deviceName + ", "
                + "date=" + date + ", deviceImg=" + deviceImg + ", transType=" + transType + "]";
    }
}
