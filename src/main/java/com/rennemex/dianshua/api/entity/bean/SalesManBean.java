package com.rennemex.dianshua.api.entity.bean;

/**
 * The salesman (referrer) linked to a customer, as answered by /customers/findLinkMen.
 */
public class SalesManBean {

    private String salesMan;
    private String salesManPhone;

    public String getSalesMan() {
        return salesMan;
    }

    public String getSalesManPhone() {
        return salesManPhone;
    }
}
