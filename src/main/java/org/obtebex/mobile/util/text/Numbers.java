package org.obtebex.mobile.util.text;

/**
 * Numeric conversions.
 */
public class Numbers {

	/**
	 * Rounds up to the next whole number, so 10.2f gives 11.
	 */
	public static int ceiling(float value) {
		// Negative values round toward zero, so -10.2f gives -10. Values beyond the int range are
		// clamped by the cast to Integer.MIN_VALUE or MAX_VALUE.
		return (int) Math.ceil(value);
	}

	/**
	 * The byte read as 0-255, so (byte) -1 gives 255.
	 */
	public static int getUnsignedByteValue(byte value) {
		return value & 0xFF;
	}

	/**
	 * The int read as 0-4294967295, so -1 gives 4294967295.
	 */
	public static long getUnsignedIntValue(int value) {
		// The mask must be a long: with an int mask the result would be sign-extended back to -1.
		return value & 0xFFFFFFFFL;
	}

	/**
	 * Narrows a long to an int, throwing ArithmeticException when the value does not fit.
	 */
	public static int safeIntValueOf(long value) {
		// The range check has to run before the cast, because the cast keeps only the low 32 bits:
		// 4294967297 would silently become 1.
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			throw new ArithmeticException("The value " + value + " does not fit in an int");
		}
		return (int) value;
	}
}
