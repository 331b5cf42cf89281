/*
 * Serializable order-authorisation request holding the amount, order ids, payer and payee phone
 * numbers, location, merchant text, keyboard entries and signing fields. Most of these fields
 * default to empty strings. validate checks the fields a request needs and returns an error
 * message, or an empty string when every check passes. toString prints most fields but leaves out
 * remark, extraData, signature and notifyUrl.
 */
package com.rennemex.dspsdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:orderAuth订单认证信息
 */
@SuppressWarnings("serial")
public final class OrderAuthInfo implements Serializable{
	
	/** 交易金额*/
	private String amount;
	/** 订单有效时间 */
	private String orderValidityPeriod = "60";
	/** NFC终端key */
	private String nfcTerminalKey = "";
	/** 交易类型 */
	private String payType = "0";
	/** 密码键盘数据*/
	private List<KeyboardInfo> keyboardList = null;
	/** 商户订单号 */
	private String merchantOrderId;
	/** 系统订单号 */
	private String sysOrderId;
	/** 收款人手机号 */
	private String receMobileNo;
	/** 支付人手机号 */
	private String payMobileNo;
	private String params = "";
	private String phoneType = "";
	/**
	 * goodsName has no default, so it stays null until set, unlike the string fields around it.
	 */
	private String goodsName;
	private String longitude = "";
	private String latitude = "";
	/** 商户名称*/
	private String merchantName = "";
	private String orderMsg = "";
	/** 备注 */
	private String remark = "";
	/** 配置信息*/
	private ConfigInfo configs = new ConfigInfo();
	private String extraData = "";
	private String signature = "";
	private String notifyUrl = "";
	
	public String getExtraData() {
		return extraData;
	}
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	/**
	 * Keeps the given list reference, so later changes to that list show through getKeyboards.
	 */
	public void setKeyboards(List<KeyboardInfo> keyboards) {
		this.keyboardList = keyboards;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public String getOrderValidityPeriod() {
		return orderValidityPeriod;
	}
	public void setOrderValidityPeriod(String orderValidityPeriod) {
		this.orderValidityPeriod = orderValidityPeriod;
	}
	public List<KeyboardInfo> getKeyboards() {
		return keyboardList;
	}
	public void setNfcTerminalKey(String nfcTerminalKey) {
		this.nfcTerminalKey = nfcTerminalKey;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * No setter is shown for payType, so it stays at its initial "0".
	 */
	public String getPayType() {
		return payType;
	}
	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}
	public String getSysOrderId() {
		return sysOrderId;
	}
	public void setSysOrderId(String sysOrderId) {
		this.sysOrderId = sysOrderId;
	}	
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	/**
	 * 验证交易金额为空或者大于12位，以及金额必须为分
	 */
	public String validate() {
		// amount must be non-null and at most 12 characters; null, or a 13-digit value such as
		// "1234567890123", gives the empty-or-too-large message.
		if (amount != null && amount.length() <= 12) {
			if (amount != null) {
				try {
					// Any value Long.parseLong rejects fails here, for example "12.50" or an empty
					// string; a negative value such as "-100" passes.
					Long.parseLong(amount);
				} catch (Exception e) {
					return "金额必须为分";
				}
			}
			{
				// merchantName and orderMsg default to empty strings, so both must be set before
				// validate succeeds; receMobileNo has no default and is also checked for null.
				if (merchantName.length() <= 0) {
					return "merchantName不能为空";
				}
				if (orderMsg.length() <= 0) {
					return "orderMsg不能为空";
				}
				if (receMobileNo == null || receMobileNo.length() <= 0) {
					return "receMobileNo不能为空";
				}
			}
			// Example: amount "100", merchantName and orderMsg set, and any non-empty receMobileNo
			// reach this return.
			return "";
		}
		return "金额为空或金额输入过大";
	}
	public void setReceMobileNo(String mobileNo) {
		this.receMobileNo = mobileNo;
	}
	public String getReceMobileNo() {
		return receMobileNo;
	}
	
	public void setPayMobileNo(String payMobileNo) {
		this.payMobileNo = payMobileNo;
	}
	public String getPayMobileNo() {
		return payMobileNo;
	}
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	public String getPhoneType() {
		return phoneType;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setOrderMsg(String orderMsg) {
		this.orderMsg = orderMsg;
	}
	public String getOrderMsg() {
		return orderMsg;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getSignature() {
		return signature;
	}
	@Override
	public String toString() {
		return "OrderAuthInfo [amount=" + amount + ", orderValidityPeriod="
				+ orderValidityPeriod + ", nfcTerminalKey=" + nfcTerminalKey
				+ ", payType=" + payType + ", keyboards=" + keyboardList
				+ ", merchantOrderId=" + merchantOrderId + ", sysOrderId="
				+ sysOrderId + ", receMobileNo=" + receMobileNo
				+ ", payMobileNo=" + payMobileNo + ", params=" + params + ", phoneType=" + phoneType
				+ ", goodsName=" + goodsName + ", longitude=" + longitude + ", latitude="
				+ latitude + ", merchantName=" + merchantName + ", orderMsg="
				+ orderMsg + ", configs=" + configs + "]";
	}
	
}
