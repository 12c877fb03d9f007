/*
 * Shows the bookmarks of a book, returns the chosen one to the caller, and deletes bookmarks from
 * a context menu. The bookmarks are read once into a Vector field. The list adapter reads rows
 * from that Vector on every call, so removing an entry and setting the adapter again refreshes the
 * list. A tap sets a JUMP_TO_LOCATION result holding the bookmark's BookLocation and finishes. A
 * delete removes the entry from the Vector and through the bookmark service.
 */
package com.alnenex.android.common.ui.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.AbstractBookmarkService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.Bookmarks;
import com.alnenex.common.util.EreaderApplications;

import java.util.Vector;

import org.obtebex.android.SimpleListAdapter;

public class BookmarksActivity extends EreaderActivity
{

	/**
	 * Class constructor
	 */
	public BookmarksActivity()
	{
		super();
	}

	/**
	 * @see com.alnenex.android.common.ui.EreaderActivity#afterOnCreate(Bundle)
	 */
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		super.afterOnCreate(savedInstanceState);
		setContentView(CommonR.layout.bookmarks_activity_common);

		addBookMarkViews();
	}

	private void addBookMarkViews()
	{
		// The pagination key comes from the launching intent and is only used to build each row's
		// display text.
		String paginationKey = getIntent().getStringExtra("paginationKey");
		final AbstractBookmarkService bookMarkService = EreaderApplications.getApplication().getBookmarkService();
		// The Vector must be filled before the adapter is attached, since getCount and getItem
		// read it directly.
		setBookmarks(Bookmarks.getAllBookmarks(getBookEntry()));

		ListView listView = (ListView) getView(CommonR.id.listView);
		listView.setAdapter(createSimpleListAdapter(paginationKey, bookMarkService));
		listView.setEmptyView(getView(CommonR.id.empty));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
			{
				BookLocation bookLocation = (BookLocation) parent.getItemAtPosition(position);
				Intent intent = new Intent(Intents.JUMP_TO_LOCATION);
				Intents.putObjectExtra(intent, Intents.BOOK_LOCATION, bookLocation);
				// The location goes back as an object extra under BOOK_LOCATION, and finishing
				// returns this intent to the activity that started this screen for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		 listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MenuInflater mi = new MenuInflater(BookmarksActivity.this);
                mi.inflate(CommonR.menu.bookmark_context_common, menu);
            }
        });
	}

	private SimpleListAdapter<BookLocation> createSimpleListAdapter(
			final String paginationKey, final AbstractBookmarkService bookMarkService)
	{
		return new SimpleListAdapter<BookLocation>()
		{
			/**
			 * @see android.widget.Adapter#getView(int,
			 *      android.view.View, android.view.ViewGroup)
			 */
			public View getView(int position, View convertView, ViewGroup parent)
			{

				// Android passes an earlier row as convertView when it can; every row here is a
				// bare TextView, so it is reused as is and only created when null.
				TextView textView = (TextView) convertView;
				if (textView == null)
				{
					textView = new TextView(BookmarksActivity.this);
				}

				BookLocation item = getItem(position);
				String displayString = bookMarkService.getDisplayString(
						getBookEntry(), paginationKey, item);

				textView.setText(displayString);

				return textView;
			}

			/**
			 * @see org.obtebex.android.SimpleListAdapter#getItem(int)
			 */
			public BookLocation getItem(int position)
			{
				return getBookmarks().get(position);
			}

			/**
			 * @see org.obtebex.android.SimpleListAdapter#getCount()
			 */
			public int getCount()
			{
				return getBookmarks().size();
			}
		};

	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
	    ListView listView = (ListView) getView(CommonR.id.listView);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    
	    boolean result;
	    int resourceId = item.getItemId();
	    if (resourceId == CommonR.id.deleteBookMark)
	    {
	    	// The context menu position indexes both the list and the Vector, because the adapter
	    	// maps rows one to one onto Vector entries; for example, deleting row 2 removes the
	    	// bookmark at index 2.
	    	int position = info.position;
	    	BookLocation removedBookLocation = getBookmarks().remove(position);
	    	AbstractBookmarkService bookMarkService = EreaderApplications.getApplication().getBookmarkService();
	    	bookMarkService.remove(getBookEntry(), removedBookLocation);
	    	// Setting the same adapter again makes the list read getCount and getItem anew, so the
	    	// removed row disappears.
	    	listView.setAdapter(listView.getAdapter());
	        result = true;
	    }
	    else
	    {
	    	// Other menu items get the default handling.
	    	result = super.onContextItemSelected(item);
	    }
	    
	    return result;
	}

	private BookEntry getBookEntry()
	{
		return (BookEntry) getObjectExtra(Intents.BOOK_ENTRY);
	}

	private Vector<BookLocation> bookmarks;

	private Vector<BookLocation> getBookmarks()
	{
		return bookmarks;
	}

	private void setBookmarks(Vector<BookLocation> bookmarks)
	{
		this.bookmarks = bookmarks;
	}
}
