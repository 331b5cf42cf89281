/*
 * Exposes a process-wide singleton that starts a payment activity from a key=value parameter
 * string and passes transaction-record queries to a request sender. initialize must run first: it
 * stores the context and builds the HTTP client, the result receiver and the request sender that
 * the other methods use. getPayTask checks its inputs, parses the string with getValue into an
 * OrderAuthInfo, launches the named activity with it and registers the callback on the shared
 * result receiver. That receiver is also the lock, and a payment is started only while it reports
 * idle.
 */
package com.rennemex.dspsdk.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.dspsdk.payresult.PayResultReceiver;
import com.rennemex.dspsdk.request.PayRequestSender;
import com.rennemex.dspsdk.util.ActivityStack;
import com.rennemex.dsscsdk.controller.SwiperController;
import com.rennemex.dsscsdk.controller.SwiperFlags;

/**
 * 支付调用管理类，供外部调用
 */
public final class PaySdkTask implements RenneMexPayImpl
{
	private Context context;
	private PayResultReceiver payResultListener;
	private PayRequestSender selectReq;
	private static PaySdkTask mSdkTask;
	/**
	 * initialize replaces this with the OS release appended, for example Android_10; until then
	 * the bare value is sent.
	 */
	private static String phoneType = "Android";	// 手机信息

	private PaySdkTask()
	{
	}

	/**
	 * 单例获取
	 */
	public synchronized static PaySdkTask getInstance()
	{
		// getInstance is synchronized on the class, so concurrent first calls still create just
		// one instance.
		if (mSdkTask == null)
		{
			mSdkTask = new PaySdkTask();
		}
		return mSdkTask;
	}

	// ----------------公用接口函数----------------

	/**
	 * 收款
	 */
	@Override
	public void getPayTask(Activity activity,String param, String activityClassName, PayCallback payCallback)
	{
		PayState payState;
		String orderResult = "";
		// Without initialize there is no context or result receiver, so the request is refused at
		// once through the callback.
		if (null == context)
		{
			payState = PayState.REFUSE_PAY;
			orderResult = "Please initialize before use." + "支付取消";
			payCallback.result(payState, orderResult);
			return;
		} else if (null == param || null == payCallback)
		{
			payState = PayState.REFUSE_PAY;
			orderResult = "The following parameters cannot be null." + "支付取消";
			// A null callback can't be told anything, so this case only returns.
			if (null != payCallback)
			{
				payCallback.result(payState, orderResult);
			}
			return;
		}
		// The result receiver doubles as the lock, so two threads can't both see it idle and both
		// start a payment.
		synchronized (payResultListener)
		{
			// 关闭所有已打开的Activity
			ActivityStack.getInstance().finishAllExcept((Class<?>) null);
			/** 判断是否有支付正在进行中 **/
			if (!payResultListener.isIdle())
			{// 支付调用正在进行中
				// A payment is already under way; this call returns without notifying its own
				// callback.
				return;
			}
			// 参数格式：key=value&key=value
			try
			{
				OrderAuthInfo orderAuthInfo = new OrderAuthInfo();
				orderAuthInfo.setPhoneType(phoneType);
				orderAuthInfo.setExtraData(getValue(param, "selectMerchantId"));
				orderAuthInfo.setSignature(getValue(param, "isSelectMerchant"));
				orderAuthInfo.setNotifyUrl(getValue(param, "selectTerminalId"));
				orderAuthInfo.setReceMobileNo(getValue(param, "receMobileNo"));//收款人手机号
				orderAuthInfo.setPayMobileNo(getValue(param, "payMobileNo"));//付款人手机号
				orderAuthInfo.setGoodsName(getValue(param, "goodsName"));//商品名字
				orderAuthInfo.setAmount(getValue(param, "amount"));//商品金额
				orderAuthInfo.setMerchantOrderId(getValue(param, "orderId"));//订单id
				orderAuthInfo.setMerchantName(getValue(param, "merchantName"));//商户名字
				orderAuthInfo.setLongitude(getValue(param, "longitude"));//经度
				orderAuthInfo.setLatitude(getValue(param, "latitude"));//纬度
				orderAuthInfo.setOrderMsg(getValue(param, "orderMsg"));
				orderAuthInfo.setRemark(getValue(param, "city"));

				// validate returns a problem description; only an empty result lets the activity
				// start, otherwise the same text goes into the refusal message.
				if(orderAuthInfo.validate().equals("")){
					Intent intent = new Intent();
					intent.setClass(activity, Class.forName(activityClassName));
					// NEW_TASK is required because the activity is started through the stored
					// context, which need not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("OrderAuthInfo", orderAuthInfo);
					context.startActivity(intent);
					// The callback is registered only after startActivity returns, so a start that
					// throws never reaches this line.
					payResultListener.start(payCallback);
				}else{
					orderResult = "The parameters error." + orderAuthInfo.validate() + "支付取消";
					payCallback.result(PayState.REFUSE_PAY, orderResult);
					return;
				}

			} catch (Exception e)
			{
				// A bad activity class name ends here and the caller is told the payment was refused.
				e.printStackTrace();
				payCallback.result(PayState.REFUSE_PAY, "The payment could not be started." + "支付取消");
			}
		}
	}

	/**
	 * Splits on & and returns the text after key= in the first segment that contains key=, or an
	 * empty string if none does; for key amount in amount=10&orderId=A1 the first segment matches
	 * and substring(7) gives 10.
	 */
	private String getValue(String str,String key){
		String result = "";

		 String[] strArray= str.split("&");
		 for(int i = 0; i<strArray.length;i++){
			 if(strArray[i].contains(key+"=")){
				 result=strArray[i].substring((key+"=").length());
				 break;
			 }
		 }
		return result;
	}


	/**
	 * 查询交易流水详单
	 */
	@Override
	public void getTransFlowDetailTask(String authPayId, String authPvType, PayCallback payCallback)
	{
		// Relies on initialize having created selectReq and stored the context.
		selectReq.submitUserQuery(context, authPayId, authPvType, payCallback);
	}
	
	/**
	 * 获取交易流水列表
	 */
	@Override
	public void getTransFlowTask(String startDate, String endDate, String pageSize, String currentPage, PayCallback payCallback)
	{
		selectReq.submitRecordQuery(context, startDate, endDate, pageSize, currentPage, payCallback);
	}

	
	/**
	 * 初始化，在使用前必须调用该函数
	 */
	public void initialize(Context context)
	{
		// Stored before the try so getPayTask and isMpos see the context even if a later setup
		// step throws and is swallowed.
		this.context = context;
		try
		{
			phoneType = "Android_"+Build.VERSION.RELEASE;
			HttpRequester.getInstance().init2(this.context).initConfig().setConnectTimeout(30).setReadTimeout(30);
			payResultListener = new PayResultReceiver(this.context);
			SwiperController.getInstance().isPayTypeSupported(context, SwiperFlags.PayType.PAY_SWIPE_CARD);
			selectReq = new PayRequestSender();
		}catch(Exception e){
		}
	}	

	/**
	 * 设置是否支持mPOS终端
	 * @param enabled true支持/false不支持
	 */
	public void isMpos(boolean enabled)
	{
		// Before initialize this call does nothing.
		if(context!=null){
			SwiperController.getInstance().setSessionEnabled(context, enabled);
		}
	}
}
