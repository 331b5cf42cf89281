package com.rennemex.dianshua.api.entity.bean;

/**
 * Answer of binding a device SN to the customer: code "0000" means bound.
 */
public class SnBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
