package org.obtebex.mobile.util;

import java.util.Comparator;

/**
 * Compares Strings in their natural, case-sensitive order; non-String arguments sort first.
 */
public class NativeStringComparator implements Comparator {

	protected static final int LESS_THEN    = -1;
	protected static final int GREATER_THEN = 1;

	/** {@inheritDoc} */
	@Override
	public int compare(Object o1, Object o2) {
		// Non-String arguments sort before Strings; if o1 is not a String, -1 is returned whatever
		// o2 is, so two non-Strings never compare equal.
		return !(o1 instanceof String) ? LESS_THEN : !(o2 instanceof String) ? GREATER_THEN : ((String)o1).compareTo((String)o2);
	}

}
