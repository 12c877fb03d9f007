package org.obtebex.mobile.net;

/**
 * A name/value pair, such as an HTTP header.
 */
public class Parameter {

	private final String name;

	private final String value;

	/**
	 * Neither argument is checked; null is kept as given.
	 */
	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
