/*
 * Encrypts and decrypts sensitive strings with CBCUtil, reading the hex key again on each call, so
 * a key set after class loading still takes effect.
 */
package com.rennemex.security;

import com.rennemex.security.util.CBCUtil;
import com.rennemex.security.util.TypeConvert;

/****
 * 敏感数据加解密（CBCUtil），密钥为十六进制，取自 Java 系统属性 "rennemex.security.key"，
 * 与服务端共用同一设置。未设置密钥时抛出 IllegalStateException。
 *********/
public final class JFSecurity {

	public static final String KEY_PROPERTY = "rennemex.security.key";

	private JFSecurity() {
	}

	/**
	 * 按 encoding 取原文字节后加密，返回大写十六进制密文。
	 */
	public static String jfEncryption(String src, String encoding) throws Exception {
		return CBCUtil.encrypt(src.getBytes(encoding), key());
	}

	/**
	 * 解密十六进制密文，返回原文字节，由调用方按加密时的编码还原字符串。
	 */
	public static byte[] jfDescryption(String cipherHex) {
		return CBCUtil.decrypt(cipherHex, key());
	}

	private static byte[] key() {
		// Surrounding whitespace is trimmed, so a value of only spaces counts as unset and throws.
		String key = System.getProperty(KEY_PROPERTY, "").trim();
		if (key.length() == 0) {
			throw new IllegalStateException(KEY_PROPERTY + " is not set");
		}
		// An odd-length or non-hex key throws IllegalArgumentException from hexStringToBytes.
		return TypeConvert.hexStringToBytes(key);
	}
}
