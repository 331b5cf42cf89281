package com.cylalix.impay.device;

/**
 * Sales slip fields printed by CWhtySwiperController.printSalesSlip(SalesSlip, byte, byte[]).
 */
public class SalesSlip {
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
    private String tradeTime;
    private String tradeDate;
    private String referenceNo;
    private String tradeAmount;
    private String icData55;
    private String barCode;
    private String qrCode;
    private String currencyType;
    private String additionalData;

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getOperatorNo() {
        return operatorNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCreditCompanyCode() {
        return creditCompanyCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getCardValidThru() {
        return cardValidThru;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public String getAuthorizeNo() {
        return authorizeNo;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public String getIcData55() {
        return icData55;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getQRCode() {
        return qrCode;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getAdditionalData() {
        return additionalData;
    }
}
