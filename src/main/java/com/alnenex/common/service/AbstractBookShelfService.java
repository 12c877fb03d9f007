package com.alnenex.common.service;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import java.io.IOException;

public abstract class AbstractBookShelfService {

	
	/**
	 * Adds a book to the library.
	 *
	 * @param path The directory the book was found in.
	 * @param filename The filename of the book.
	 */
	public void add(String path, String filename) throws Throwable {
		// The book is fully built, including its metadata, before it is added to the shelf.
		Book book = createBook(path, filename);
		add(book);
	}


	/**
	 * Simply adds a book to the internal data structure.  This assumes the file
	 * is in a directory on the file system and this information is already
	 * built into the book.
	 * 
	 * @param book The book to add.
	 * @throws Throwable
	 */
	public abstract void add(Book book) throws Throwable;
	
	public abstract Book getBookByFilename(String filename);
	
	/**
	 * Create a book from the filename passed in.
	 * 
	 * @param path The directory the book was found in.
	 * @param filename The filename of the book.
	 */
	public Book createBook(String path, String filename) throws IOException {

		Book book = null;
		AbstractFileService fileService = EreaderApplications.getApplication().getFileService();
		// Title example: "123_My_Book.pdb" becomes "My_Book.pdb". The extension is kept and only
		// the first underscore matters.
		String booktitle = filename;
		if (booktitle.indexOf("_") != -1) {
			// drop everything up to and including the first underscore from the title
			booktitle = booktitle.substring(booktitle.indexOf("_") + 1);
		}

		// The path is joined with '/', so the path should not end with a separator, or the name
		// will contain "//".
		long fileSize = fileService.getFileSize(path + '/' + filename);
		// Placeholders only; readBookMetadata fills in the real values after the path is set.
		book = new Book(booktitle, "", "", "", filename, fileSize, "", null, null);
				
		// The path must be set before readBookMetadata, which may need to open the file.
		book.setPath(path);

		Books.readBookMetadata(book);
		
		return book;
	}
	
	
	/**
	 * Scans the file system to make sure the bookshelf (in memory) matches the
	 * files on the file system.
	 */
	public abstract void synchronizeBooksWithFileSystem();
}
