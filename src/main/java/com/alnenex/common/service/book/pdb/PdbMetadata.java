package com.alnenex.common.service.book.pdb;

import java.util.Vector;

/**
 * The PDB container's header as far as the reader needs it: the database type, the record list
 * and the file size.
 */
public class PdbMetadata {

	private final String type;
	private final Vector records;
	private final long fileSize;

	/**
	 * @param type The four-character database type.
	 * @param records The records, as PDBRecord, in file order.
	 * @param fileSize The size of the whole file in bytes.
	 */
	public PdbMetadata(String type, Vector records, long fileSize) {
		this.type = type;
		// The vector is kept as given, not copied. Changes the caller makes later show in
		// getRecords and getNumberOfRecords.
		this.records = records;
		this.fileSize = fileSize;
	}

	public String getType() {
		return type;
	}

	public Vector getRecords() {
		return records;
	}

	public int getNumberOfRecords() {
		return records.size();
	}

	public long getFileSize() {
		return fileSize;
	}
}
