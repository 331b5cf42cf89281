package com.rennemex.dianshua.api.entity.bean;

/**
 * Status of a payee account: resultCode is the account state, message its description.
 */
public class StatusBean {

    private String resultCode;
    private String message;

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
