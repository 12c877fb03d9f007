/*
 * Unchecked exception thrown when a time limit runs out; the wrapping constructors keep only the
 * cause's text, not the cause itself.
 */
package org.obtebex.mobile.util;

public class TimeoutException extends RuntimeException {
	
	private static final long serialVersionUID = -481504849499413046L;

	public TimeoutException() {}
	
	public TimeoutException(final String message) {
		super(message);
	}
	
	public TimeoutException(final Throwable t) {
		this(t.getMessage());
	}
	
	public TimeoutException(final String description, final Throwable t) {
		this(description + ": " + t);
	}
	
}
