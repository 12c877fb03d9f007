package com.alnenex.common.util;

import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.service.AbstractEncryptionService;
import com.alnenex.common.service.book.DESDecryptor;
import com.alnenex.common.service.book.PdbBookEntry;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the DES decryptor of a locked PDB book from the name and card number its entry carries.
 * <p>
 * The user key is the first 8 bytes of SHA-1 over the UTF-8 bytes of the name (lower case, without
 * whitespace) followed by the card number's digits, with odd parity. A book carrying book keys is
 * unlocked by the first key that, DES-ECB decrypted with the user key and given odd parity, has a
 * SHA-1 equal to the header's key hash; that decrypted key decrypts the text. A book without book
 * keys is locked to the user key itself, which must have the header's locked CRC.
 */
public class DecryptorFactory {

	private static final Logger log = LoggerFactory.getLogger(DecryptorFactory.class);

	private static final int DES_KEY_LENGTH = 8;

	/**
	 * Returns the decryptor of the book's text, or null when the book is not encrypted, or the
	 * credentials are missing or do not reproduce the book's check.
	 */
	public static DESDecryptor createDecryptor(PdbBookEntry bookEntry) {
		if (bookEntry == null) {
			return null;
		}

		BookStatistics bookStatistics = bookEntry.getBookStatistics();
		// The statistics are used without a null check, so every entry passed here must carry
		// them.
		if (!bookStatistics.isEncrypted()) {
			return null;
		}

		String name = bookStatistics.getUsername();
		String cardNumber = bookStatistics.getPassword();
		// Both the name and the card number go into the user key, so either one missing means the
		// book cannot be unlocked.
		if (name == null || cardNumber == null) {
			return null;
		}

		try {
			// The application must be registered first. If it is not, this throws, and the catch
			// below turns the failure into a null result.
			AbstractEncryptionService encryptionService = EreaderApplications.getApplication().getEncryptionService();
			byte[] userKey = createUserKey(name, cardNumber);
			// The CRC check and the decryption of the book keys both use the key after its parity
			// is set.
			encryptionService.enforceOddParity(userKey);

			Vector bookKeys = bookStatistics.getBookKeys();
			if (bookKeys.isEmpty()) {
				if (encryptionService.computeCRC32(userKey) == bookStatistics.getLockedCRC()) {
					return encryptionService.createDecryptor(userKey);
				}
			} else {
				DESDecryptor userDecryptor = encryptionService.createDecryptor(userKey);
				// Keys are tried in order and the first whose hash matches is used. If none
				// matches, control falls through to the log below.
				for (int i = 0; i < bookKeys.size(); i++) {
					byte[] bookKey = userDecryptor.decrypt((byte[]) bookKeys.elementAt(i));
					encryptionService.enforceOddParity(bookKey);
					if (Arrays.equals(sha1(bookKey), bookStatistics.getBookKeyHash())) {
						return encryptionService.createDecryptor(bookKey);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including missing SHA-1 or UTF-8 support, ends in a null decryptor
			// rather than an exception.
			log.error("Error creating the decryptor of " + bookEntry, e);
			return null;
		}

		log.info("The unlock credentials do not match " + bookEntry);
		return null;
	}

	private static byte[] createUserKey(String name, String cardNumber) throws Exception {
		StringBuffer normalized = new StringBuffer();
		String lowerCaseName = name.toLowerCase();
		for (int i = 0; i < lowerCaseName.length(); i++) {
			char c = lowerCaseName.charAt(i);
			if (!Character.isWhitespace(c)) {
				normalized.append(c);
			}
		}
		// Only the digits count, so spaces or dashes in the card number give the same key.
		normalized.append(Text.stripNonNumericCharacters(cardNumber));

		byte[] digest = sha1(normalized.toString().getBytes("UTF-8"));
		byte[] key = new byte[DES_KEY_LENGTH];
		// SHA-1 gives 20 bytes, and only the first 8 become the DES key.
		System.arraycopy(digest, 0, key, 0, DES_KEY_LENGTH);
		return key;
	}

	private static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}
}
