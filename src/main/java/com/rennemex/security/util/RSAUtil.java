/*
 * Performs RSA with keys built from hex exponent and modulus strings, using PKCS#1 v1.5 padding in
 * ECB mode. Both public methods go through rsa. For encryption it picks the public key and the raw
 * text bytes, and for decryption it picks the private key and hex-decoded input; either way it
 * hex-encodes what the cipher returns. Any failure, from a malformed hex digit to oversized input,
 * is printed and yields an empty string instead of an exception.
 */
package com.rennemex.security.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

/******
 * RSA运算工具类
 ***********************************/
public abstract class RSAUtil {
	
	/**
	 * These key values are used only by main; the public methods take the exponent and modulus as
	 * arguments.
	 */
	private static final String exponent = "00010001";
	private static final String modulus_usr = "D9BB61E418730023EDD72DA6E37183468239E19D837390CC762D9BDE9C4BCA658F50973C1E036F2F645A35338128AAB407144E7806B4E8550031830CB5E3CE5F164D5050B0A1BC94CAAFBF3ED6037AF2BD417C2120814667EC2B011AF278152A83C1022DDE89A0B4B2DE2DF0B5C4D2E17F0B4D71AE6B7CFCA4465E2216C95129";
	private static final String KEY_ALGO_RSA = "RSA";
	private static final String CIPHER_ALGO_RSA = "RSA/ECB/PKCS1Padding";


	/**
	 * BigInteger with radix 16 reads both strings as positive magnitudes, so leading zeros are
	 * harmless; a non-hex character throws NumberFormatException, which ends up in the catch in
	 * rsa.
	 */
	private static PublicKey getPublicKey(String exponent, String modulus) throws Exception {
		BigInteger pubExp = new BigInteger(exponent, 16);
		BigInteger modu = new BigInteger(modulus, 16);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modu, pubExp);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGO_RSA);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}
	private static PrivateKey getPrivateKey(String exponent, String modulus) throws Exception {
		BigInteger privateExponent = new BigInteger(exponent, 16);
		BigInteger modu = new BigInteger(modulus, 16);
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modu, privateExponent);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGO_RSA);
		PrivateKey key = keyFactory.generatePrivate(keySpec);
		return key;
	}

	/*****
	 * 采用公钥加密
	 * 
	 * @param text
	 *            明文
	 * @param exponent
	 *            公钥指数（十六进制）
	 * @param modulus
	 *            模（十六进制）
	 * @return 十六进制密文，出错时为空串
	 */
	public static String EncryptByRSAPublicKey(String text, String exponent, String modulus) {
		return rsa(text, exponent, modulus, Cipher.ENCRYPT_MODE);
	}

	/****
	 * 采用私钥解密
	 * 
	 * @param text
	 *            密文
	 * @param exponent
	 *            私钥指数（十六进制）
	 * @param modulus
	 *            模（十六进制）
	 * @return 十六进制结果，出错时为空串
	 */
	public static String decrByRSAPrivateKey(String text, String exponent, String modulus) {
		return rsa(text, exponent, modulus, Cipher.DECRYPT_MODE);
	}

	private static String rsa(String text, String exponent, String modulus, int mode) {
		String encryptText = "";
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGO_RSA);
			// Encryption uses text.getBytes() in the platform default charset, so the same text
			// can give different bytes on devices with different defaults; decryption expects hex
			// as produced by toHexString.
			byte[] plainBytes = (Cipher.DECRYPT_MODE == mode) ? fromHexString(text) : text.getBytes();
			cipher.init(mode, ((Cipher.ENCRYPT_MODE == mode) ? getPublicKey(exponent, modulus) : getPrivateKey(exponent, modulus)));
			encryptText = toHexString(cipher.doFinal(plainBytes), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptText;
	}

	/**
	 * Reads two hex digits per byte, and an odd trailing digit is dropped, so "0a1" decodes to
	 * {0x0a}.
	 */
	private static byte[] fromHexString(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * Emits two lowercase digits per byte, each followed by hot as a separator, so {0x0a,0xff}
	 * with ":" gives "0a:ff:"; rsa passes an empty separator.
	 */
	private static String toHexString(byte[] b, String hot) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				result += "0";
			}
			result = result + hex + hot;
		}
		return result;
	}

	public static void main(String[] args) {
		// Times one encryption of a sample string with the class's own exponent and modulus,
		// printing the hex ciphertext and the elapsed milliseconds.
		long time = new Date().getTime();
		System.out.println(RSAUtil.EncryptByRSAPublicKey("我是一个大兵！", exponent, modulus_usr));
		System.out.println(new Date().getTime() - time);
		long time1 = new Date().getTime();
		System.out.println(new Date().getTime() - time1);
	}

}
