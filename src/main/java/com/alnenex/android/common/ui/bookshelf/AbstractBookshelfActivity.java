/*
 * Base bookshelf screen that can add a "Download Recent Purchases" menu item. Subclasses decide
 * whether it appears through isShowDownloadRecentPurchasesMenuItem. The item starts a chain of
 * callbacks: authenticate, then on success retrieve the book list, then on success pass its books
 * to downloadRecentPurchases. A failure at either step shows the message it carries in a dialog.
 */
package com.alnenex.android.common.ui.bookshelf;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.net.AuthenticationResponseCallback;
import com.alnenex.common.net.BookshelfDownloadCallback;
import com.alnenex.common.service.book.shelf.AbstractBookshelfClient;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.AlertDialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBookshelfActivity extends EreaderActivity {

	/**
	 * A static field assigned in afterOnCreate, so it is set only after an instance has been
	 * created; the menu runnable and both callbacks use it.
	 */
	private static Logger log;
	
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		super.afterOnCreate(savedInstanceState);
		
		log = LoggerFactory.getLogger(AbstractBookshelfActivity.class);
	}
	
	protected abstract boolean isShowDownloadRecentPurchasesMenuItem();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isShowDownloadRecentPurchasesMenuItem()) {
			addMenuItem(menu, "Download Recent Purchases", CommonR.drawable.allbooks, new Runnable() {
				public void run() {
					log.info("Authenticating before downloading recent purchases.....");
					getBookshelfClient().authenticate(new MyAuthenticationResponseCallback());
					// The toast appears as soon as authenticate returns, and the outcome arrives
					// later through the callbacks.
					Toast.makeText(AbstractBookshelfActivity.this, "Downloading recent purchases.....", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private AbstractBookshelfClient getBookshelfClient() {
		return EreaderApplications.getApplication().getBookshelfClient();
	}

	private class MyAuthenticationResponseCallback implements AuthenticationResponseCallback {
	
		public void onFailure(String message) {
			AlertDialogs.inform(message);
		}
		
		public void onSuccess() {
			log.info("Retrieving book list before downloading recent purchases.....");
					
			// The range 0 to Integer.MAX_VALUE is passed so the retrieved list is not capped.
			getBookshelfClient().retrieveBookList(0, Integer.MAX_VALUE, new MyBookshelfDownloadCallback());
		}
	}
	
	private class MyBookshelfDownloadCallback implements BookshelfDownloadCallback {
		
		public void onFailure(String message) {
			AlertDialogs.inform(message);
		}
		
		public void onSuccess(BookshelfResponse bookshelfResponse) {
			log.info("Downloading recent purchases.....");
			
			getBookshelfClient().downloadRecentPurchases(bookshelfResponse.getBooks());
		}
	}
}
