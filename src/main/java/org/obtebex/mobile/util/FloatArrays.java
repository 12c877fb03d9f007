package org.obtebex.mobile.util;

/**
 * Helpers for float arrays.
 */
public class FloatArrays {

	/**
	 * The sum is computed in floats and truncated to an int at the end.
	 */
	public static int sum(float[] values) {
		float sum = 0f;
		for (int i = 0; i < values.length; i++) {
			// Summing in floats loses precision on large totals before the final cast.
			sum += values[i];
		}
		// The cast truncates toward zero: 2.9f gives 2, -2.9f gives -2, and an empty array gives
		// 0.
		return (int) sum;
	}
}
