package com.alnenex.java.stamper;

import com.alnenex.java.stamper.util.DesEncrypter;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.spec.DESKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stamps an EPUB that Encryptor encrypted for one reader: the content key in the first
 * enc:CipherValue is replaced by that key encrypted under the key Unlocker derives from the
 * reader's name and card number, so only those credentials unlock the book.
 */
public class Stamper extends EPubRewriter
{
	private String name;
	private String cardNo;
	private Document encryption;

	public Stamper(String path, String name, String cardNo) throws Exception
	{
		// Checked before the book is opened, so bad input never touches the file.
		if (name == null || cardNo == null)
			throw new Exception("Invalid stamp credentials");
		this.name = name;
		this.cardNo = cardNo;
		rewrite(path);
	}

	@Override
	protected void prepare(ZipFile epub) throws Exception
	{
		ZipEntry encryptionXML = epub.getEntry(ENCRYPTION_XML);
		if (encryptionXML == null)
			throw new Exception("Unable to find " + ENCRYPTION_XML + ", encrypt the book first");

		encryption = readXml(epub, encryptionXML);
		// Matching on the prefixed name works because readXml keeps prefixes in element names.
		Node keyValue = encryption.getElementsByTagName("enc:CipherValue").item(0);
		if (keyValue == null)
			throw new Exception("Unable to find the content key");
		// Trimmed because the serialized key may be surrounded by whitespace.
		byte[] contentKey = Base64.decode(keyValue.getTextContent().trim());
		// An encrypted key is at least two blocks long, so a single 8-byte key is unstamped
		if (contentKey.length != DESKeySpec.DES_KEY_LEN)
			throw new Exception(epub.getName() + " is already stamped");

		// DES_KEY_LEN is 8, so only an unstamped key reaches this point.
		byte[] stampedKey = new DesEncrypter(getUserKey(name, cardNo)).encrypt(contentKey);
		keyValue.setTextContent(new String(Base64.encode(stampedKey)));
	}

	@Override
	protected boolean rewriteEntry(ZipFile epub, ZipEntry entry, ZipOutputStream out) throws Exception
	{
		if (!entry.getName().equals(ENCRYPTION_XML))
			return false;
		// The stamped document replaces the old encryption.xml at the same position in the ZIP.
		writeXml(encryption, ENCRYPTION_XML, out);
		return true;
	}
}
