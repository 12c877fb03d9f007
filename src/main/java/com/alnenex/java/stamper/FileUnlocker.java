package com.alnenex.java.stamper;

import com.alnenex.java.stamper.util.DesEncrypter;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.spec.DESKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Node;

/**
 * Writes a stamped EPUB back as a plain one: every encrypted file is decrypted in place and
 * META-INF/encryption.xml is removed. Wrong credentials are refused and leave the file as it was.
 */
public class FileUnlocker extends EPubRewriter
{
	private String name;
	private String cardNo;
	private Unlocker unlocker;

	public FileUnlocker(String path, String name, String cardNo) throws Exception
	{
		this.name = name;
		this.cardNo = cardNo;
		rewrite(path);
	}

	@Override
	protected void prepare(ZipFile epub) throws Exception
	{
		unlocker = new Unlocker(epub);
		try {
			unlocker.unlock(name, cardNo);
			// unlock takes any key whose padding happens to fit; the content key is exactly one
			// DES key long, so a wrong key is refused here
			Node keyValue = readXml(epub, epub.getEntry(ENCRYPTION_XML)).getElementsByTagName("enc:CipherValue").item(0);
			byte[] contentKey = new DesEncrypter(getUserKey(name, cardNo)).decrypt(Base64.decode(keyValue.getTextContent().trim()));
			if (contentKey.length != DESKeySpec.DES_KEY_LEN)
				throw new Exception("The key found is not a content key");
		} catch (Exception e) {
			throw new Exception("Unable to unlock " + epub.getName() + ", invalid credentials", e);
		}
	}

	@Override
	protected boolean rewriteEntry(ZipFile epub, ZipEntry entry, ZipOutputStream out) throws Exception
	{
		if (entry.getName().equals(ENCRYPTION_XML))
			return true;
		if (!unlocker.isFileEncrypted(entry.getName()))
			return false;

		ZipEntry plain = new ZipEntry(entry.getName());
		plain.setTime(entry.getTime());
		out.putNextEntry(plain);
		try {
			copy(unlocker.getFile(entry.getName()), out);
		} catch (Exception e) {
			throw new Exception("Unable to unlock " + epub.getName() + ", invalid credentials", e);
		}
		out.closeEntry();
		return true;
	}
}
