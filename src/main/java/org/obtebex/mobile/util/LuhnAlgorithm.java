package org.obtebex.mobile.util;

/**
 * The Luhn (mod 10) check used to validate card numbers.
 */
public class LuhnAlgorithm {

	/**
	 * Spaces and dashes are ignored; any other non-digit, or fewer than two digits, makes the
	 * number invalid. Counting from the rightmost digit, every second digit is doubled (9 is
	 * subtracted when the result exceeds 9) and the number is valid when the total is a multiple
	 * of 10.
	 */
	public static boolean isValid(String number) {
		if (number == null) {
			return false;
		}
		int sum = 0;
		int digits = 0;
		for (int i = number.length() - 1; i >= 0; i--) {
			char c = number.charAt(i);
			if (c == ' ' || c == '-') {
				continue;
			}
			if (c < '0' || c > '9') {
				return false;
			}
			int digit = c - '0';
			// The digits counter skips spaces and dashes, so doubling follows digit positions, not
			// char positions. For "18": 8 stays 8, 1 doubles to 2, the sum is 10, so the number is
			// valid.
			if (digits % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			digits++;
		}
		return digits > 1 && sum % 10 == 0;
	}
}
