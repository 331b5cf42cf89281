/*
 * Applies a byte-wise chaining XOR cipher. Encryption folds every key byte into one mask byte and
 * chains each output byte into the next, returning hex. Decryption undoes this by walking the
 * decoded bytes from the end.
 */
package com.rennemex.security.util;

/****
 *CBC加解密运算
 *********/
public abstract class CBCUtil {

	/*****
	 * CBC加密方法。
	 * 
	 * 参数cSrc是待加密原文，类型是byte数组，会被原地改写，
	 * 参数secretKey是加密密钥，
	 * 返回值是加密后的密文，类型是String(十六进制表示)，字符集编码都为US-ASCII。
	 ***************/
	public static String encrypt(byte[] cSrc, byte[] secretKey) {
		// Only the XOR of all key bytes matters, so keys {0x12,0x34} and {0x26} give the same mask
		// 0x26, and an empty key gives mask 0.
		byte mLrc = 0;
		for (int i = 0; i < secretKey.length; i++) {
			mLrc = (byte) (mLrc ^ secretKey[i]);
		}
		byte[] bytemLrc = new byte[2];
		bytemLrc[1] = mLrc;
		// 用于之后的迭代计算
		byte _IV_ = 0;
		for (int i = 0; i < cSrc.length; i++) {
			// With mask 0x26, plain {0x01,0x02} becomes 0x00^0x01^0x26=0x27 and then
			// 0x27^0x02^0x26=0x03; the caller's array now holds this ciphertext.
			cSrc[i] = (byte) (_IV_ ^ cSrc[i] ^ bytemLrc[1]);
			_IV_ = cSrc[i];
		}
		return TypeConvert.bytes2HexString(cSrc);

	}

	/**
	 * 
	 * 参数text是待解密密文，类型是String(十六进制表示)，字符集编码都为US-ASCII，
	 * 参数secretKey是加密密钥，
	 * 返回值是解密后的原文，类型是byte[]。
	 * 
	 * @param text
	 * @param secretKey
	 * @return
	 */
	public static byte[] decrypt(String text, byte[] secretKey) {

		byte[] cSeq = TypeConvert.hexStringToBytes(text);
		for (int i = 0; i < secretKey.length; i++) {
			cSeq[cSeq.length - 1] = (byte) (cSeq[cSeq.length - 1] ^ secretKey[i]);
		}
		byte _IV_ = cSeq[cSeq.length - 1];
		// Going backward, each step recovers plain[i+1] = c[i+1]^mask^c[i]. With {0x27,0x03} the
		// last byte becomes 0x25, then 0x25^0x27=0x02, and the first byte becomes 0x27^0x26=0x01.
		for (int i = cSeq.length - 2; i > -1; i--) {
			cSeq[i + 1] = (byte) (_IV_ ^ cSeq[i]);
			for (int j = 0; j < secretKey.length; j++) {
				cSeq[i] = (byte) (cSeq[i] ^ secretKey[j]);
			}
			_IV_ = cSeq[i];

		}
		return cSeq;

	}

	public static void main(String[] args) {
	}
}
