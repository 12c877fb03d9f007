/*
 * Explicit intent that starts DefinitionActivity, carrying the dictionary BookEntry as an object
 * extra under BOOK_ENTRY and the term to look up as a String extra.
 */
package com.alnenex.android.common.intent;

import android.content.Context;
import android.content.Intent;

import com.alnenex.android.common.ui.dictionary.DefinitionActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.service.book.BookEntry;

public class DefinitionActivityIntent extends Intent {

	public DefinitionActivityIntent(Context packageContext, BookEntry dictionaryBook, String term) {
		super(packageContext, DefinitionActivity.class);
		Intents.putObjectExtra(this, Intents.BOOK_ENTRY, dictionaryBook);
		putExtra(Intents.DICTIONARY_TERM, term);
	}

}
