/*
 * Converts between byte arrays and hex text, two characters per byte in either direction.
 */
package com.rennemex.security.util;

/****
 * 字节数组与十六进制字符串互转
 *********/
public abstract class TypeConvert {

	/**
	 * 每个字节两位大写十六进制，例如 {0x0A, (byte) 0xFF} 得到 "0AFF"。
	 */
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF maps negative bytes to 0–255, e.g. (byte) 0xFF gives "ff", not
			// "ffffffff".
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Values below 16 give one digit, so a leading zero keeps each byte at two characters,
			// e.g. 0x0A gives "0a".
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 大小写均可，例如 "0aff" 得到 {0x0A, (byte) 0xFF}；长度为奇数或含非十六进制字符时抛出 IllegalArgumentException。
	 */
	public static byte[] hexStringToBytes(String hex) {
		// An empty string passes and yields an empty array.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for any non-hex character.
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}
