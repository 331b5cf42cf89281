/*
 * Builds the intent for the ID-card scanning activity for the requested side. Both sides get
 * landscape orientation, rectified-image output and a zero scan-rect offset. The front also sets
 * the face flag and its own recognize mode and tip.
 */
package com.sensetime.sample.liveness.tool;

import android.content.Context;
import android.content.Intent;

import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.sensetime.sample.common.motion.liveness.R;

public class ScanIDCardUtils {
	private static int scanRectOffset = 0;// 扫描区域偏移

	/**
	 * 身份证正反面
	 */
	public enum ID {
		FONT, BACK
	}

	/**
	 * 上传身份证
	 */
	public static Intent uploadID(Context context, ID id) {
		// Reset on every call, so the offset extra is always 0.
		scanRectOffset = 0;
		Intent intent = new Intent(context, IDCardActivity.class);
		intent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
		// A null id skips both branches, so recognizeMode and scanTips stay unset while the common
		// extras are still added.
		if (ID.FONT.equals(id)) {

			intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
			intent.putExtra("com.sensetime.idcard.face", true);
			intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面放入扫描框内");
		} else if (ID.BACK.equals(id)) {
			intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
			intent.putExtra("com.sensetime.card.scanTips", "请将身份证反面放入扫描框内");
		}
		intent.putExtra("com.sensetime.card.orientation", 1);// 1是横向
		// 输出矫正后图片
		intent.putExtra("com.sensetime.card.rectifiedImage", true);
		intent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);
		return intent;
	}
}
