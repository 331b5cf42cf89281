/*
 * Encodes bytes to Base64 characters with the standard alphabet, and decodes them back. It also
 * inflates zlib-compressed data delivered as Base64 text. The static block builds DECODE_TABLE,
 * which maps each ASCII letter, digit, '+' and '/' to its 6-bit value and every other byte value
 * to -1. Decoding skips characters that are not in the table, so spaces or line breaks in the
 * input are ignored.
 */
package com.rennemex.dspsdk.util;

import java.util.Arrays;
import java.util.zip.Inflater;

public class Base64Codec {
	private static byte[] DECODE_TABLE;
	private static char[] ALPHABET;

	static {
		ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
		DECODE_TABLE = new byte[256];
		for (int i = 0; i < 256; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 65; i <= 90; i++) {
			DECODE_TABLE[i] = (byte) (0 + (i - 65));
		}
		for (int i = 97; i <= 122; i++) {
			DECODE_TABLE[i] = (byte) (26 + (i - 97));
		}
		for (int i = 48; i <= 57; i++) {
			DECODE_TABLE[i] = (byte) (52 + (i - 48));
		}
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;
	}

	public static byte[] decode(char[] chars) throws Exception {
		return decodeChars(chars, true);
	}

	public static byte[] decodeChars(char[] chars, boolean strict) throws Exception {

		int length = chars.length;
		for (char ch : chars) {
			// Counts only the characters that carry data or padding; characters outside the table
			// are left out of the size estimate.
			if ((DECODE_TABLE[ch & 0xff] < 0) && (ch != '=')) {
				length--;
			}
		}

		// Every 4 characters give 3 bytes, rounded up, minus one byte per trailing '='. For "TWE="
		// the count is 4, giving 3 bytes, one pad and 2 bytes out.
		int len = (length + 3) / 4 * 3;
		int pad = 0;
		// Scans back from the end, counting at most two '=' and stopping at the first data
		// character. Characters outside the table are passed over.
		for (int i = chars.length - 1; (i >= 0) && (pad < 2); i--) {
			if (chars[i] == '=') {
				pad++;
			} else if (DECODE_TABLE[chars[i] & 0xff] >= 0) {
				break;
			}
		}
		len -= pad;

		byte[] out = new byte[len];

		int bits = 0;
		int word = 0;
		int pos = 0;
		for (char ch : chars) {
			int code = DECODE_TABLE[(ch & 0xff)];
			if (code >= 0) {
				bits += 6;
				// Six bits enter per character, and a byte is emitted once 8 are buffered. The
				// leftover bits stay in the low end of word for the next byte.
				word = word << 6 | code;
				if (bits >= 8) {
					bits -= 8;
					out[(pos++)] = (byte) (word >> bits & 0xFF);
				}
			}
		}
		// In strict mode, any mismatch between bytes written and the estimate, such as misplaced
		// padding, raises an exception. decode always uses strict mode.
		if ((strict) && (pos != out.length)) {
			throw new Exception("Miscalculated data length (wrote " + pos + " instead of " + out.length + ")");
		}
		return out;
	}

	public static char[] encode(byte[] buff) {

		// Each started group of 3 bytes yields 4 characters, so the output length is always a
		// multiple of 4.
		char[] chars = new char[(buff.length + 2) / 3 * 4];

		for (int i = 0, i2 = 0; i < buff.length; i2 += 4) {
			boolean quad = false;
			boolean trip = false;

			// Packs up to three bytes into 24 bits; trip and quad record whether the second and
			// third bytes exist. One byte, 0x4D, splits into 19, 16 and two pads, giving "TQ==".
			int bits = (buff[i] & 0xFF) << 8;
			if (++i < buff.length) {
				bits |= buff[i] & 0xFF;
				trip = true;
			}
			bits <<= 8;
			if (++i < buff.length) {
				bits |= buff[i] & 0xFF;
				quad = true;
			}

			// index 64 is the '=' padding character
			chars[(i2 + 3)] = ALPHABET[(quad ? bits & 0x3F : 64)];
			bits >>= 6;
			chars[(i2 + 2)] = ALPHABET[(trip ? bits & 0x3F : 64)];
			bits >>= 6;
			chars[(i2 + 1)] = ALPHABET[(bits & 0x3F)];
			bits >>= 6;
			chars[(i2 + 0)] = ALPHABET[bits & 0x3F];

			// i was already advanced twice inside the group; this third step moves it to the next
			// group of three.
			i++;
		}

		return chars;
	}

	public static class InflateDecoder {
		public static byte[] inflate(byte[] data) throws Exception {
			// The input bytes are read as Base64 text in the platform default charset. They are
			// then inflated in a single call into a 4096-byte buffer, so at most 4096 bytes are
			// returned.
			char[] base64 = new String(data).toCharArray();
			byte[] bytes = decode(base64);

			Inflater inflater = new Inflater();
			try {
				inflater.setInput(bytes, 0, bytes.length);
				byte[] dest = new byte[4096];
				int length = inflater.inflate(dest);
				return Arrays.copyOf(dest, length);
			} finally {
				// end releases the Inflater's native memory even when inflate throws.
				inflater.end();
			}
		}
	}
}
