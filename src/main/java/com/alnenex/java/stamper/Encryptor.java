package com.alnenex.java.stamper;

import com.alnenex.java.stamper.util.DesEncrypter;

import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encrypts an EPUB's content files in place with a new DES content key, ready to be stamped.
 * META-INF/encryption.xml lists each encrypted file (enc:CipherReference URI, its path in the
 * container) and holds the content key, base64, in its first enc:CipherValue until Stamper
 * replaces it with the key encrypted for one reader. The mimetype, META-INF, the OPF and the NCX
 * stay plain, since the reader opens them before it unlocks.
 */
public class Encryptor extends EPubRewriter
{
	private SecretKey contentKey;
	private Vector<String> encryptedFiles = new Vector<String>();

	public Encryptor(String path) throws Exception
	{
		rewrite(path);
	}

	@Override
	protected void prepare(ZipFile epub) throws Exception
	{
		// Refuses a book that already has encryption.xml, so content is never encrypted twice.
		if (epub.getEntry(ENCRYPTION_XML) != null)
			throw new Exception(epub.getName() + " is already encrypted");
		// A new content key is made for every book.
		contentKey = KeyGenerator.getInstance("DES").generateKey();
	}

	private boolean isContentFile(ZipEntry entry)
	{
		String name = entry.getName();
		String lowerCaseName = name.toLowerCase();
		// Mimetype and META-INF match exactly; the .opf and .ncx extensions match in any case.
		return !entry.isDirectory() && !name.equals("mimetype") && !name.startsWith("META-INF/")
				&& !lowerCaseName.endsWith(".opf") && !lowerCaseName.endsWith(".ncx");
	}

	@Override
	protected boolean rewriteEntry(ZipFile epub, ZipEntry entry, ZipOutputStream out) throws Exception
	{
		if (!isContentFile(entry))
			return false;

		ZipEntry encrypted = new ZipEntry(entry.getName());
		encrypted.setTime(entry.getTime());
		out.putNextEntry(encrypted);
		// ZCipherOutputStream only flushes on close, so the ZIP stays open for the next entry
		new DesEncrypter(contentKey).encrypt(epub.getInputStream(entry), new ZCipherOutputStream(out));
		out.closeEntry();
		// Recorded in entry order, which becomes the order of the EncryptedData elements.
		encryptedFiles.add(entry.getName());
		return true;
	}

	@Override
	protected void finish(ZipOutputStream out) throws Exception
	{
		Document doc = newXml();
		Element encryption = doc.createElement("encryption");
		// Set as plain attributes; the document is not namespace-aware, and the serializer writes
		// them as given.
		encryption.setAttribute("xmlns", "urn:oasis:names:tc:opendocument:xmlns:container");
		encryption.setAttribute("xmlns:enc", "http://www.w3.org/2001/04/xmlenc#");
		doc.appendChild(encryption);

		// Appended before any EncryptedData, so the key's CipherValue is the first one in the
		// file, where Stamper looks.
		Element key = doc.createElement("enc:EncryptedKey");
		Element keyData = doc.createElement("enc:CipherData");
		Element keyValue = doc.createElement("enc:CipherValue");
		// A DES key encodes to 8 bytes, which is 12 base64 characters.
		keyValue.setTextContent(new String(Base64.encode(contentKey.getEncoded())));
		keyData.appendChild(keyValue);
		key.appendChild(keyData);
		encryption.appendChild(key);

		for (String file : encryptedFiles) {
			Element data = doc.createElement("enc:EncryptedData");
			Element cipherData = doc.createElement("enc:CipherData");
			Element reference = doc.createElement("enc:CipherReference");
			reference.setAttribute("URI", file);
			cipherData.appendChild(reference);
			data.appendChild(cipherData);
			encryption.appendChild(data);
		}

		// Written after the last copied entry, so encryption.xml ends the archive.
		writeXml(doc, ENCRYPTION_XML, out);
	}
}
