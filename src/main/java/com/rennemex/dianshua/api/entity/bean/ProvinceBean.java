package com.rennemex.dianshua.api.entity.bean;

/**
 * A province or a city of the store area picker.
 */
public class ProvinceBean {

    private long areaId;
    private String areaName;

    public long getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
