package com.rennemex.dspsdk.task;

import android.app.Activity;

/**
 * 支付业务控制者
 */
public class RennemexPayController {
	private static String phoneType="Android";
	private static RennemexPayController mRennemexPayController =null;
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static RennemexPayController getInstance(){
		if (mRennemexPayController==null){
			mRennemexPayController = new RennemexPayController();
		}
		return mRennemexPayController;
	}

	/**
	 * Returns the part after "key=" in the first &-separated segment that contains "key=", or ""
	 * when no segment does. For example, getValue("a=1&b=2", "b") gives "2". The cut is by the
	 * length of "key=", so the segment is expected to start with it.
	 */
	private String getValue(String sub, String key){
	    String[] temp = sub.split("&");
	    for(int i=0; i<temp.length; i++){
	        if(temp[i].contains(key+"=")){
	            return temp[i].substring((key+"=").length());
	        }
	    }
	    return "";
	}

	public String createPayment(Activity activity, String payMsg, String payKey) {
		String result = null;
		// A refusal comes through the callback before getPayTask returns; its text is returned in
		// place of "ok". The outcome of a started payment comes later and is not returned.
		final String[] refusal = new String[1];
		try{
			PaySdkTask.getInstance().getPayTask(activity, payMsg, payKey, new PayCallback() {
				@Override
				public void result(PayState payState, String barcode) {
					if (payState == PayState.REFUSE_PAY) {
						refusal[0] = barcode;
					}
				}
			});
			result = refusal[0] == null ? "ok" : refusal[0];
		}
		catch(Exception e){
			e.printStackTrace();
			// Any exception from starting the task is reported as this fixed text.
			result = "The payMsg is error!";
		}
		return result;
	}
	/**
	 * 获取所需的app name和Activity Name
	 */
	public String[][] initPay(){
		// Each row is {display name, Activity class name}.
		String[][] appInfos={{"示例NFC支付","com.jfpalpay.pay.act.NFCPayActivity"},
							 {"示例微信二维码支付","com.jfpalpay.pay.act.NoCardPayActivity"},
							 {"示例刷卡支付","com.jfpalpay.pay.act.CardPayActivity"}};
		return appInfos;
	}

}
