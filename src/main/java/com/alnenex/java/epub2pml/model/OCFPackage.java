package com.alnenex.java.epub2pml.model;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The EPUB's OCF container, a ZIP file: lists its files and opens them by their full path in the
 * container. The relative path is the folder of the OPF, kept here for resolving hrefs.
 */
public class OCFPackage {

	private static Logger log = Logger.getLogger("com.alnenex.java.epub2pml");

	private ZipFile zipFile;
	private Vector<String> fileList;
	private String relativePath = "";

	public OCFPackage(String path) throws IOException {
		// The ZIP stays open until close is called, and streams from getFileInputStream read from
		// it.
		zipFile = new ZipFile(path);
		fileList = new Vector<String>();
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Folder entries are left out so that the list holds only files that can be opened.
			if (!entry.isDirectory()) {
				fileList.add(entry.getName());
			}
		}
	}

	/**
	 * Full paths of the files in the container, in ZIP order; folders are left out.
	 */
	public Vector<String> getFileList() {
		return fileList;
	}

	/**
	 * Throws FileNotFoundException when the container has no such file.
	 */
	public InputStream getFileInputStream(String fullPath) throws IOException {
		// Names must match exactly as they are stored in the ZIP, case included.
		ZipEntry entry = zipFile.getEntry(fullPath);
		if (entry == null) {
			throw new FileNotFoundException("No file " + fullPath + " in " + zipFile.getName());
		}
		return zipFile.getInputStream(entry);
	}

	/**
	 * The file's text, read as UTF-8.
	 */
	public String getFileAsString(String fullPath) throws IOException {
		InputStream in = getFileInputStream(fullPath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The text is decoded only after all bytes are read, so a multi-byte character split
			// across reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Resolves "." and ".." segments, e.g. "OEBPS/Text/../Images/a.png" gives
	 * "OEBPS/Images/a.png"; a ".." above the container root is kept.
	 */
	public static String resolvePath(String path) {
		// Only paths containing "./" are resolved. Others, including one ending in "..", are
		// returned as given.
		if (path.indexOf("./") == -1) {
			return path;
		}
		Vector<String> segments = new Vector<String>();
		// The -1 limit keeps empty segments, so a leading or trailing '/' and any "//" survive the
		// rejoin.
		for (String segment : path.split("/", -1)) {
			if (".".equals(segment)) {
				continue;
			}
			// A ".." cancels only a real segment. With no segment left, or after a kept "..", it
			// is kept, so "../a/./b" gives "../a/b".
			if ("..".equals(segment) && !segments.isEmpty() && !"..".equals(segments.lastElement())) {
				segments.remove(segments.size() - 1);
			} else {
				segments.add(segment);
			}
		}
		StringBuilder resolved = new StringBuilder();
		for (String segment : segments) {
			if (resolved.length() > 0) {
				resolved.append('/');
			}
			resolved.append(segment);
		}
		return resolved.toString();
	}

	public ZipFile getZipFile() {
		return zipFile;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public void close() {
		try {
			zipFile.close();
		} catch (IOException e) {
			// A failure to close is logged rather than thrown.
			log.log(Level.WARNING, "Unable to close " + zipFile.getName() + ": " + e.getMessage());
		}
	}

}
