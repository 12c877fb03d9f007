/*
 * Holds a shared text size constant for book list titles.
 */
package com.alnenex.android.common.util;

public class Fonts {
	public static final float BOOK_LIST_TITLE_TEXT_SIZE = 20;
}
