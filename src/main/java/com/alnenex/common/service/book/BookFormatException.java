/*
 * Checked exception whose message always starts with a fixed unrecognized-format notice, then two
 * spaces and the caller's details.
 */
package com.alnenex.common.service.book;

public class BookFormatException extends Exception {

	private static final String unrecognizedEBookFormat = "Unrecognized eBook file format.";

	public BookFormatException(String moreDetailedMessage) {
		super(unrecognizedEBookFormat + "  " + moreDetailedMessage);
	}

}
