package org.obtebex.mobile.util;

/**
 * Text forms of byte arrays for logging.
 */
public class ByteArrays {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * The signed values separated by commas, for example "1,-2,3"; null gives "null".
	 */
	public static String toCSV(byte[] data) {
		if (data == null) {
			return "null";
		}
		// Four chars per byte is only a starting size; "-128," needs five, and the buffer grows to
		// fit.
		StringBuffer buffer = new StringBuffer(data.length * 4);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				buffer.append(',');
			}
			buffer.append(data[i]);
		}
		return buffer.toString();
	}

	/**
	 * Two upper-case hex digits per byte, for example "0AFF"; with showBytes each pair is followed
	 * by the signed byte value in brackets and pairs are separated by a space: "0A(10) FF(-1)".
	 */
	public static String toHexString(byte[] data, boolean showBytes) {
		if (data == null) {
			return "null";
		}
		// Nine chars is the widest entry, "80(-128) ": two hex digits, six for the brackets and
		// one space.
		StringBuffer buffer = new StringBuffer(data.length * (showBytes ? 9 : 2));
		for (int i = 0; i < data.length; i++) {
			if (showBytes && i > 0) {
				buffer.append(' ');
			}
			// The shift sign-extends a negative byte, and the mask keeps only the high nibble, so
			// (byte) -1 gives 'F' here.
			buffer.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
			buffer.append(HEX_DIGITS[data[i] & 0x0F]);
			if (showBytes) {
				buffer.append('(').append(data[i]).append(')');
			}
		}
		return buffer.toString();
	}
}
