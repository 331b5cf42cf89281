package com.rennemex.dianshua.api.entity.bean;

/**
 * Referenced from StoreBean.thirdGrands; Java serialization of that store requires this type to be
 * Serializable.
 */
public class ThirdGrand {

    public int brandId;
    public String brandName;
}
