package com.alnenex.common.service;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.Note;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.parser.PlainTextPmlParser;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.Paginations;

import java.io.Reader;

import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Readers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNoteService {

	private static final Logger log = LoggerFactory.getLogger(AbstractNoteService.class);

	/**
	 * Save the notes associated with the book passed in.
	 * 
	 * @param book The book to save the notes for.
	 * @param notes The notes for the book.
	 */
	public abstract void saveNotes(Pageable book, Object notes);

	/**
	 * Removes the notes and all associated references for the book.
	 * 
	 * @param book The book whose notes are removed.
	 */
	public abstract void removeNotes(Book book);

	/**
	 * Get the notes associated with the book passed in.
	 * 
	 * @param book The book to get the notes for.
	 * @param chapterIndex
	 * @return The notes associated with the book or null if there are no associated notes.
	 */
	public abstract Object getNotes(BookEntry book, int chapterIndex);
	
	/**
	 * Gets the string to display in the notes window of the view.
	 * @param book The book associated with the note to display.
	 * @param note The note representing the actual note to display.
	 * @param paginationDimensionKey The pagination dimension and font descriptor key that uniquely identifies
	 * 	the pagination representing text alignment.
	 * @return The text for the note to display in the view.
	 */
	public String getDisplayString(BookEntry book, Note note, final String paginationDimensionKey) {
		
		StringBuffer displayString = new StringBuffer();
		
		// The pagination is looked up by the given key, so page numbers match the layout the user
		// is currently viewing.
		Pagination pagination = EreaderApplications.getApplication().getPaginationService().getPaginationFromDatabase(book, note.getChapterIndex(), paginationDimensionKey);
		int pageIndex = Paginations.getPageIndexForTextOffset(pagination, note.getStartingTextOffset());
		
		appendPageNumber(displayString, pageIndex);
		displayString.append(getNoteQuote(book, note));
		
		return displayString.toString();
	}
	
	private void appendPageNumber(StringBuffer displayString, int pageIndex) {
		
		// A page index of -1 means no page was found, and the page prefix is left out.
		if (pageIndex != -1) {
			// Page numbers shown to the user start at 1.
			int pageNumber = pageIndex + 1;
			displayString.append(new StringBuffer("p. ").append(pageNumber).append(": ").toString());
		}
	}

	/**
	 * Gets the text the note points to that is surrounded in quotes.
	 * @param note The note to return.
	 * @return A string representing the note with quotes around it, or null on error.
	 */
	public String getNoteQuote(BookEntry book, Note note) {

		String quote = null;
		
		try {
			String pml = getPml(book, note);
			PlainTextPmlParser parser = new PlainTextPmlParser(pml);
			parser.run();
			quote = new StringBuffer().append('"').append(parser.getText()).append('"').toString();
		} catch (Throwable t) {
			log.error("Error getting note quote text", t);
		}
	
		return quote;
	}

	private String getPml(BookEntry book, Note note) throws Throwable {

		Reader chapterReader = null;

		try {
			
			chapterReader = book.openChapterReader(note.getChapterIndex());
			// Offsets are in the raw PML, which includes markup, not the displayed text.
			long remainingSkip = note.getStartingPmlOffset();
			while (remainingSkip > 0) {
				long skipped = chapterReader.skip(remainingSkip);
				if (skipped <= 0) {
					if (chapterReader.read() == -1) {
						break;
					}
					skipped = 1;
				}
				remainingSkip -= skipped;
			}
			
			int notePmlLength = note.getEndingPmlOffset() - note.getStartingPmlOffset();
			char[] noteBuffer = new char[notePmlLength];
			
			// A single read may return fewer characters than requested, so Readers.read fills the
			// buffer until it is full or the chapter ends (-1 when nothing is left). The parser then
			// strips the PML markup.
			int totalRead = Math.max(0, Readers.read(chapterReader, noteBuffer));
			
			return new String(noteBuffer, 0, totalRead);
		} finally {
			// The reader is closed on every path, including when skip or read fails.
			IOUtility.safeClose(chapterReader);
		}
	}
}
