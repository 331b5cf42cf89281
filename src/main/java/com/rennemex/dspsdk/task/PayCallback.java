package com.rennemex.dspsdk.task;

/**
 * 支付结果回调接口
 */
public interface PayCallback
{
	/**
	 * 支付返回状态和结果回调函数
	 * @param payState 支付状态
	 * @param result 结果信息
	 */
	public void result(PayState payState, String result);
}
