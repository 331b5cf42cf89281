package com.rennemex.dspsdk.task;

import android.app.Activity;

/**
 * Static entry point for the payment SDK. Both methods only delegate to the shared
 * RennemexPayController instance.
 */
public class RennemexPay {
	public static final String CARDPAY="com.rennemex.dspsdk.act.CardPayActivity";
	public static final String NFCPAY="com.rennemex.dspsdk.act.PayNFCActivity";
	public static final String NOCARDPAY="com.rennemex.dspsdk.act.NoCardPayActivity";
	public static final int JFPALPAY_REQUEST_CODE=0x17;//请求payTask任务码
	public static final int JFPALPAY_CARDPAY_RESULT_SUCCESS_CODE=0x35;//刷卡支付返回码
	public static final int JFPALPAY_NFCPAY_RESULT_SUCCESS_CODE=0x2b;//NFC支付返回码
	public static final int JFPALPAY_NOCARDPAY_RESULT_SUCCESS_CODE=0x21;//微信支付返回码
    public static final int JFPALPAY_CARDPAY_RESULT_FAIL_CODE=0x36;//刷卡支付返回失败码
    public static final int JFPALPAY_NFCPAY_RESULT_FAIL_CODE=0x2c;//NFC支付返回失败码
    public static final int JFPALPAY_NOCARDPAY_RESULT_FAIL_CODE=0x22;//微信支付返回失败码
    /**
     * Cancel and timeout each have a single code for all three payment kinds, unlike the separate
     * success and fail codes above.
     */
    public static final int JFPALPAY_RESULT_CANCEL_CODE = 0x18;
    public static final int JFPALPAY_RESULT_TIMEOUT_CODE = 0x19;

	public static boolean isDebug=false;
	/**
	 * 0x12c is 300.
	 */
	public static final int BLUETOOTH_DISCOVERABLE_DURATION=0x12c;//蓝牙探测时间
	public static final int SCAN_TIME=10000;//扫描设备时间

	/**
	 * 发起支付
	 * @param activity
	 * @param params 支付数据
	 * @param payKey
	 * @return 成功返回"ok"，否则返回错误信息
	 */
	public static String createPayment(Activity activity, String params, String payKey){
		// "ok" only means the pay task was started, not that the payment completed.
		return RennemexPayController.getInstance().createPayment(activity, params, payKey);
	}

/**
 * 获取支付方式名称及对应的Activity名称
 */
public static String[][] initPay(){
	return RennemexPayController.getInstance().initPay();
}

}
