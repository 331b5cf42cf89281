package com.rennemex.dspsdk.task;

/**
 * 支付类型枚举类
 */
public enum PayState 
{
	/**
	 * Sent when a call is rejected before any payment starts: not initialized, null input or
	 * invalid fields.
	 */
	REFUSE_PAY,		// 拒绝支付
	
	RESULT_SUCCESS, 				// 支付成功
	RESULT_FAIL,					// 支付失败
	
	RESULT_ACCOUNT_PAY_SUCCESS, 	// 账户支付成功
	RESULT_ACCOUNT_PAY_FAIL,		// 账户支付失败
	
	RESULT_CARD_PAY_SUCCESS,		// 银行卡支付成功
	RESULT_CARD_PAY_FAIL,			// 银行卡支付失败
	
	RESULT_NFC_PAY_SUCCESS,			// NFC支付成功
	RESULT_NFC_PAY_FAIL,			// NFC支付失败
	
	RESULT_PAY_ERROR,				// 支付错误
	
	RESULT_PAY_CANCLE,				// 支付取消

}
