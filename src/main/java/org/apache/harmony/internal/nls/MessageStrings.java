/*
 * Holds English message templates as public static String fields keyed by short codes. They cover
 * errors in date and time formatting, pattern parsing, substrings, readers and buffers, and
 * big-number arithmetic. Numbered braces such as {0} mark arguments supplied by the caller. The
 * fields are not final, so assigning one changes the text for every later use.
 */
package org.apache.harmony.internal.nls;

public class MessageStrings {
	/**
	 * These are date and time style messages, where {0} holds the rejected style value. The
	 * trailing //$NON-NLS-1$ marks tell string externalization tooling to leave each literal as it
	 * is.
	 */
	public static String TEXT0E = "Illegal date style: {0}"; 	//$NON-NLS-1$
	public static String TEXT0F = "Illegal time style: {0}"; 	//$NON-NLS-1$

	/**
	 * Pattern parsing messages; TEXT05 takes the bad character as {0} and the pattern as {1}.
	 */
	public static String TEXT04 = "Unterminated quote"; 	//$NON-NLS-1$
	public static String TEXT05 = "Invalid pattern char {0} in {1}"; 	//$NON-NLS-1$
	public static String TEXT07 = "Unmatched braces in the pattern"; 	//$NON-NLS-1$

	/**
	 * Messages for substring ranges and for adding attributes to text.
	 */
	public static String TEXT0A = "Invalid substring range"; 	//$NON-NLS-1$
	public static String TEXT0B = "Cannot add attributes to empty string"; 	//$NON-NLS-1$

	public static String TEXT19 = "Invalid argument number"; 	//$NON-NLS-1$
	public static String TEXT03 = "Unknown pattern character - '{0}'"; 	//$NON-NLS-1$
	public static String TEXT06 = "Build rules empty"; 	//$NON-NLS-1$

	/**
	 * Messages for index, bounds, buffer, stream and reader state, plus a length limit.
	 */
	public static String K0006 = "Negative index specified"; 	//$NON-NLS-1$
	public static String K002f = "Arguments out of bounds"; 	//$NON-NLS-1$
	public static String K0047 = "buffer is null"; 	//$NON-NLS-1$
	public static String K0058 = "size must be > 0"; 	//$NON-NLS-1$
	public static String K0059 = "Stream is closed"; 	//$NON-NLS-1$
	public static String K005a = "Mark has been invalidated."; 	//$NON-NLS-1$
	public static String K005b = "BufferedReader is closed"; 	//$NON-NLS-1$
	public static String K005c = "Invalid Mark."; 	//$NON-NLS-1$
	public static String K0068 = "String is too long"; 	//$NON-NLS-1$

	/**
	 * Each doubled backslash in the source leaves one literal backslash before the colon in the
	 * stored text, so this text is month\: followed by the argument.
	 */
	public static String K00e5 = "month\\: {0}"; 	//$NON-NLS-1$
	public static String K00e6 = "day of month\\: {0}"; 	//$NON-NLS-1$
	public static String K00e7 = "day of week\\: {0}"; 	//$NON-NLS-1$
	public static String K00e8 = "time\\: {0}"; 	//$NON-NLS-1$
	public static String K00e9 = "DST offset\\: {0}"; 	//$NON-NLS-1$
	public static String K00ea = "era\\: {0}"; 	//$NON-NLS-1$
	public static String K00f8 = "day of week in month\\: {0}"; 	//$NON-NLS-1$

	/**
	 * Messages for decimal arithmetic, scale, rounding and precision, running through MATH10.
	 */
	public static String MATH01 = "power of ten too big"; 	//$NON-NLS-1$
	public static String MATH02 = "Scale out of range."; 	//$NON-NLS-1$
	public static String MATH03 = "Infinite or NaN"; 	//$NON-NLS-1$
	public static String MATH04 = "Division by zero"; 	//$NON-NLS-1$
	public static String MATH05 = "Non-terminating decimal expansion; no exact representable decimal result."; 	//$NON-NLS-1$
	public static String MATH06 = "Division impossible"; 	//$NON-NLS-1$
	public static String MATH07 = "Invalid Operation"; 	//$NON-NLS-1$
	public static String MATH08 = "Rounding necessary"; 	//$NON-NLS-1$
	public static String MATH09 = "Overflow"; 	//$NON-NLS-1$
	public static String MATH0A = "Underflow"; 	//$NON-NLS-1$
	public static String MATH0B = "null unscaled value"; 	//$NON-NLS-1$
	public static String MATH0C = "Digits < 0"; 	//$NON-NLS-1$
	public static String MATH0D = "null RoundingMode"; 	//$NON-NLS-1$
	public static String MATH0E = "bad string format"; 	//$NON-NLS-1$
	public static String MATH0F = "bad precision value"; 	//$NON-NLS-1$
	public static String MATH10 = "null roundingMode"; 	//$NON-NLS-1$
	/**
	 * BigInteger messages on radix, construction, signs, bits, exponents and modular arithmetic;
	 * MATH1A includes the offending start value as {0}.
	 */
	public static String MATH11 = "Radix out of range"; 	//$NON-NLS-1$
	public static String MATH12 = "Zero length BigInteger"; 	//$NON-NLS-1$
	public static String MATH13 = "Invalid signum value"; 	//$NON-NLS-1$
	public static String MATH14 = "signum-magnitude mismatch"; 	//$NON-NLS-1$
	public static String MATH15 = "Negative bit address"; 	//$NON-NLS-1$
	public static String MATH16 = "Negative exponent"; 	//$NON-NLS-1$
	public static String MATH17 = "BigInteger divide by zero"; 	//$NON-NLS-1$
	public static String MATH18 = "BigInteger: modulus not positive"; 	//$NON-NLS-1$
	public static String MATH19 = "BigInteger not invertible."; 	//$NON-NLS-1$
	public static String MATH1A = "start < 0: {0}"; 	//$NON-NLS-1$
	public static String MATH1B = "numBits must be non-negative"; 	//$NON-NLS-1$
	public static String MATH1C = "bitLength < 2"; 	//$NON-NLS-1$
}
