package com.alnenex.common.service.book;

/**
 * Thrown when PML markup is malformed; the message names the PML offset where it was found.
 */
public class PMLFormatException extends Exception {

	public PMLFormatException(String message, int pmlOffset) {
		// For example, "Bad tag" at offset 120 gives "Bad tag (at PML offset 120)".
		super(message + " (at PML offset " + pmlOffset + ")");
	}
}
