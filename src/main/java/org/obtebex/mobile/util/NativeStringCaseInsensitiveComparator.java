/*
 * Orders Strings case-insensitively by comparing upper-cased copies; a non-String first argument
 * sorts before, and a non-String second argument sorts after.
 */
package org.obtebex.mobile.util;

public class NativeStringCaseInsensitiveComparator extends NativeStringComparator {

	/** {@inheritDoc} */
	@Override
	public int compare(Object o1, Object o2) {
		return !(o1 instanceof String)
					   ? LESS_THEN
					   : !(o2 instanceof String) ? GREATER_THEN : ((String)o1).toUpperCase().compareTo(((String)o2).toUpperCase());
	}

}
