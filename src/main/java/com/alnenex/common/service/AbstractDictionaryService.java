package com.alnenex.common.service;

import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.BookUnlockService;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.EreaderApplications;

import java.util.Vector;

public abstract class AbstractDictionaryService {


	/**
	 * Last dictionary used for the lookup, or null if there is none.
	 */
	public PdbBookEntry getLastDictionary() {
		
		// Returns null when no filename is stored, or when the stored filename no longer matches a
		// book on the shelf.
		String dictionaryFilename = getLastDictionaryFilename();

		PdbBookEntry dictionary = null;
		AbstractBookShelfService bookSelfService = EreaderApplications.getApplication().getBookshelfService();
		
		if (dictionaryFilename != null) {
			Book dictionaryBook = bookSelfService.getBookByFilename(dictionaryFilename);
			if (dictionaryBook != null) {
				// The cast assumes that only PDB books are stored as dictionaries.
				dictionary = (PdbBookEntry) BookUnlockService.unlockAndOpenWithAnyCombination(dictionaryBook);
			}
		}

		return dictionary;
	}

	protected abstract String getLastDictionaryFilename();
	protected abstract void setLastDictionaryFilename(String value);
	
	/**
	 * Last dictionary used for the lookup.
	 */
	public void setLastDictionary(BookEntry dictionary) {
		
		// Only the filename is stored, so the dictionary is found again later by filename lookup.
		String dictionaryFilename = dictionary.getBook().getFilename();
		setLastDictionaryFilename(dictionaryFilename);
	}
	

	/**
	 * Called when the lookup of a term in the dictionary has completed. 
	 * @param term The term that was looked up.
	 * @param definition The definition found for the term.
	 */
	public abstract void onDefinitionLookupComplete(String term, String definition);
	
	
	/**
	 * Called when the search for a term in the dictionary has completed. 
	 * @param referenceItems The items found by the search.
	 */
	public abstract void onTermSearchComplete(Vector referenceItems);
}
