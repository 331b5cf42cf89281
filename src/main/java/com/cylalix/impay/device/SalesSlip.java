/*
 * Holds the fields of one sales slip as plain strings, set one by one through setters and read
 * back through getters. Nothing here parses, checks or formats a value: each string is stored
 * exactly as given, and any field never set reads as null. Filling and printing the slip happen
 * outside this class, so the expected form of each value is decided there.
 */
package com.cylalix.impay.device;

/**
 * Sales slip fields printed by CWhtySwiperController.printSalesSlip(SalesSlip, byte, byte[]).
 */
public class SalesSlip {
    /**
     * Every field starts as null and stays null until its setter is called.
     */
    private String merchantName;
    private String merchantNo;
    private String terminalNo;
    private String operatorNo;
    private String cardNo;
    private String creditCompanyCode;
    private String bankCode;
    private String merchantCode;
    private String transactionType;
    private String cardValidThru;
    private String batchNo;
    private String voucherNo;
    private String authorizeNo;
    /**
     * Time and date are stored as two separate strings, with no format enforced.
     */
    private String tradeTime;
    private String tradeDate;
    private String referenceNo;
    /**
     * The amount is kept as text, so no rounding or number format is applied here.
     */
    private String tradeAmount;
    /**
     * Raw IC data stored as given; it is not decoded here.
     */
    private String icData55;
    /**
     * Barcode and QR content are independent strings; either may be left null.
     */
    private String barCode;
    private String qrCode;
    private String currencyType;
    /**
     * Free-form extra text with no structure required.
     */
    private String additionalData;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getOperatorNo() {
        return operatorNo;
    }

    public void setOperatorNo(String operatorNo) {
        this.operatorNo = operatorNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCreditCompanyCode() {
        return creditCompanyCode;
    }

    public void setCreditCompanyCode(String creditCompanyCode) {
        this.creditCompanyCode = creditCompanyCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getCardValidThru() {
        return cardValidThru;
    }

    public void setCardValidThru(String cardValidThru) {
        this.cardValidThru = cardValidThru;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getAuthorizeNo() {
        return authorizeNo;
    }

    public void setAuthorizeNo(String authorizeNo) {
        this.authorizeNo = authorizeNo;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public String getIcData55() {
        return icData55;
    }

    public void setIcData55(String icData55) {
        this.icData55 = icData55;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    /**
     * Accessor names use QRCode, so bean-style tools see a property named QRCode rather than
     * qrCode.
     */
    public String getQRCode() {
        return qrCode;
    }

    /**
     * The string is stored without a copy, which is enough because Java strings are immutable.
     */
    public void setQRCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }
}
