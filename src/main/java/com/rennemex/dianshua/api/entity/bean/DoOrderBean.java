/*
 * Public fields grouping order codes, ids, a double price, a mobile number and extra parameters.
 */
package com.rennemex.dianshua.api.entity.bean;

public class DoOrderBean {

    public String orderCodes;
    public int orderId;
    public int payId;
    public double orderPrice;
    public String mobile;
    public String params;
    public String jfCode;
}
