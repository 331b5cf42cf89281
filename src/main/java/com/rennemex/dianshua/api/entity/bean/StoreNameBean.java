package com.rennemex.dianshua.api.entity.bean;

/**
 * The customer's store name and the area (province and city ids) it is registered in.
 */
public class StoreNameBean {

    private String storeName;
    private String storeProvinceId;
    private String storeCityId;

    public String getStoreName() {
        return storeName;
    }

    public String getStoreProvinceId() {
        return storeProvinceId;
    }

    public String getStoreCityId() {
        return storeCityId;
    }
}
