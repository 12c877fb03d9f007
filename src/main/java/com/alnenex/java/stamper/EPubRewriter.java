package com.alnenex.java.stamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Rewrites an EPUB in place for the stamper commands: every entry is copied unchanged unless the
 * subclass writes it itself, then the subclass may add entries. The file is replaced only when
 * the whole rewrite succeeded.
 */
abstract class EPubRewriter
{
	protected static final String ENCRYPTION_XML = "META-INF/encryption.xml";

	/**
	 * Checks the book and sets up the rewrite; throws to leave the file untouched.
	 */
	protected abstract void prepare(ZipFile epub) throws Exception;

	/**
	 * Writes entry (or nothing, to drop it) and returns true, or returns false to copy it as it is.
	 */
	protected abstract boolean rewriteEntry(ZipFile epub, ZipEntry entry, ZipOutputStream out) throws Exception;

	/**
	 * Adds entries after the last one of the book.
	 */
	protected void finish(ZipOutputStream out) throws Exception
	{
	}

	protected void rewrite(String path) throws Exception
	{
		File file = new File(path);
		// Opened before prepare runs and closed in the finally below on every path.
		ZipFile epub = new ZipFile(file);
		File temp = null;
		boolean written = false;
		try {
			prepare(epub);
			// Created next to the book, so the final move stays within one directory.
			temp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
			try {
				Enumeration<? extends ZipEntry> entries = epub.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (!rewriteEntry(epub, entry, out)) {
						copyEntry(epub, entry, out);
					}
				}
				finish(out);
			} finally {
				// The stream is closed before written is set, so a failure while finishing the ZIP
				// still deletes the temp file.
				out.close();
			}
			written = true;
		} finally {
			epub.close();
			if (!written && temp != null) {
				temp.delete();
			}
		}
		// Only reached after a complete write, and after the source ZIP is closed.
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Stored entries (the EPUB's mimetype) stay stored, with their size and CRC.
	 */
	private void copyEntry(ZipFile epub, ZipEntry entry, ZipOutputStream out) throws IOException
	{
		// A fresh entry, so the deflated size is recomputed rather than copied from the source.
		ZipEntry copy = new ZipEntry(entry.getName());
		copy.setTime(entry.getTime());
		if (entry.getMethod() == ZipEntry.STORED) {
			copy.setMethod(ZipEntry.STORED);
			// ZipOutputStream needs size, compressed size and CRC before a stored entry is
			// written. For stored data the compressed size equals the size.
			copy.setSize(entry.getSize());
			copy.setCompressedSize(entry.getSize());
			copy.setCrc(entry.getCrc());
		}
		out.putNextEntry(copy);
		// Directory entries carry no data.
		if (!entry.isDirectory()) {
			copy(epub.getInputStream(entry), out);
		}
		out.closeEntry();
	}

	/**
	 * Copies in to out and closes in; out stays open.
	 */
	protected void copy(InputStream in, OutputStream out) throws IOException
	{
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Parses an XML entry without resolving external entities or DTDs, as Unlocker does; element
	 * names keep their prefix (enc:CipherValue).
	 */
	protected Document readXml(ZipFile epub, ZipEntry entry) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// External entities and DTDs are never fetched while parsing the book's XML.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		InputStream in = epub.getInputStream(entry);
		try {
			return dbf.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * The key Unlocker.unlock makes from a reader's credentials: a DES key from the SHA-1 of the
	 * name (lower case, no spaces) followed by the card number (no spaces).
	 */
	protected SecretKey getUserKey(String name, String cardNo) throws Exception
	{
		// Spaces are dropped and the name is lower-cased: "X Y" and "12 34" give "xy1234".
		String normalizedName = name.toLowerCase().replaceAll(" ", "");
		String normalizedCardNo = cardNo.replaceAll(" ", "");
		// "SHA" is SHA-1, a 20-byte digest. DESKeySpec uses its first 8 bytes.
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(new String(normalizedName + normalizedCardNo).getBytes());
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(md.digest()));
	}

	protected Document newXml() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Writes doc as a new deflated entry called name.
	 */
	protected void writeXml(Document doc, String name, ZipOutputStream out) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// A new ZipEntry is deflated by default, which is why this entry is always compressed.
		out.putNextEntry(new ZipEntry(name));
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		out.closeEntry();
	}
}
