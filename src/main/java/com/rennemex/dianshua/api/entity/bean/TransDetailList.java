package com.rennemex.dianshua.api.entity.bean;

/**
 * One row of a transaction's detail list ("transDetailList" in the GetRenneMexDetail4 data).
 */
public class TransDetailList {

    private String transName;
    private String amount;
    private String localDate;
    private String localTime;

    public String getTransName() {
        return transName;
    }

    public String getAmount() {
        return amount;
    }

    public String getLocalDate() {
        return localDate;
    }

    public String getLocalTime() {
        return localTime;
    }
}
