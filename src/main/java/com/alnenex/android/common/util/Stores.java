/*
 * Holds plain string keys with no class-name prefix, unlike Preferences and Intents here; each
 * value is the camel-case form of its constant name.
 */
package com.alnenex.android.common.util;

public class Stores {
    public static final String BOOK_KEY = "bookKey";
    public static final String CHAPTER_INDEX = "chapterIndex";
    public static final String TEXT_OFFSET = "textOffset";
    public static final String COVER_URL = "coverUrl";

    public static final String UNLOCK_CREDENTIALS = "unlockCredentials";
    public static final String PAGINATION_KEY = "paginationKey";
}
