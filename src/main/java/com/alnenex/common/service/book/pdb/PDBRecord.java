package com.alnenex.common.service.book.pdb;

/**
 * One entry of a PDB file's record list: where the record starts in the file.
 */
public class PDBRecord {

	private final int offset;

	/**
	 * The offset is taken from the record list entry as read, without checks.
	 */
	public PDBRecord(int offset) {
		this.offset = offset;
	}

	/**
	 * The record's byte offset from the start of the file.
	 */
	public int getOffset() {
		return offset;
	}
}
