/*
 * Defines string constants for intent actions and extras. Each is built by appending a suffix to
 * this class's fully qualified name, so every string carries the class name.
 */
package com.alnenex.android.common.util;

public class Intents extends org.obtebex.android.util.intent.Intents {
	/**
	 * Class.getName gives the fully qualified name, so PAGINATION_UPDATED becomes
	 * com.alnenex.android.common.util.Intents.PAGINATION_UPDATED, and moving or renaming this
	 * class changes every key below.
	 */
	public static final String M = Intents.class.getName();
	
	/*
	 * Actions
	 */
	public static final String BOOKSHELF_RELOAD_ACTION = Intents.M + ".BOOKSHELF_RELOAD_ACTION";
	public static final String PAGINATION_UPDATED = Intents.M + ".PAGINATION_UPDATED";
	/**
	 * The string value ends in JUMP_TO_OFFSET, not the field name, so senders and receivers should
	 * use this constant rather than typing the text.
	 */
	public static final String JUMP_TO_LOCATION = Intents.M + ".JUMP_TO_OFFSET";
	public static final String ONLINEBOOKSHELF_ACTION = Intents.M + ".ONLINEBOOKSHELF_ACTION";
	public static final String UPDATE_COVER_IMAGE = Intents.M + ".UPDATE_COVER_IMAGE";

	/*
	 * Extras
	 */
	public static final String MESSAGE = Intents.M + ".message";
	public static final String STATUS = Intents.M + ".status";
	public static final String DATA = Intents.M + ".data";
	public static final String SUCCESS = Intents.M + ".success";
	public static final String FAIL = Intents.M + ".fail";
	/**
	 * The next three values carry an EXTRA_ prefix after the class name that their field names
	 * lack.
	 */
	public static final String BOOK_FILENAME = Intents.M + ".EXTRA_BOOK_FILENAME";
	public static final String BOOK_LOCATION = Intents.M + ".EXTRA_BOOK_LOCATION";
	public static final String IMAGE_FILENAME = Intents.M + ".EXTRA_IMAGE_FILENAME";
	public static final String PAGINATION_WIDTH = Intents.M + ".PAGINATION_WIDTH";
	public static final String COVER_URL = Intents.M + ".COVER_URL";
	public static final String ALTERNATE_CONTENT = Intents.M + ".ALTERNATE_CONTENT";
	/**
	 * The value suffix is BOOK_ENTRY_PARCELABLE, which differs from the field name.
	 */
	public static final String BOOK_ENTRY = Intents.M + ".BOOK_ENTRY_PARCELABLE";
	public static final String NOTES = Intents.M + ".NOTES";
	public static final String NOTE = Intents.M + ".NOTE";
	public static final String SEARCH_RESULTS = Intents.M + ".SEARCH_RESULTS";
	public static final String SEARCH_COMPLETED_ACTION = Intents.M + ".SEARCH_COMPLETED_ACTION";
	public static final String DICTIONARY_TERM = Intents.M + ".DICTIONARY_TERM";
	public static final String PML = Intents.M + ".PML";
	public static final String DEFINITION_LOOKUP_ACTION = Intents.M + ".DEFINITION_LOOKUP_ACTION";
	public static final String PAGINATION_KEY = Intents.M + ".PAGINATION_KEY";
	public static final String CHAPTER_FOUND = Intents.M + ".CHAPTER_FOUND";
	public static final String CHAPTER_INDEX = Intents.M + ".CHAPTER_INDEX";
	public static final String PAGINATION = Intents.M + ".PAGINATION";
	public static final String LINK_ANCHOR_FOUND = Intents.M + ".LINK_ANCHOR_FOUND";
	public static final String LINK_ANCHOR = Intents.M + ".LINK_ANCHOR";
	public static final String BOOKSHELF_RESPONSE = Intents.M + ".BOOKSHELF_RESPONSE";
	public static final String BOOK = Intents.M + ".BOOK";
	public static final String CREATE_ACCOUNT = Intents.M + ".CREATE_ACCOUNT";
	public static final String SECURITY_QUESTION_REQUEST = Intents.M + ".SECURITY_QUESTION_REQUEST";
	public static final String SECURITY_QUESTIONS = Intents.M + ".SECURITY_QUESTIONS";
	public static final String PAGINATION_COMPLETE = Intents.M + ".PAGINATION_COMPLETE";
	public static final String BOOK_KEY = Intents.M + ".BOOK_KEY";
	public static final String SHOW_CONTEXT_MENU = Intents.M + ".SHOW_CONTEXT_MENU";

	/**
	 * These two are literal strings that start with the letter M and are not built from the M
	 * field above, so they hold no class name.
	 */
	public static final String PROCESSING = "M.processing";
	public static final String IDLE = "M.idle";
}
