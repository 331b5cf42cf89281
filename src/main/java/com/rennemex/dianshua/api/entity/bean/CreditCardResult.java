package com.rennemex.dianshua.api.entity.bean;

/**
 * The "result" part of a credit card answer.
 */
public class CreditCardResult {

    private String resultCode;
    private String message;

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
