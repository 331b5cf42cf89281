package com.jf.template.model;

/**
 * Sales slip of a card payment as the reader prints it (dateTime is yyyyMMddHHmmss, userSign the
 * signature image).
 */
public class SalesSlipModel {
    private String terminalId;
    private String merchantNo;
    private String merchantName;
    private String issuingBank;
    private String acquiringBank;
    private String cardNo;
    private String transacttonType;
    private String expiry;
    private String bankcardAssociatton;
    private String batchNo;
    private String selectNo;
    private String dateTime;
    private String serialNo;
    private String authorizationNo;
    private String amount;
    private byte[] userSign;

    public String getTerminalId() {
        return terminalId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTransacttonType() {
        return transacttonType;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getBankcardAssociatton() {
        return bankcardAssociatton;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getSelectNo() {
        return selectNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getAuthorizationNo() {
        return authorizationNo;
    }

    public String getAmount() {
        return amount;
    }

    public byte[] getUserSign() {
        return userSign;
    }
}
