/*
 * Abstract file-system layer in which subclasses supply platform paths, streams, sizes and
 * deletion, and the base builds on them. getCurrentPath joins a storage root with the working
 * directory, using the external root only when an SD card is both present and preferred. The other
 * helpers raise an alert on low space, filter filenames, and delete a book's file through Books.
 */
package com.alnenex.common.service;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.obtebex.mobile.util.text.Characters;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFileService {

	private static final Logger log = LoggerFactory.getLogger(AbstractFileService.class);

	public abstract boolean deleteFile(String pathToDelete);
	public abstract String getExternalStoragePath();
	public abstract String getHelpFileName();
	public abstract String getInternalStoragePath();
	public abstract boolean isMassStorageEnabled();
	public abstract boolean isSDCardPreferred();
	public abstract boolean isSDCardPresent();
	public abstract String getWorkingDirectory();
	public abstract void deleteFiles(String directory, String filesToLookFor);
	public abstract long getFileSize(String fullyQualifiedFilename) throws IOException;
	public abstract void writeFile(String pathToFile, byte[] data) throws IOException;
	public abstract void ensureFileExists(String fullyQualifiedFilename) throws IOException;
	public abstract OutputStream openOutputStream(String filename, boolean append) throws IOException;
	public abstract InputStream openInputStream(String pathToFile) throws IOException;
	public abstract InputStream openSpecialInputStream(String pathToFile) throws IOException;
	public abstract long getAvailableSpace();
	
	/**
	 * Checks to see how much free space is left and informs the user when
	 * it has run out.
	 */
	public void notifyIfMemoryIsLow() {
		
		long availableSpace = getAvailableSpace();
		
		// Only a value below 1, that is zero or negative, raises the alert; the value is divided
		// by 1024.00 for display, so 0 shows as 0.0KB.
		if (availableSpace < 1) {
			AlertService alertService = EreaderApplications.getApplication().getAlertService();
			alertService.inform("There is only " + ((double)availableSpace / 1024.00) + "KB storage space available");
		}
	}
	
	/**
	 * Accepts letters and digits as Characters.isAlphanumeric decides, plus underscore, period and
	 * dash.
	 */
	private static boolean isValidFilenameCharacter(char testChar) {
		
		boolean isValid = false;
		
		if (Characters.isAlphanumeric(testChar)) {
			isValid = true;
		}
		else {
			switch (testChar) {
				case '_':
					isValid = true;
					break;
				case '.':
					isValid = true;
					break;
				case '-':
					isValid = true;
					break;
			}
		}
		
		return isValid;
	}
	
	/**
	 * Removes any characters from the filename that are not letters,
	 * numbers, underscores, dashes, or periods ('.').
	 *  
	 * @param oldFileName The filename to remove invalid characters from.
	 * @return The corrected filename.
	 */
	public static String getSafeFileName(final String oldFileName) {

		StringBuffer newFileName = new StringBuffer(); 

		// Keeps accepted characters in order and drops the rest, so "my book?.pdb" becomes
		// "mybook.pdb"; a null name throws NullPointerException and an all-invalid name yields an
		// empty string.
		for (int i = 0; i < oldFileName.length(); i++) {
			char c = oldFileName.charAt(i);
			if (isValidFilenameCharacter(c)) {
				newFileName.append(c);
			}
		}

		return newFileName.toString();
	}
	
	

	/**
	 * The path currently in use.  Returns either the internal storage or external
	 * storage path based on settings and paths.
	 * 
	 * @return The path to save files to.
	 */
	public String getCurrentPath() {
		
		StringBuffer storagePath = new StringBuffer();
		
		if (isSDCardPresent() && isSDCardPreferred()) {
			storagePath.append(getExternalStoragePath());
		}
		else {
			storagePath.append(getInternalStoragePath());
		}
		
		
		// Adds a separator only if the root lacks one, so "/sdcard" and "/sdcard/" both become
		// "/sdcard/"; the root must be non-empty or charAt(-1) throws.
		int lastCharacterIndex = storagePath.length() - 1;
		if (storagePath.charAt(lastCharacterIndex) != '/') {
			storagePath.append('/');
		}
		
		storagePath.append(getWorkingDirectory());
		
		lastCharacterIndex = storagePath.length() - 1;
		// The same trailing-slash rule for the working directory, so "/sdcard/" plus "books" gives
		// "/sdcard/books/".
		if (lastCharacterIndex > 0 && storagePath.charAt(lastCharacterIndex) != '/') {
			storagePath.append('/');
		}

		return storagePath.toString();
	}
	
	public void deleteFile(Book book) {
	 
		String path = Books.getBookPath(book);
		// A path that Text.isNull flags only logs a warning; any other path goes to the abstract
		// deleteFile(String).
		if (Text.isNull(path)) {
			log.warn("Cannot delete file. Path is null for Book.  Perhaps this book never finished downloading completely: " + book);
		}
		else {
			deleteFile(path);
		}
	}
}
