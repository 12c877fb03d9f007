/*
 * Drives EPubStamper.main with -encrypt, -stamp and -unlock on a small EPUB built in a temporary
 * folder, then reads the zip back to check each step. The intended order is encrypt, then stamp
 * with a name and card, then unlock with the same pair. Each check compares entry maps or whole
 * file bytes from before and after a call, so a refused step shows up as an unchanged file. The
 * helpers read entries as ISO-8859-1 strings and pull the CipherValue out of
 * META-INF/encryption.xml.
 */
package com.alnenex.java.stamper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.alnenex.testbooks.TestBooks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.obtebex.mobile.util.LuhnAlgorithm;

/** Job 10: the EPUB stamper command, as a user runs it. */
public class EPubStamperTest {

	static final String NAME = "Ann Reader";
	static final String CARD = "4111 1111 1111 1111";

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards, so books never leak between
	 * tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void encryptStampAndUnlockGiveTheBookBack() throws Exception {
		File book = TestBooks.epub(folder.getRoot(), "book.epub", book());
		// Snapshot of the unencrypted book; the final unlock must reproduce this map exactly.
		Map<String, String> plain = entries(book);

		EPubStamper.main(new String[] { "-encrypt", book.getPath() });
		Map<String, String> encrypted = entries(book);
		// Encryption must add encryption.xml and change the chapter and image, while the OPF stays
		// readable.
		assertTrue(encrypted.containsKey("META-INF/encryption.xml"));
		assertNotEquals(plain.get("ch1.xhtml"), encrypted.get("ch1.xhtml"));
		assertNotEquals(plain.get("images/pic.png"), encrypted.get("images/pic.png"));
		assertEquals(plain.get("content.opf"), encrypted.get("content.opf"));

		EPubStamper.main(new String[] { "-stamp", book.getPath(), NAME, CARD });
		String stamped = cipherValue(book);
		// Stamping rewraps the content key under the name and card, so the stored CipherValue must
		// differ from the one written by -encrypt.
		assertNotEquals(cipherValue(encrypted.get("META-INF/encryption.xml")), stamped);

		// Wrong card, wrong name: refused, the book stays as it was
		byte[] locked = Files.readAllBytes(book.toPath());
		EPubStamper.main(new String[] { "-unlock", book.getPath(), NAME, "4012 8888 8888 1881" });
		assertArrayEquals(locked, Files.readAllBytes(book.toPath()));
		EPubStamper.main(new String[] { "-unlock", book.getPath(), "Bob Reader", CARD });
		assertArrayEquals(locked, Files.readAllBytes(book.toPath()));

		EPubStamper.main(new String[] { "-unlock", book.getPath(), NAME, CARD });
		// Map equality also requires encryption.xml to be gone, since the plain snapshot never had
		// it.
		assertEquals(plain, entries(book));
	}

	/** Stamping before encrypting, encrypting twice or stamping twice is refused, and leaves the book unchanged. */
	@Test
	public void repeatedStepsAreRefused() throws Exception {
		File book = TestBooks.epub(folder.getRoot(), "book.epub", book());
		EPubStamper.main(new String[] { "-stamp", book.getPath(), NAME, CARD });
		// Stamping an unencrypted book must not create encryption.xml.
		assertFalse(entries(book).containsKey("META-INF/encryption.xml"));

		EPubStamper.main(new String[] { "-encrypt", book.getPath() });
		byte[] encrypted = Files.readAllBytes(book.toPath());
		EPubStamper.main(new String[] { "-encrypt", book.getPath() });
		assertArrayEquals(encrypted, Files.readAllBytes(book.toPath()));

		EPubStamper.main(new String[] { "-stamp", book.getPath(), NAME, CARD });
		byte[] stamped = Files.readAllBytes(book.toPath());
		// A second stamp under another name must leave the first stamp's bytes untouched.
		EPubStamper.main(new String[] { "-stamp", book.getPath(), "Bob Reader", CARD });
		assertArrayEquals(stamped, Files.readAllBytes(book.toPath()));
	}

	/** A small EPUB: container, OPF, NCX, one chapter and an image. */
	public static Map<String, Object> book() {
		// Insertion order is kept, so TestBooks.epub writes the entries in this order after
		// mimetype.
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		entries.put("META-INF/container.xml", TestBooks.container("content.opf"));
		entries.put("content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Locked Epub</dc:title><dc:creator>Cy Writer</dc:creator></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"pic\" href=\"images/pic.png\" media-type=\"image/png\"/>"
				+ "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
		entries.put("toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>");
		// The é is written as UTF-8, giving a non-ASCII byte pair that the round trip must
		// preserve.
		entries.put("ch1.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head>"
				+ "<body><p>The secret text of the locked book, caf\u00e9.</p><p><img src=\"images/pic.png\" alt=\"pic\"/></p></body></html>");
		entries.put("images/pic.png", TestBooks.png());
		return entries;
	}

	/**
	 * A Luhn-valid card other than the stamping one under which the stamped content key decrypts
	 * with valid padding (expected after some 256 tries).
	 */
	public static String cardFittingThePadding(File book, String name) throws Exception {
		byte[] stampedKey = Base64.getDecoder().decode(cipherValue(book));
		for (int i = 0;; i++) {
			// With i = 0 this gives the 15 digits 401288880000000; the loop below then appends the
			// first check digit from 0 to 9 that makes all 16 digits Luhn-valid.
			String card = String.format("40128888%07d", i);
			int check = 0;
			while (!LuhnAlgorithm.isValid(card + check)) {
				check++;
			}
			card += check;
			// The key text is the lowercased name without spaces plus the digits, e.g. "annreader"
			// followed by the card; DESKeySpec uses the digest's first 8 bytes.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(name.toLowerCase().replaceAll(" ", "") + card).getBytes());
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest)));
			try {
				// With the JCE default DES mode, a success means the last decrypted block ended in
				// valid padding, so this card slips past a padding-only check.
				cipher.doFinal(stampedKey);
				return card;
			} catch (javax.crypto.BadPaddingException e) {
				// the usual refusal: try the next card
			}
		}
	}

	static String cipherValue(File book) throws Exception {
		return cipherValue(entries(book).get("META-INF/encryption.xml"));
	}

	static String cipherValue(String encryptionXml) {
		Matcher matcher = Pattern.compile("<enc:CipherValue>([^<]*)</enc:CipherValue>").matcher(encryptionXml);
		// Fails the test outright when the element is missing, rather than returning null.
		assertTrue(matcher.find());
		return matcher.group(1).trim();
	}

	/** The book's entries, name to content (bytes as ISO-8859-1). */
	static Map<String, String> entries(File book) throws Exception {
		// A TreeMap sorts by entry name, so two books compare equal regardless of zip entry order.
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipFile zip = new ZipFile(book)) {
			Enumeration<? extends ZipEntry> all = zip.entries();
			while (all.hasMoreElements()) {
				ZipEntry entry = all.nextElement();
				// ISO-8859-1 maps each byte to exactly one char, so binary entries such as the PNG
				// compare byte for byte.
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		return entries;
	}
}
