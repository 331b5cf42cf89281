/*
 * Converts amounts between a cent-based digit string, a display form like ￥1,043.00 and a 12-digit
 * zero-padded form. decodeFormat inserts a decimal point two digits from the right and hands off
 * to EncodeFormat, which strips symbols and leading zeros and groups thousands; encodeToPost goes
 * the other way through a double.
 */
package com.rennemex.dianshua.utils;

import java.text.DecimalFormat;

/**
 * 银行格式到能显示的格式，0000000 转换成 0,000.00
 */
public class MoneyEncoder {
	
    public MoneyEncoder() {
        
    }
/**
 * 以分为单位的金额串转换成显示格式，如 104300 ==> ￥1,043.00
 * @param money
 * @return ￥1,043.00
 */
    
    public static String decodeFormat(String money){
    	// Null or empty becomes "0.00", rendered as "￥0.00"; one or two digits become fractions,
    	// e.g. "5" gives "0.05"; longer strings split before the last two digits, e.g. "104300"
    	// gives "1043.00".
    	String decodemoney = "";
        if(money == null || "".equals(money)){
        	money = "0.00";
        }else if(money.length() == 0){
            money = "0.00";
        }else if(money.length() == 1){
            money = "0.0"+money;
        }else if(money.length() == 2){
            money = "0."+money;
        }else{
        	decodemoney = money.substring(0, money.length()-2);
        	decodemoney += ".";
        	decodemoney += money.substring(money.length()-2, money.length());
        	money = decodemoney;
        }
        return EncodeFormat(money);
    }
	/**
	 * Strips ￥, 元 and commas, scales to cents and left-pads to twelve digits, e.g. "1,002.55元"
	 * gives 100255.0, formatted "100255.00", cut to "100255", padded "000000100255".
	 */
	public static String encodeToPost(String moneystr){
		try {
			try {
				//001,002.55元  000.00
				moneystr = moneystr.replace("￥", "");
				moneystr = moneystr.replace("元", "");
				moneystr = moneystr.replace(",", "");
				moneystr = moneystr.trim();
				Double moneyD = Double.valueOf(moneystr);
				moneyD = moneyD * 100;
	  
				java.text.DecimalFormat df = new java.text.DecimalFormat("#.00"); 
				moneystr = df.format(moneyD);
				
				moneystr = moneystr.substring(0, moneystr.length()-3);
				String authentic ="";
				if(moneystr.length()<12)
				{
					for(int m = moneystr.length(); m < 12; m ++)
					{
						authentic = authentic + "0";
						
					}
					
					moneystr = authentic + moneystr;
					
				}
				}
			catch (Exception e) {
				
				// On a parse failure the trace is printed and the method returns the partly
				// cleaned string, or null for null input.
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return moneystr;
	}
	
	/**
	 * Input already starting with ￥ is returned untouched; otherwise every ￥ and comma is removed
	 * first.
	 */
	public static String EncodeFormat(String moneystr){
		if(moneystr.startsWith("￥"))
			return moneystr;
		int index = moneystr.indexOf("￥");
		while(index != -1){
			moneystr = moneystr.substring(0, index)+moneystr.substring(index+1, moneystr.length());
			index = moneystr.indexOf("￥");
        }
		index = moneystr.indexOf(",");
		while(index != -1){
			moneystr = moneystr.substring(0,index)+moneystr.substring(index+1,moneystr.length() );
			index = moneystr.indexOf(",");
			
        }
		
		
		String result = "";
		int index0 = moneystr.indexOf("0");
		
		if(moneystr.indexOf(".")!=-1)
		{
			int index01 = moneystr.indexOf(".");
			if(index01 ==moneystr.length()-1){
            	moneystr=moneystr.replace("."	, "");
            	moneystr=moneystr.trim();
		}
}
		
		
		/*去掉前导0*/
		if (moneystr.indexOf(".") != -1) {
			// Leading zeros are stripped until the first zero sits just before the dot, e.g.
			// "001.50" becomes "1.50" while "0.05" stays as it is.
			if (moneystr.indexOf(".") != index0 + 1) {
				while (index0 == 0) {
					moneystr = moneystr.substring(1, moneystr.length());
					index0 = moneystr.indexOf("0");
					if (moneystr.indexOf(".") == index0 + 1) {
						break;
					}
				}
			}
		} else {
			// At least one character remains, so "000" becomes "0" and "00120" becomes "120".
			while (index0 == 0 && moneystr.length() > 1) {
				moneystr = moneystr.substring(1, moneystr.length());
				index0 = moneystr.indexOf("0");
			}
		}
		
		if (moneystr.indexOf(".") == -1) {
			int digit = 0;
			int folds = 0;
			int startIndex = 0;
			int endIndex = 0;
			// digit is the length of the short first group and folds the count of full 3-digit
			// groups, e.g. "1234567" gives 1 and 2, building "￥1,234,567.00"; "123456" gives 0 and
			// 2, so no comma precedes the first group.
			digit = moneystr.length() % 3;
			folds = moneystr.length() / 3;
			result = "￥" + moneystr.substring(0, digit);
			endIndex = digit;
			for (int i = 0; i < folds; i++) {
				if (digit != 0) {
					result += ",";
				} else if (i != 0) {
					result += ",";
				}
				startIndex = endIndex;
				endIndex = endIndex + 3;
				result += moneystr.substring(startIndex, endIndex);
			}
			result += ".00";
		} else {
			int digit = 0;
			int folds = 0;
			int startIndex = 0;
			int endIndex = 0;
			// The same grouping runs over the integer part: "1043.00" yields "￥1,043.00", and a
			// single decimal such as "5.5" gets a trailing 0.
			int dotIndex = moneystr.indexOf(".");
			digit = dotIndex % 3;
			folds = dotIndex / 3;
			result = "￥" + moneystr.substring(0, digit);
			endIndex = digit;
			for (int i = 0; i < folds; i++) {
				if (digit != 0) {
					result += ",";
				} else if (i != 0) {
					result += ",";
				}
				startIndex = endIndex;
				endIndex = endIndex + 3;
				result += moneystr.substring(startIndex, endIndex);
			}
			result += moneystr.substring(dotIndex, moneystr.length());
			if (result.indexOf(".") == result.length() - 2) {
				result += "0";
			}
		}
		// Empty input arrives here as "￥.00", since no digits precede the suffix.
		if(result.equals("￥.00"))
			result="￥0.00";
		return result;
		
	}
	public static String encodeToIcc(String moneystr) {
		if(moneystr == null)
			return "";
		// Null gives ""; otherwise ￥ and commas are removed, then a dot, e.g. "￥1,043.00" becomes
		// "104300".
		int index = moneystr.indexOf("￥");
		while (index != -1) {
			moneystr = moneystr.substring(0, index)
					+ moneystr.substring(index + 1, moneystr.length());
			index = moneystr.indexOf("￥");
		}
		index = moneystr.indexOf(",");
		while (index != -1) {
			moneystr = moneystr.substring(0, index)
					+ moneystr.substring(index + 1, moneystr.length());
			index = moneystr.indexOf(",");
		}
		index = moneystr.indexOf(".");
		while (index != -1) {
			moneystr = moneystr.substring(0, index)
					+ moneystr.substring(index + 1, moneystr.length());
			index = moneystr.indexOf(",");
		}
		String authentic ="";
		if(moneystr.length()<12)
		{
			for(int m = moneystr.length(); m < 12; m ++)
			{
				authentic = authentic + "0";
				
			}
			
		}
		String padded = authentic + moneystr;
		
		return moneystr;
	}
	public static String getPrice_RMB(double  price)
	{
		// Uses Double's own text, e.g. 12.5 gives "￥12.5" with no fixed decimals.
		return String.format("￥%s", price);
		
	}

	public static String getRMBStyle(double money) {
		String str = "";//设置货币符号 ￥  
		DecimalFormat df = new DecimalFormat("#,##0.00");//设置保留位数
		// Groups thousands with two decimals after a yen sign and a space, e.g. 1043 gives "¥
		// 1,043.00".
		str = "\u00A5"+" " + df.format(money);
		return str;
	}
	
	public static String getRMBStyle2(double money) {
		String str = "";
		DecimalFormat df = new DecimalFormat("#,##0.00");//设置保留位数
		str = df.format(money);
		return str;
	}
	
	public static double[] getModifyPriceArea(double sugprice){
		
		double rang = 0.2;
		double[] pricerang = new double[2];
		pricerang[0] = 0;
		pricerang[1] = 0;
		// The window is ±20% of sugprice, clamped to [0.01, 9999999], e.g. 100 gives [80, 120] and
		// 0.01 gives a lower bound of 0.01.
		pricerang[0] = sugprice - rang * sugprice;
		if(pricerang[0] < 0.01)
			pricerang[0] = 0.01;
		pricerang[1] = sugprice + rang * sugprice;
		if(pricerang[1] > 9999999)
			pricerang[1] = 9999999;
		 
		return pricerang;
	}
	
}
