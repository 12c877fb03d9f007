package com.alnenex.common.service.book;

/**
 * Decrypts DES blocks with the key it was made with; each platform supplies one.
 */
public interface DESDecryptor {

	/**
	 * Decrypts the whole array, whose length is a multiple of 8.
	 */
	public byte[] decrypt(byte[] data) throws Exception;

	/**
	 * Decrypts the one 8-byte block at the source offset into the output at the destination offset.
	 */
	public void decrypt(byte[] input, int srcOffset, byte[] output, int dstOffset) throws Exception;
}
