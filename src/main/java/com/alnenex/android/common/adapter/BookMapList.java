/*
 * Keys each Book by Books.getKey inside a MapList, which lets OfflineBookshelfAdapter look up
 * books by key.
 */
package com.alnenex.android.common.adapter;

import com.alnenex.android.common.util.MapList;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.Books;

class BookMapList extends MapList<String, Book> {

	protected String getKey(Book object) {
		return Books.getKey(object);
	}
}
