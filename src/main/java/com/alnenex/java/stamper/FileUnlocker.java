package com.alnenex.java.stamper;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
		// Credentials are checked in prepare, so wrong ones fail before any temp file exists.
		unlocker = new Unlocker(epub);
		try {
			unlocker.unlock(name, cardNo);
		} catch (Exception e) {
			throw new Exception("Unable to unlock " + epub.getName() + ", invalid credentials", e);
		}
	}

	@Override
	protected boolean rewriteEntry(ZipFile epub, ZipEntry entry, ZipOutputStream out) throws Exception
	{
		// Returning true without writing drops encryption.xml from the output.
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
			// A decryption failure here also aborts the rewrite. The temp file is deleted and the
			// book stays as it was.
			throw new Exception("Unable to unlock " + epub.getName() + ", invalid credentials", e);
		}
		out.closeEntry();
		return true;
	}
}
