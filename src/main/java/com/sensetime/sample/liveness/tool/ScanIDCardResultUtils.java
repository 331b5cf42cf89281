/*
 * Converts an ID-card scan activity's result into a JSON object holding the fields of whichever
 * side was scanned, or shows a toast and returns null. Result code 1 reads the IDCard parcelable
 * and stores the rectified image in the front or back slot by side. It then builds either a front
 * object (name, sex, nation, date, address, ID number, image) or a back object (authority,
 * validity, image). requestCode is never read.
 */
package com.sensetime.sample.liveness.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sensetime.idcard.IDCard;
import com.sensetime.utils.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanIDCardResultUtils {
	/**
	 * 扫描身份证
	 */
	public static JSONObject scanIDCard(Context context, int requestCode,  int resultCode, Intent data) {
		JSONObject scanIDCardresultFont = null;
		JSONObject scanIDCardresultBack = null;

		switch (resultCode) {
		case 0:// 用户取消
			Toast.makeText(context, "取消扫描", Toast.LENGTH_SHORT).show();
			break;
		case 1:// 扫描成功
			IDCard scanResult = null;
			byte[] rectifiedImage_font = null;// 正面图片
			byte[] rectifiedImage_back = null;// 背面图片
			// Any exception here is swallowed. A null data intent, or a null scanResult whose
			// getSide() throws, leaves scanResult null, which leads to the toast and the null
			// return below.
			try {
				scanResult = data.getParcelableExtra("com.sensetime.card.scanResult");//解析身份证扫描结果
				if(scanResult.getSide() == IDCard.Side.FRONT){
					rectifiedImage_font = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");//获取矫正后图片
				}else if (scanResult.getSide() == IDCard.Side.BACK) {
					rectifiedImage_back = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");//获取矫正后图片
				}
			} catch (Exception e) {
			}
			if (rectifiedImage_font != null) {
				BitmapFactory.decodeByteArray(rectifiedImage_font, 0, rectifiedImage_font.length);
			}
			if (rectifiedImage_back != null) {
				BitmapFactory.decodeByteArray(rectifiedImage_back, 0, rectifiedImage_back.length);
			}

			// A success code without a parsed IDCard is reported like a failed scan.
			if (scanResult == null) {
				Toast.makeText(context, "身份证识别结果出现异常", Toast.LENGTH_SHORT).show();
				return null;
			}else {
				// 区分正反面
				if(scanResult.getSide() == IDCard.Side.FRONT){
					// 将图片转化为Base64字符串
					String hexStringIDFont = bytesToHexString(rectifiedImage_font);
					// 将识别结果转化为json对象
					scanIDCardresultFont = new JSONObject();
					// On a JSONException the partly filled front object is still returned.
					try {
						scanIDCardresultFont.put("StrName", scanResult.getStrName());
						scanIDCardresultFont.put("StrSex", scanResult.getStrSex());
						scanIDCardresultFont.put("StrNation", scanResult.getStrNation());
						scanIDCardresultFont.put("StrDate", scanResult.getStrDate());
						scanIDCardresultFont.put("StrAddress", scanResult.getStrAddress());
						scanIDCardresultFont.put("StrID", scanResult.getStrID());
						scanIDCardresultFont.put("hexStringIDFont", hexStringIDFont);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else if(scanResult.getSide() == IDCard.Side.BACK){
				
				// 将图片转化为Base64字符串
				String hexStringIDBack = bytesToHexString(rectifiedImage_back);
				// 将识别结果转化为json对象
				scanIDCardresultBack = new JSONObject();
				// Same as the front side: a JSONException still returns whatever fields were put.
				try {
					scanIDCardresultBack.put("StrAuthority", scanResult.getStrAuthority());
					scanIDCardresultBack.put("StrValidity", scanResult.getStrValidity());
					scanIDCardresultBack.put("hexStringIDBack", hexStringIDBack);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}
			break;
		case 2:// 相机授权失败
			Toast.makeText(context, "相机授权失败，请在设置中打开相机权限", Toast.LENGTH_SHORT)
					.show();
			break;
		case 3:// API账户验证错误，请检查网络以及您的API_ID和API_SECRET
			Toast.makeText(context, "API账户验证错误，请检查网络以及您的API_ID和API_SECRET",
					Toast.LENGTH_SHORT).show();
			break;
		case 4:// 绑定包名错误
			Toast.makeText(context, "绑定包名错误", Toast.LENGTH_SHORT).show();
			break;
		case 5:// 授权文件过期
			Toast.makeText(context, "授权文件过期", Toast.LENGTH_SHORT)
					.show();
			break;
		case 6: // 授权文件不合法
			Toast.makeText(context, "授权文件不合法", Toast.LENGTH_SHORT)
					.show();
			break;
		case 7: // 授权文件不存在
			Toast.makeText(context, "授权文件不存在", Toast.LENGTH_SHORT)
					.show();
			break;
		case 8: // 模型文件不存在
			Toast.makeText(context, "模型文件不存在", Toast.LENGTH_SHORT)
					.show();
			break;
		case 9: // 模型文件错误，请检查模型是否匹配或超过有效期
			Toast.makeText(context, "模型文件错误，请检查模型是否匹配或超过有效期",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// At most one object is built per call. A side that is neither FRONT nor BACK, and every
		// non-success code, reach here with both objects null and return null.
		if(scanIDCardresultFont != null){
			return scanIDCardresultFont;
		}else {
			return scanIDCardresultBack;
		}
		
	}
	
	/**
	 * Despite the name, it returns Base64Utils' encoding of the bytes, not hex.
	 */
	public static String bytesToHexString(byte[] src) 
	{   
	    return  Base64Utils.encode(src);
	}

}
