/*
 * Builds, without starting it, the intent for the bank-card scanning activity. The intent asks for
 * a rectified image and sets layout extras by card orientation. ScanBankCardResultUtils reads the
 * activity's result.
 */
package com.sensetime.sample.liveness.tool;

import android.content.Context;
import android.content.Intent;

import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.sample.common.motion.liveness.R;

public class ScanBankCardUtils {
	private static int scanRectOffset = 0;//扫描区域偏移
	
	/**
	 * 拍摄横板银行卡类型.
	 */
	public enum BankCard {
		Horizontal, Vertical
	}
	/**
	 * 启动扫描
	 */
	public static Intent scanBankCard(Context context, BankCard card) {
		// Reset on every call, so horizontal scans always send an offset of 0.
		scanRectOffset = 0;
		Intent intent = new Intent(context, BankCardActivity.class);
		intent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);

		// 输出矫正后银行卡图片
		intent.putExtra("com.sensetime.card.rectifiedImage", true);
		
		if (BankCard.Horizontal.equals(card)) {//横向
			intent.putExtra("com.sensetime.card.orientation", 1);//1是横向
			intent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);
		} else if (BankCard.Vertical.equals(card)) {
			intent.putExtra("com.sensetime.card.vertical", true);
		}
		intent.putExtra("com.sensetime.card.scanTips", "请将银行卡与扫描边缘对齐，并保持设备稳定");
		return intent;
	}
	
	
}
