/*
 * Passes strings through JFSecurity's jfEncryption and jfDescryption using the GBK charset; null
 * or empty input, or any exception thrown by the library, yields an empty string instead of null.
 */
package com.rennemex.dianshua.utils;

import com.rennemex.security.JFSecurity;

public class SensitiveDataUtil {
	
	/**
	 * Charset name handed to jfEncryption and used to decode the bytes that jfDescryption returns,
	 * so both directions must keep the same value.
	 */
	private static String Encoding = "gbk";

	/**
	 * 加密字符串
	 * @param srcString
	 * @return
     */
	public static String EncrypString(String srcString) {
		String tmp = "";

		if (srcString != null && !"".equals(srcString)) {
			try{
                tmp = JFSecurity.jfEncryption(srcString,Encoding);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}


		return tmp;
	}
	/**
	 * 解密字符串
	 * @param srcString
	 * @return
     */
	public static String DescrypString(String srcString) {
		String descryString = "";

		if (srcString != null && !"".equals(srcString)) {
			try {
                descryString = new String(JFSecurity.jfDescryption(srcString),Encoding);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return descryString;
	}

}
