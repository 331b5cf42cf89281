/*
 * Person record with an id, merchant id, phone and status, all strings.
 */
package com.rennemex.dianshua.api.entity.bean;

public class PersonBean {

    public String id;
    public String merchant_id;
    public String phone;
    public String status;
}
