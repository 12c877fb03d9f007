package com.alnenex.common.service;

import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.service.book.DESDecryptor;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.EreaderApplications;

import java.io.IOException;

import org.obtebex.mobile.util.ByteArrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEncryptionService {

	private static final Logger log = LoggerFactory.getLogger(AbstractEncryptionService.class);

	/**
	 * Each platform supplies its own DES implementation.
	 */
	protected abstract DESDecryptor createDecryptorForPlatform(byte[] passwordKey) throws Exception;
	public abstract int computeCRC32(byte[] data);
	
	/**
	 * Create a decryptor using the passed in password key. 
	 * @param passwordKey The password key to initialize the cipher with.
	 * @return Returns a DES decryptor for the passed in password key, or null if the key is null.
	 * @throws Exception 
	 */
	public DESDecryptor createDecryptor(byte[] passwordKey) throws Exception {

		// A null key means no decryption is needed, and callers then receive null.
		if (passwordKey == null) {
			return null;
		}

		return createDecryptorForPlatform(passwordKey);
	}

	/**
	 * Flips the high bit of every byte with even parity so all bytes have odd parity.
	 * 
	 * @param data The byte array enforce the parity.
	 */
	public void enforceOddParity(byte[] data) {
		
		for (int i = 0; i < data.length; i++) {
			byte currentByte = data[i]; 
			if (isEvenParity(currentByte)) {
				data[i] = (byte) (currentByte ^ 0x80);             // change bit       
			}
		}
	}

	/**
	 * Returns whether the byte passed in has an even number of set bits.
	 * 
	 * @param b The byte to check for even parity.
	 * @return If the byte has an even number of set bits. 
	 */
	private boolean isEvenParity(byte b) {
		
		int oneBits = 0;

		if ((b & 0x01) != 0) {
			oneBits++;
		}
		if ((b & 0x02) != 0) {
			oneBits++;
		}
		if ((b & 0x04) != 0) {
			oneBits++;
		}
		if ((b & 0x08) != 0) {
			oneBits++;
		}
		if ((b & 0x10) != 0) {
			oneBits++;
		}
		if ((b & 0x20) != 0) {
			oneBits++;
		}
		if ((b & 0x40) != 0) {
			oneBits++;
		}
		if ((b & 0x80) != 0) {
			oneBits++;
		}

		// Zero set bits counts as even, so 0x00 becomes 0x80.
		if ((oneBits % 2) == 0) { // even parity
			return true;
		} else { // odd parity
			return false;
		}
	}
	
	/**
	 * Decrypt the 8 byte blocks (64 bits) of data in the byte array.
	 * 
	 * @param desDecryptor The DES decryptor to use for decryption.
	 * @param dataToDecrypt The record data to decrypt.
	 * @throws IOException if there are any decryption errors.
	 */
	public byte[] decryptRecordData(DESDecryptor desDecryptor, byte[] dataToDecrypt) throws IOException {

		// Trailing bytes past the last full 8-byte block are never decrypted and remain zero in
		// the output. For example, a 20-byte record yields two blocks, and bytes 16 to 19 are
		// returned as zeros.
		byte[] decryptedData = new byte[dataToDecrypt.length];

		int numberOf64BitBlocks = dataToDecrypt.length / 8;
		
		for (int i = 0; i < numberOf64BitBlocks; i++) {
			
			// Input and output use the same offsets, so each block decrypts in place by position.
			int offset_inRawData = (i * 8);
			int offset_inUncompBuffer = (i * 8);
			
			try {
				desDecryptor.decrypt(dataToDecrypt, offset_inRawData, decryptedData, offset_inUncompBuffer);
			}
			catch (Throwable t) {
				
				// The whole record is logged as CSV in the message to aid diagnosis, and the cause
				// is wrapped as an IOException.
				String message = "Error decrypting record: " + ByteArrays.toCSV(dataToDecrypt);
				log.error(message, t);
				throw new IOException(message);
			}
		}

		return decryptedData;
	}
	
	public byte[] decompressRecordData(PdbBookEntry pdbBookEntry, byte[] recordData) throws IOException {
		
		byte[] uncompressedRecordData;
		BookStatistics statistics = pdbBookEntry.getBookStatistics();
		
		// compression types: 0 = none, 1 = zlib, 2 = doc
		if (statistics.getCompressionType() == 0) {
			// With no compression, the input array itself is returned and not copied.
			uncompressedRecordData = recordData;
		}
		else if (statistics.getCompressionType() == 1) {
			uncompressedRecordData = decompressZlibRecordData(recordData);
		}
		else if (statistics.getCompressionType() == 2) {
			uncompressedRecordData = decompressDocRecordData(recordData);
		}
		else {
			// Any other type code stops reading this record.
			throw new IllegalStateException("The compression type is not supported.");
		}
		 
		return uncompressedRecordData;
	}

	/**
	 * Decompress the data passed in using the doc decompression algorithm.
	 * @param compressedData The compressed data to uncompress.
	 * @return The uncompressed data.
	 */
	private byte[] decompressDocRecordData(byte[] compressedData) throws IOException {
		
		CompressionService compressionService = EreaderApplications.getApplication().getCompressionService();
		return compressionService.docDecompress(compressedData);
	}
	
	/**
	 * Decompress the data passed in using the zlib decompression algorithm.
	 * @param compressedData The compressed data to uncompress.
	 * @return uncompressedData The uncompressed data.
	 */
	private static byte[] decompressZlibRecordData(byte[] compressedData) throws IOException {
		
		CompressionService compressionService = EreaderApplications.getApplication().getCompressionService();
		return compressionService.zlibDecompress(compressedData);
	}
}
