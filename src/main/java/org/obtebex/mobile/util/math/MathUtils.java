package org.obtebex.mobile.util.math;

/**
 * Arithmetic helpers.
 */
public class MathUtils {

	/**
	 * Divides in double precision, so 50 / 100d gives 0.5 instead of the integer 0.
	 */
	public static double doubleDivision(int dividend, double divisor) {
		// The int is widened to double, so a zero divisor gives Infinity or NaN, not an
		// ArithmeticException.
		return dividend / divisor;
	}
}
