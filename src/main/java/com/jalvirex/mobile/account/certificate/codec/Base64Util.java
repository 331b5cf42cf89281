/*
 * Converts bytes to Base64 text and back via Bouncy Castle, using the platform default charset
 * between bytes and strings.
 */
package com.jalvirex.mobile.account.certificate.codec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64转换
 */
public class Base64Util
{
	public static String encode(byte[] data) {
		return new String(Base64.encode(data)).toString();
	}

	public static byte[] decode(String data) {
		return Base64.decode(data.getBytes());
	}
}
