/*
 * Holds the fields of one printed card-payment slip as plain values, with one getter and one
 * setter per field. No setter checks or converts its input, so each field returns exactly what was
 * last set. Every field is null until it is set. The signature is the only mutable value, and it
 * is shared with the caller, not copied.
 */
package com.jf.template.model;

/**
 * Sales slip of a card payment as the reader prints it (dateTime is yyyyMMddHHmmss, userSign the
 * signature image).
 */
public class SalesSlipModel {
    /**
     * Every text field is kept as a String, so card, batch and serial numbers keep any leading
     * zeros and spacing exactly as given; nothing in this class parses them.
     */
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
    /**
     * This is the only non-text field and the only mutable one; the same array reference travels
     * in through the setter and out through the getter.
     */
    private byte[] userSign;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTransacttonType() {
        return transacttonType;
    }

    public void setTransacttonType(String transacttonType) {
        this.transacttonType = transacttonType;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getBankcardAssociatton() {
        return bankcardAssociatton;
    }

    public void setBankcardAssociatton(String bankcardAssociatton) {
        this.bankcardAssociatton = bankcardAssociatton;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getSelectNo() {
        return selectNo;
    }

    public void setSelectNo(String selectNo) {
        this.selectNo = selectNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * The value is stored without checking it against the yyyyMMddHHmmss layout, so code that cuts
     * it by position must check its length first.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getAuthorizationNo() {
        return authorizationNo;
    }

    public void setAuthorizationNo(String authorizationNo) {
        this.authorizationNo = authorizationNo;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount stays text, so its unit and decimal layout are whatever the caller supplied;
     * parse it before comparing or adding amounts.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public byte[] getUserSign() {
        return userSign;
    }

    /**
     * The caller's array itself is kept, so later writes to it by the caller change this slip's
     * signature too.
     */
    public void setUserSign(byte[] userSign) {
        this.userSign = userSign;
    }
}
