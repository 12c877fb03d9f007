/*
 * Supplies the Android parts of the encryption service: a CRC32-based checksum and a DES decryptor
 * built on the standard Java Cipher classes.
 */
package com.alnenex.android.common.service;

import com.alnenex.common.service.AbstractEncryptionService;
import com.alnenex.common.service.book.DESDecryptor;

import java.security.GeneralSecurityException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Services related to encryption
 */
public class EncryptionService extends AbstractEncryptionService {

	/**
	 * Calculates the CRC32 value of the byte array.
	 */
	public int computeCRC32(byte[] bytes) {
		CRC32 crc32 = new CRC32();
		crc32.update(bytes);
		// getValue fits in 32 bits, so the cast keeps every bit. Adding one and then negating
		// equals a bitwise NOT; for example, an empty array has CRC 0 and yields -1.
		int returnValue = (int) (crc32.getValue());
		returnValue++;
		returnValue *= -1;
		return returnValue;
	}

	@Override
	protected DESDecryptor createDecryptorForPlatform(byte[] key) throws GeneralSecurityException {
		return new AndroidDESDecryptor(key);
	}

	private class AndroidDESDecryptor implements DESDecryptor {

		private Cipher cipher;

		/**
		 * DESKeySpec needs a key of at least 8 bytes. The cipher decrypts in ECB mode without
		 * padding, so inputs must be whole 8-byte blocks.
		 */
		public AndroidDESDecryptor(byte[] key) throws GeneralSecurityException {
			// setup a DES cipher instance for decrypting the data
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			DESKeySpec keySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey desKey = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			setCipher(cipher);
		}

		@Override
		public synchronized byte[] decrypt(byte[] b) throws Exception {
			return getCipher().doFinal(b);
		}

		@Override
		public synchronized void decrypt(byte[] inputBuffer, int srcOffset, byte[] outputBuffer, int dstOffset)
				throws Exception {
			// Decrypts exactly one block, read at srcOffset and written at dstOffset. Both decrypt
			// methods are synchronized because they share one Cipher.
			getCipher().doFinal(inputBuffer, srcOffset, getCipher().getBlockSize(), outputBuffer, dstOffset);
		}

		public Cipher getCipher() {
			return cipher;
		}

		public void setCipher(Cipher delegate) {
			this.cipher = delegate;
		}

	}

}
