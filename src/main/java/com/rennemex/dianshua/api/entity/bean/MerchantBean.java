/*
 * Holds a merchant's id, phone and status, all kept as strings.
 */
package com.rennemex.dianshua.api.entity.bean;

public class MerchantBean {

    public String id;
    public String phone;
    public String status;
}
