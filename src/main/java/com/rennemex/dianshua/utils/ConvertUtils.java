/*
 * Formats numeric money strings to exactly two decimal places.
 */
package com.rennemex.dianshua.utils;

import java.text.DecimalFormat;

public class ConvertUtils {

	/**
	 * 格式化金额，保留两位小数（0.00）；null 或空串原样返回
	 */
	public static String formatMoney(String strmoney)
	{
		if(strmoney == null || "".equals(strmoney))
			return strmoney ;
		 // Unparseable text throws NumberFormatException; e.g. "3.456" becomes "3.46" and "5"
		 // becomes "5.00".
		 double money = Double.parseDouble(strmoney);
		 DecimalFormat df = new DecimalFormat();  
		 String style="0.00";
		 df.applyPattern(style);// 将格式应用于格式化器   
		 return df.format(money );
	}
}
