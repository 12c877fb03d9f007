/*
 * Lists the books held locally, backed by one lazily created OfflineBookshelfAdapter that is also
 * handed to the BookshelfService. Creation sets the layout, registers a reload broadcast receiver,
 * wires the list, listens for cover-image intents and schedules a background sync with the file
 * system. Reloading, on resume or on broadcast, only notifies the adapter. Tapping a book unlocks
 * and opens it. The context menu offers book info and a confirmed delete. Cover images are applied
 * on a thread-pool thread, and the view change is posted to the UI thread.
 */
package com.alnenex.android.common.ui.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.adapter.OfflineBookshelfAdapter;
import com.alnenex.android.common.service.book.BookshelfService;
import com.alnenex.android.common.ui.BookInfoActivity;
import com.alnenex.android.common.ui.PreferenceActivity;
import com.alnenex.android.common.util.EreaderAndroidApplications;
import com.alnenex.android.common.util.Intents;
import com.alnenex.android.common.widgets.BookListItemView;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.EreaderApplications;

import java.security.InvalidKeyException;
import java.util.List;

import org.obtebex.android.AlertDialogs;
import org.obtebex.android.ListViews;
import org.obtebex.android.util.ViewGroups;
import org.obtebex.android.util.intent.IntentListener;
import org.obtebex.android.util.intent.ObjectExtraMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOfflineBookshelfActivity extends AbstractBookshelfActivity {

	/**
	 * A static field set in afterOnCreate; the delete error path relies on it being set.
	 */
	private static Logger log;
	/**
	 * Created on first use by getBookshelfAdapter. The list and the BookshelfService share this
	 * same instance.
	 */
	private OfflineBookshelfAdapter bookshelfAdapter;
	
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    	// The super call assigns the parent's logger, which the recent-purchases menu item needs.
    	super.afterOnCreate(savedInstanceState);
    	
		setContentView(CommonR.layout.bookshelfactivity_common);
		addBroadcastReceiver(new MyBroadcastReceiver(), 
									 new IntentFilter(Intents.BOOKSHELF_RELOAD_ACTION));

		log = LoggerFactory.getLogger(AbstractOfflineBookshelfActivity.class);
		
     	initializeListView();
     	addIntentListener(Intents.UPDATE_COVER_IMAGE, new MyCoverImageIntentListener());

     	// Runs on the thread pool so the file-system scan does not block creation.
     	scheduleBookShelfSynchronization();
    }
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The superclass gets first chance at the item; its handled items skip the branches below.
		boolean eventConsumed = super.onContextItemSelected(item);
		if (!eventConsumed) {
			// Resolved before branching and declared final so the delete confirmation runnable can
			// use it.
			final Book book = (Book)ListViews.getItemForMenuItem(getListView(), item);
			if (item.getItemId() == CommonR.id.bookinfo) {
				Intent intent = new Intent(this, BookInfoActivity.class);
				Intents.putObjectExtra(intent, Intents.BOOK, book);
				startActivity(intent);
			} else if (item.getItemId() == CommonR.id.deletemenu) {
				// Removal runs only in the confirm runnable; an InvalidKeyException from remove is
				// logged and shown instead of propagating.
				AlertDialogs.ask(this, "Are you sure you want to delete this book?", new Runnable() {
					public void run() {
						BookshelfService bs = (BookshelfService)EreaderApplications.getApplication().getBookshelfService();
						try {
							bs.remove(book);
						} catch (InvalidKeyException e) {
							String msg = "Error removing book.";
							log.error(msg, e);
							AlertDialogs.inform(msg);
						}
					}
				}, null);
			}
		}
		// Returns true for every item, including ones neither branch handled.
		return true;
	}
	
	private void scheduleBookShelfSynchronization() {
		EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() { 
			public void run() {
				BookshelfService bookShelfService = (BookshelfService)EreaderApplications.getApplication().getBookshelfService();
				bookShelfService.synchronizeBooksWithFileSystem();
			}
		});
	}
	
    private void initializeListView() {
        ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        Book book = (Book)parent.getItemAtPosition(position);
				EreaderApplications.getApplication().getScreenService().unlockAndOpen(book);
		    }
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Both menus are inflated into one context menu; their bookinfo and deletemenu ids
				// are handled in onContextItemSelected.
				MenuInflater mi = new MenuInflater(AbstractOfflineBookshelfActivity.this);
				mi.inflate(CommonR.menu.bookinfo_common, contextMenu);
				mi.inflate(CommonR.menu.deletebook_common, contextMenu);
			}
		});
		listView.setEmptyView(getView(CommonR.id.empty));
		// Going through the getter makes sure the field is created before the list and the service
		// receive it.
		OfflineBookshelfAdapter bookshelfAdapter = getBookshelfAdapter();
		BookshelfService bookShelfService = (BookshelfService)EreaderApplications.getApplication().getBookshelfService();
		listView.setAdapter(bookshelfAdapter);
		bookShelfService.setBookshelfAdapter(bookshelfAdapter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       	addOnlineBookshelfMenuItem(menu);
    	addPreferencesMenuItem(menu);
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    private void addOnlineBookshelfMenuItem(Menu menu) {
		String onlineBookshelfTitle = getResources().getString(CommonR.string.online_bookshelf_title);
		addMenuItem(menu, onlineBookshelfTitle, android.R.drawable.ic_menu_myplaces, new Runnable() {
			public void run() {
				EreaderAndroidApplications.getApplication().getScreenService().showOnlineBookshelf();
			}
		});
		
	}

	private void addPreferencesMenuItem(Menu menu) {
    	addMenuItem(menu, "Preferences", android.R.drawable.ic_menu_preferences, new Runnable() {
    		public void run() {
    			Intent intent = new Intent(AbstractOfflineBookshelfActivity.this, PreferenceActivity.class);
    			startActivity(intent);
    		}
    	});
    }

	/**
	 * Books are matched by reference, not equals, so only the exact Book instance held by a row
	 * updates it. Only the list's current child views are scanned. This runs off the UI thread, so
	 * the bitmap is posted with runOnUiThread.
	 */
	private void updateThumbnail(Book book, final Bitmap bitmap) {
		ListView listView = getListView();

		List<View> children = ViewGroups.getChildren(listView);
		for (final View child : children) {
			if (child instanceof BookListItemView) {
				final BookListItemView bookListItemView = (BookListItemView)child;
				if (book == bookListItemView.getBook()) {
					runOnUiThread(new Runnable() { 
						public void run() {
							bookListItemView.getThumbnailImageView().setImageBitmap(bitmap);
						}
					});
				}
			}
		}
	}
	
    @Override
    protected void afterOnResume() {
    	// Every resume refreshes the list, so changes made while the screen was hidden show up.
    	reload();
    }
    
    private ListView getListView() {
    	return (ListView)getView(CommonR.id.book_list);
    }
    
    private void reload() {
    	// Only notifies the adapter; the rows reflect whatever data the adapter reads at that
    	// moment.
    	getBookshelfAdapter().notifyDataSetChanged();
    }
    
    private OfflineBookshelfAdapter getBookshelfAdapter() {
    	if (bookshelfAdapter == null) {
    		bookshelfAdapter = new OfflineBookshelfAdapter(this);
    	}
    	
    	return bookshelfAdapter;
    }
    
	private class MyBroadcastReceiver extends BroadcastReceiver {
	
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the receiver's filter allows only this
			// action.
			if(intent.getAction().equals(Intents.BOOKSHELF_RELOAD_ACTION)){
				reload();
			}
		}
	}
	
	private class MyCoverImageIntentListener implements IntentListener {
		
		public void onIntent(final Intent intent) {
			EreaderApplications.getApplication().getThreadPool().invokeLater(new Runnable() { 
				public void run() {
					// The object extras are read on a thread-pool thread, and updateThumbnail
					// posts the view change back to the UI thread.
					ObjectExtraMap objectExtraMap = Intents.removeObjectExtras(intent);
					// The online shelf sends this action with plain extras (URL and image data),
					// which are not for this list.
					if (objectExtraMap == null) {
						return;
					}
					Book book = (Book)objectExtraMap.get(Intents.BOOK);
					Bitmap bitmap = (Bitmap)objectExtraMap.get(Intents.BITMAP);
					updateThumbnail(book, bitmap);
				}
			});
		}
	}
}
