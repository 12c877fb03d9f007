/*
 * Bit-mask helpers: isSet is true when all target bits are also in value, and unset clears
 * target's bits from value.
 */
package org.obtebex.mobile.util;

public class MobileUtil {
	
	public static final boolean isSet(long target, long value){
		return (target & value) == target;
	}
	
	public static final boolean isSet(int target, int value){
		return (target & value) == target;
	}

	public static final long unset(long target, long value){
		// For example, unset(6, 15) gives 9.
		return ((~target) & value);
	}
	
	public static final int unset(int target, int value){
		return ((~target) & value);
	}
	
	/** 
	 * Sets the specified bits to 1
	 */
	public static int set(int target, int value){
		return target | value;
	}

}
