/*
 * Turns a bank-card scan activity's result into a JSON object, or shows a toast and returns null.
 * Result code 1 reads the parcelable BankCard and the rectified image bytes from the intent
 * extras. It then groups the card number into blocks of four, Base64-encodes the image and stores
 * these with the bank fields. requestCode is never read.
 */
package com.sensetime.sample.liveness.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sensetime.bankcard.BankCard;
import com.sensetime.utils.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBankCardResultUtils {
	/**
	 * 扫描银行卡
	 */
	public static JSONObject scanBankCard(Context context, int requestCode, int resultCode, Intent data) {
		JSONObject scanBankCardresult = null;
		switch (resultCode) {
		// Code 0, codes 2 to 9 and unknown codes leave the result null, so the method returns
		// null. Only code 1 builds JSON.
		case 0:// 用户取消
			Toast.makeText(context, "取消扫描", Toast.LENGTH_LONG).show();
			
			break;
		case 1:// 扫描成功
			BankCard scanResult = data.getParcelableExtra("com.sensetime.card.scanResult");
			byte[] rectifiedImage = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
			if (rectifiedImage != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(rectifiedImage, 0, rectifiedImage.length);

				Bitmap.Config config = bitmap.getConfig();
				if (config == null) {
					config = Bitmap.Config.ARGB_8888;
				}
				bitmap.copy(config, true);
			}
			if (scanResult == null) {
				Toast.makeText(context, "银行卡识别结果出现异常", Toast.LENGTH_LONG).show();
				return null;
			}
			StringBuffer mBankCard = new StringBuffer();
			// Worked example: a 19-digit number gives 19 % 4 = 3, so 19 / 4 + 1 = 5 blocks. Blocks
			// 0 to 3 take four digits each and the last takes substring(16, 19). Every block is
			// followed by a space, so the text ends with a trailing space. A 16-digit number gives
			// exactly 4 blocks.
			int nTmpNumber = (scanResult.getNumber().length()) % 4;
			int nBankNumber;
			if (nTmpNumber == 0)
				nBankNumber = scanResult.getNumber().length() / 4;
			else
				nBankNumber = scanResult.getNumber().length() / 4 + 1;
			for (int i = 0; i < nBankNumber; i++) {
				if (i == nBankNumber - 1)
					mBankCard.append(scanResult.getNumber().substring(i * 4, scanResult.getNumber().length()));
				else
					mBankCard.append(scanResult.getNumber().substring(i * 4, i * 4 + 4));
				mBankCard.append(" ");
			}
			// 将图片转化为Base64字符串
			String hexStringBankCard = bytesToHexString(rectifiedImage);
			// 将识别结果转化为json对象
			scanBankCardresult = new JSONObject();
			try {
				scanBankCardresult.put("CardNumber", mBankCard);
				scanBankCardresult.put("BankName", scanResult.getBankName());
				scanBankCardresult.put("BankIdentificationNumber", scanResult.getBankIdentificationNumber());
				scanBankCardresult.put("CardName", scanResult.getCardName());
				scanBankCardresult.put("CardType", scanResult.getCardType());
				scanBankCardresult.put("hexStringBankCard", hexStringBankCard);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case 2:// 相机授权失败
			Toast.makeText(context, "相机授权失败，请在设置中打开相机权限", Toast.LENGTH_LONG).show();
			break;
		case 3:// API账户验证错误，请检查网络以及您的API_ID和API_SECRET
			Toast.makeText(context, "API账户验证错误，请检查网络以及您的API_ID和API_SECRET", Toast.LENGTH_LONG).show();
			break;
		case 4:// 绑定包名错误
			Toast.makeText(context, "绑定包名错误", Toast.LENGTH_LONG).show();
			break;
		case 5:// 授权文件过期
			Toast.makeText(context, "授权文件过期", Toast.LENGTH_LONG).show();
			break;
		case 6: // 授权文件不合法
			Toast.makeText(context, "授权文件不合法", Toast.LENGTH_LONG).show();
			break;
		case 7: // 授权文件不存在
			Toast.makeText(context, "授权文件不存在", Toast.LENGTH_LONG).show();
			break;
		case 8: // 模型文件不存在
			Toast.makeText(context, "模型文件不存在", Toast.LENGTH_LONG).show();
			break;
		case 9: // 模型文件错误，请检查模型是否匹配或超过有效期
			Toast.makeText(context, "模型文件错误，请检查模型是否匹配或超过有效期", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		return scanBankCardresult;
	}
	/**
	 * Despite the name, it returns Base64Utils' encoding of the bytes, not hex.
	 */
	public static String bytesToHexString(byte[] src) 
	{   
	    return  Base64Utils.encode(src);
	}
}
