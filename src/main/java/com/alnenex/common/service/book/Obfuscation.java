package com.alnenex.common.service.book;

/**
 * Header flag of PDB books whose info records are XOR-ed with the pad from record 1.
 */
public class Obfuscation {

	/**
	 * Set in the header flags of an obfuscated book; must be non-zero.
	 */
	public static final int OBFUSCATED_FLAG = 0x800;
}
