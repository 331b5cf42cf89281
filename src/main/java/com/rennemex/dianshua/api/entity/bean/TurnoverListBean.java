package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

/**
 * One paid order in the turnover list. createTime is "yyyy-MM-dd HH:mm:ss..." text.
 */
public class TurnoverListBean implements Serializable {

    public String orderCode;
    public double orderPrice;
    public String orderPoundage;
    public String shippingPerson;
    public String shippingMobile;
    public String createTime;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
