package m.java.util;

/**
 * Byte array helpers that the J2ME class library lacks.
 */
public class ByteArrayUtility {

	/**
	 * Copies length bytes starting at start into a new array; a range outside the source throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] getPartialByteArray(byte[] source, int start, int length) {
		// A negative length throws NegativeArraySizeException before any copying.
		byte[] partial = new byte[length];
		System.arraycopy(source, start, partial, 0, length);
		return partial;
	}
}
