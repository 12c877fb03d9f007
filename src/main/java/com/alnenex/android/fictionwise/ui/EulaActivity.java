/*
 * Builds the licence text from two raw resources and offers accept and decline through both
 * on-screen buttons and option-menu items, all routed to the same two methods. Accepting records
 * it through the application's preference service and then opens the offline bookshelf. Declining
 * only closes the screen.
 */
package com.alnenex.android.fictionwise.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.fictionwise.R;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.util.EreaderApplications;

import java.io.IOException;

import org.obtebex.android.util.Activities;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EulaActivity extends EreaderActivity {
	private static final Logger log = LoggerFactory.getLogger(EulaActivity.class);

	@Override
	protected void afterOnCreate(Bundle icicle) {
		super.afterOnCreate(icicle);
		
		setContentView(R.layout.eula_activity);

		try {
			String eula = IOUtility.getInputStreamAsString(getResources().openRawResource(R.raw.eula));
			// The second text follows a separator. If either read throws, setText is skipped, the
			// view keeps its layout text, and the buttons below are still wired.
			eula += "\n\n----\n\n";
			eula += IOUtility.getInputStreamAsString(getResources().openRawResource(R.raw.w3clicense));

			getEulaInfo().setText(eula);
		}
		catch (IOException e) {
			log.error("Unable to load EULA activity text.", e);
		}
		
		Button accept = (Button) getView(R.id.acceptButton);
		Button decline = (Button) getView(R.id.declineButton);
		
		View.OnClickListener clickListener = new MyClickListener();
		accept.setOnClickListener(clickListener);
		decline.setOnClickListener(clickListener);
	}

	private void accept() {
		PreferenceService prefs = EreaderApplications.getApplication().getPreferenceService();
		prefs.acceptEula();
		
		// Finishing removes this screen, so Back from the bookshelf does not return to the
		// licence.
		finish();
		Activities.startActivity(OfflineBookshelfActivity.class);
	}

	private void decline() {
		// Nothing is stored, so the licence stays unaccepted in the preference service.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu items mirror the buttons: each Runnable calls the same accept or decline
		// method.
		addMenuItem(menu, "Accept", 0, new Runnable() {
      @Override
      public void run() {accept();}
		});
		
		addMenuItem(menu, "Decline", 0, new Runnable() {
      @Override
      public void run() {decline();}
		});

    return super.onCreateOptionsMenu(menu);
	}

	private TextView getEulaInfo() {
		return (TextView) getView(R.id.eula_view);
	}
	
	private class MyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.acceptButton) {
        accept();
      }
      else if (view.getId() == R.id.declineButton) {
        decline();
      }
    }
  }
}
