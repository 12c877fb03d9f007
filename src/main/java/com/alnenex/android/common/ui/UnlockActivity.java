/*
 * Shows a form for unlocking the book passed in the starting intent and, on success, opens it. On
 * creation the purchaser name and the card label's suffix are filled in from that book, and one
 * click listener is attached to both buttons. OK trims the entered card number, checks it with the
 * application's unlock service, then calls unlockBook. unlockBook unlocks and opens the book
 * through BookUnlockService, stores the credentials, starts the viewer and closes this screen;
 * Cancel only closes it.
 */
package com.alnenex.android.common.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.store.UnlockCredentialsStore;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.UnlockCredentials;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.AbstractUnlockService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.BookUnlockService;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.android.Activity;
import org.obtebex.android.AlertDialogs;
import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockActivity extends Activity {

	private static Logger log = LoggerFactory.getLogger(UnlockActivity.class);
	
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, and the icon
		// drawable can only be set after the content view exists, so these three calls must stay
		// in this order.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(CommonR.layout.unlockactivity_common);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
															  android.R.drawable.ic_dialog_alert);
		// A failure while reading the book is logged and shown, but setup goes on, so the buttons
		// still work and the user can still type a number or cancel.
		try {
    		Book book = getBook();
    		String fullName = book.getUnlockName();
    		if (!Text.isNull(fullName)) {
    			EditText purchaserEdit = getNameView();
    			purchaserEdit.setText(fullName);
    		}
			TextView unlockCardLabel = getUnlockCardLabel();
			String last4ccCode = book.getUnlockCard();
			// The label text holds an "X" placeholder for the card suffix
			if (!Text.isNull(last4ccCode)) {
				// replaceAll swaps every capital X in the label, so a label "Card X" with suffix
				// 1234 becomes "Card  ending in 1234".
				unlockCardLabel.setText(unlockCardLabel.getText().toString().replaceAll("X", " ending in " + last4ccCode));
			} else {
				// With no stored card suffix the placeholder is simply removed.
				unlockCardLabel.setText(unlockCardLabel.getText().toString().replaceAll("X", ""));
			}
		} catch (Throwable e) {
			String msg = "Error getting stored unlock credentials";
			log.error(msg, e);
			AlertDialogs.inform(msg);
		}
		
		View.OnClickListener listener = new MyClickListener();
		Button okButton = (Button)getView(CommonR.id.okButton);
		okButton.setOnClickListener(listener);
		Button cancelButton = (Button)getView(CommonR.id.cancelButton);
		cancelButton.setOnClickListener(listener);
		getUnlockCodeView().requestFocus();
    }
    
    private EditText getUnlockCodeView() {
    	return (EditText)getView(CommonR.id.unlockEdit);
    }
    
    private TextView getUnlockCardLabel() {
    	return (TextView)getView(CommonR.id.unlockCardLabel);
    }
    
    private EditText getNameView() {
    	return (EditText)getView(CommonR.id.purchaserEdit);
    }
    
    /**
     * The book is read again from the intent extra on each call, and unlockBook relies on this.
     */
    private Book getBook() {
    	return (Book)getObjectExtra(Intents.BOOK);
    }
    
	/**
	 * Shared by the OK and Cancel buttons and dispatches on the clicked view's id.
	 */
	private class MyClickListener implements View.OnClickListener {
		
		public void onClick(View view) {
			if (view.getId() == CommonR.id.okButton) {
				String name = getNameView().getText().toString();
				// Only the card number is trimmed, so surrounding spaces never reach isValid or
				// the stored credentials.
				String creditCardCode = getUnlockCodeView().getText().toString().trim();

				AbstractUnlockService unlockService = EreaderApplications.getApplication().getUnlockService();
				if (unlockService.isValid(creditCardCode)) {
					unlockBook(name, creditCardCode);
				} else {
        			String msg = "The specified credit card number is not valid.";
					AlertDialogs.inform(msg);
					log.info(msg);
				}
			} else if (view.getId() == CommonR.id.cancelButton) {
			    finish();
			}
		}
		
		/**
		 * Credentials are persisted only when unlockAndOpen returns a non-null entry, so a
		 * rejected number is never stored. A null result and a thrown error show the same message,
		 * and the screen then stays open.
		 */
		private void unlockBook(String name, String cardNumber) {
			UnlockCredentials unlockCredentials = new UnlockCredentials(name, cardNumber);
			Book book = getBook();
			try {
				BookEntry bookEntry = BookUnlockService.unlockAndOpen(book, unlockCredentials);
				if (bookEntry != null) {
					UnlockCredentialsStore.instance().persist(unlockCredentials);
					EreaderApplications.getApplication().getScreenService().openBookViewer(bookEntry);
					finish();
				} else {
					AlertDialogs.inform("Unlock failed");
				}
			} catch (Throwable t) {
				AlertDialogs.inform("Unlock failed");
				log.warn("Unlocking failed for book: " + book.getFilename(), t);
			}
		}
	}
}
