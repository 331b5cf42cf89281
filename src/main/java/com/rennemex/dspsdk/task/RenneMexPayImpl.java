/*
 * Declares the three entry points PaySdkTask offers: starting a collection payment and querying
 * transaction detail or paged records, each reporting through a PayCallback.
 */
package com.rennemex.dspsdk.task;

import android.app.Activity;

public interface RenneMexPayImpl 
{
	/** 发起收款*/
	public void getPayTask(Activity activity,String param, String activityClassName, PayCallback payCallback);

	/** 查询交易明细数据*/
	public void getTransFlowDetailTask(String authPayId,String authPvType,  PayCallback payCallback);

	/** 查询交易流水数据*/
	public void getTransFlowTask(String startDate,String endDate, String pageSize,String currentPage, PayCallback payCallback);
}
