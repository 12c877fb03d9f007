package org.obtebex.mobile.util;

/**
 * Base64 encoding and decoding of byte arrays.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		// Returns the encoded ASCII bytes rather than a String: four output bytes for every three
		// input bytes, padded with '='.
		return org.bouncycastle.util.encoders.Base64.encode(data);
	}

	/**
	 * Whitespace in the input is skipped; malformed input throws a runtime exception.
	 */
	public static byte[] decode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
