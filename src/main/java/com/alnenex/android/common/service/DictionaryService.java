package com.alnenex.android.common.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alnenex.android.common.util.Intents;
import com.alnenex.common.service.AbstractDictionaryService;

import java.util.Vector;

import org.obtebex.android.util.Activities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictionaryService extends AbstractDictionaryService {

	private static final Logger log = LoggerFactory.getLogger(DictionaryService.class);

	/* Name of the preferences , persisted in apps preferences */
	private static final String DICTIONARY_PREFERENCES = DictionaryService.class.getName() + ".DICTIONARY_PREFERENCES";

	/* Name of the last opened dictionary filename persisted in apps preferences */
	private static final String LAST_OPENED_DICTIONARY_FILENAME = DictionaryService.class.getName()
			+ ".LAST_OPENED_DICTIONARY";


	/**
	 * Called on term search completions with the search results.
	 */
	public void onTermSearchComplete(Vector searchResults) {
		
		// Results go out as a SEARCH_COMPLETED_ACTION broadcast from the main activity, so
		// listeners need a receiver registered for that action.
		final Intent intent = new Intent(Intents.SEARCH_COMPLETED_ACTION);
		Intents.putObjectExtra(intent, Intents.SEARCH_RESULTS, searchResults);
		Activities.getMainActivity().sendBroadcast(intent);
	}

	/**
	 * Called on term definition completion with the result PML content
	 */
	@Override
	public void onDefinitionLookupComplete(String term, String definitionPml) {
		// Only the definition PML is broadcast. The term is not put in the intent.
		final Intent intent = new Intent(Intents.DEFINITION_LOOKUP_ACTION);
		intent.putExtra(Intents.PML, definitionPml);
		Activities.getMainActivity().sendBroadcast(intent);
	}

	/**
	 * Retrieve last dictionary filename from the preferences
	 */
	protected String getLastDictionaryFilename() {

		SharedPreferences preferences = getDictionaryPreferences();

		// Null when no dictionary filename has been stored yet.
		return preferences.getString(LAST_OPENED_DICTIONARY_FILENAME, null);
	}

	private SharedPreferences getDictionaryPreferences() {
		SharedPreferences preferences = Activities.getMainActivity().getSharedPreferences(DICTIONARY_PREFERENCES,
				Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * Persist the last dictionary filename in the preferences
	 */
	@Override
	protected void setLastDictionaryFilename(String dictionaryFileName) {

		SharedPreferences preferences = getDictionaryPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString(LAST_OPENED_DICTIONARY_FILENAME, dictionaryFileName);
		// commit writes synchronously on the calling thread.
		prefEditor.commit();
	}
}
