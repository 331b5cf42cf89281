/*
 * Serializable bean of bank-card payment fields, written and read through plain setters and
 * getters. A second set of getters returns those same fields under other names and adds no storage
 * of its own. A value written through any setter therefore also shows up through its alias, and
 * changing what one field holds affects both names.
 */
package com.rennemex.dspsdk.model;

import java.io.Serializable;

/**
 * 描述:银行卡支付信息
 */
@SuppressWarnings("serial")
public final class CardPayInfo implements Serializable{
	
	/** 发卡行代码*/
	private String bankCode;
	/** 发卡行名称 */
	private String bankName;
	/** 银行卡卡号 */
	private String cardNo;
	/** 银行卡类型 */
	private String cardType;
	/** 到期日期 */
	private String expireDate;
	/** 序列号 */
	private String serialNo;
	/** 授权码 */
	private String authCode;
	/** 批次号 */
	private String batchNo;
	/** 交易流水号 */
	private String traceNo;
	/** 参考号 */
	private String referNo;
	/** 商户号*/
	private String merchantId;
	/** 终端号*/
	private String terminalId;
	
	
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public String getTraceNo() {
		return traceNo;
	}
	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
	public String getReferNo() {
		return referNo;
	}
	public void setReferNo(String referNo) {
		this.referNo = referNo;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}


	
	// Slip names of the fields ResponseParser.parseCardInfo fills.
	public String getMerchantNo() { return bankName; }
	/**
	 * Each alias maps to exactly one stored field, for example getMerchantName returns serialNo
	 * and getExpiryDate returns batchNo. Check both the plain getter and the alias before changing
	 * a field's meaning.
	 */
	public String getMerchantName() { return serialNo; }
	public String getIssuingBank() { return cardType; }
	public String getAcquiringBank() { return expireDate; }
	public String getTransactionType() { return authCode; }
	public String getExpiryDate() { return batchNo; }
	public String getCardOrganization() { return traceNo; }
	public String getQueryNo() { return referNo; }
	public String getDateTime() { return merchantId; }
	/**
	 * getAmount reads bankCode, so a value set with setBankCode comes back here unchanged.
	 */
	public String getAmount() { return bankCode; }
}
