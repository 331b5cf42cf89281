/*
 * Maps an order's status and delay field to the list of row-button IDs shown to a seller or a
 * buyer; OrderInfo is filled through setters before valid reads it.
 */
package com.rennemex.dianshua.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 定义列表操作
 * 
 */
public class OrderOptionEngine {
	UserRole role;
	public static  enum UserRole { //用户角色,SELLER代表商家，BUYER代表买家
		SELLER,BUYER
	};
	public OrderOptionEngine(UserRole role){
		this.role = role;
	}
	
	/**                      
	 * 返回每行的按钮
	 * @return 返回按钮的ID列表（延时/交易查询/弃单/立即支付），空列表表示不显示                                          
	 */
	public List<Integer> valid( OrderInfo info) //根据订单的状态，显示不同的行按钮
	{
		List<Integer> rows = new ArrayList<Integer>();
		// Only status "0" yields buttons: a seller gets [2,1,5] when delayTime is null or empty
		// and only [1] otherwise, a buyer gets [0,1], and any other status gives an empty list.
		if( role == UserRole.SELLER ){ //商家
			if( "0".equals(info.orderstatus) ){ //待付款, 0-未付款， 1， 已付款，  2-部分退款， 9：全额退款,3，代付款执行中， 5 交易成功
				if( TextUtils.isEmpty(info.delayTime)){
					rows.add(2);//延时
				}
				rows.add(1);//交易查询
				if( TextUtils.isEmpty(info.delayTime)){
					rows.add(5);//弃单
				}
			}
		} else{ //买家
			if( "0".equals(info.orderstatus) ){ //待付款, 0-未付款， 1， 已付款，  2-部分退款， 9：全额退款,3，代付款执行中， 5 交易成功
				rows.add(0);//立即支付
				rows.add(1);//交易查询
			}
		}
		return rows;
	}
	/**
	 * 封装订单信息
	 *
	 */
	public static class OrderInfo{
		
		/**
		 * The fields are package-private so valid reads them directly; only orderId has a getter.
		 */
		String orderId,orderCode,orderstatus,delayTime;

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setOrderCode(String orderCode) {
			this.orderCode = orderCode;
		}

		public void setOrderstatus(String orderstatus) {
			this.orderstatus = orderstatus;
		}

		public void setDelayTime(String delayTime) {
			this.delayTime = delayTime;
		}
	}
}
