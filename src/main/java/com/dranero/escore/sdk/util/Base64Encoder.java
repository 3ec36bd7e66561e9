/*
 * Encodes bytes as Base64 text using the standard alphabet and = padding, and adds a space after
 * every 60 output characters.
 */
package com.dranero.escore.sdk.util;

public class Base64Encoder {
	public Base64Encoder() {
	}

	private static final char BASE64_ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Each full 3-byte group becomes 4 characters; for example, bytes 77, 97, 110 give TWFu. Null
	 * input throws. Empty input returns an empty string, because the loop bound is negative and
	 * neither tail case matches.
	 */
	public static String encode(byte src[]) {
		// number of 4-char groups after which a space is inserted
		int limit = 15;
		int srclen = src.length;
		StringBuffer text = new StringBuffer(srclen * 3 / 2);
		int i = 0;
		int currentLen = 0;
		int d;
		for (d = i + srclen - 3; i <= d; ) {
			int a = src[i++] & 0xff;
			int b = src[i++] & 0xff;
			int c = src[i++] & 0xff;
			text.append(BASE64_ALPHABET[a >> 2 & 0x3f]);
			text.append(BASE64_ALPHABET[a << 4 & 0x30 | b >> 4 & 0xf]);
			text.append(BASE64_ALPHABET[b << 2 & 0x3c | c >> 6 & 3]);
			text.append(BASE64_ALPHABET[c & 0x3f]);
			// currentLen counts groups since the last space and is tested before it is
			// incremented, so the 15th group triggers the space. An input of exactly 45 bytes
			// therefore ends with a trailing space.
			if (currentLen++ >= limit - 1) {
				currentLen = 0;
				text.append(" ");
			}
		}

		// One leftover byte gives two characters plus ==; for byte 77 that is TQ==. Two leftover
		// bytes give three characters plus =.
		if (i == srclen - 1) {
			int a = src[i++] & 0xff;
			text.append(BASE64_ALPHABET[a >> 2 & 0x3f]);
			text.append(BASE64_ALPHABET[a << 4 & 0x30]);
			text.append("==");
		} else if (i == srclen - 2) {
			int a = src[i++] & 0xff;
			int b = src[i++] & 0xff;
			text.append(BASE64_ALPHABET[a >> 2 & 0x3f]);
			text.append(BASE64_ALPHABET[a << 4 & 0x30 | b >> 4 & 0xf]);
			text.append(BASE64_ALPHABET[b << 2 & 0x3c]);
			text.append("=");
		}
		return text.toString();
	}
}
