package com.alnenex.android.common.ui.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.dictionary.RetrieveDefinitionWorker;
import com.alnenex.common.util.EreaderApplications;

import org.obtebex.mobile.util.text.Text;

/**
 * Shows a definition for one term, using the reader's pagination to lay out the text that arrives
 * from a background lookup.
 */
public class DefinitionActivity extends AbstractReaderActivity {
	
	/**
	 * Placeholder shown until the definition broadcast replaces it with the returned text.
	 */
	private String content = "Looking up definition.....";
	
	/**
	 * @see com.alnenex.android.common.ui.reader.AbstractReaderActivity
	 */
	@Override
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		super.afterOnCreate(savedInstanceState);
		
		// The receiver is registered before the lookup is queued, so a result that comes back
		// quickly is not missed.
		addBroadcastReceiver(new DefinitionActivity.MyBroadcastReceiver(),
				new IntentFilter(Intents.DEFINITION_LOOKUP_ACTION));
		
		String term = getTerm();
		TextView titleView = getTitleView();
		titleView.setText(term);
		
		// The lookup runs on the application thread pool, and the result comes back only as a
		// DEFINITION_LOOKUP_ACTION broadcast.
		this.retreiveDefinition(term);
		
	}
	
	protected boolean isDisplayTitle()
	{
		return true;
	}
	
	private void retreiveDefinition(String term) {
		RetrieveDefinitionWorker retrieveDefinitionWorker = new RetrieveDefinitionWorker(getPdbBookEntry(), term);
		EreaderApplications.getApplication().getThreadPool().invokeLater(retrieveDefinitionWorker, 1);
	}
	
	/**
	 * @see com.alnenex.android.common.ui.EreaderActivity#getBookEntry()
	 */
	private PdbBookEntry getPdbBookEntry()
	{
		// The cast assumes the book entry given to this activity is a PdbBookEntry; any other
		// entry type fails here with a ClassCastException.
		return (PdbBookEntry)getBookEntry();
	}
	
	/**
	 * @see com.alnenex.android.common.ui.reader.AbstractReaderActivity#getAlternateContent()
	 */
	@Override
	protected String getAlternateContent()
	{
		// The reader renders this string in place of book content, so it shows the placeholder
		// first and the definition later.
		return getContent();
	}
	
	/**
	 * Reapplies the last recorded pagination dimensions.
	 */
	private void setPaginationDimensions()
	{
		// Replays the dimensions recorded by the override below. Until that override has run there
		// are none, and the window focus change that brings them paginates the new content then.
		if (getScreenDimensions() != null)
		{
			super.setPaginationDimensions(getScreenDimensions(), getUsedWidth(), getUsedHeight());
		}
	}
	
	
	/**
	 * Passes the dimensions to the super implementation and records them so
	 * they can be reapplied once the definition arrives.
	 * 
	 * @see com.alnenex.android.common.ui.reader.AbstractReaderActivity#setPaginationDimensions(int[],
	 *      int, int)
	 */
	@Override
	protected void setPaginationDimensions(int[] screenDimensions, int usedWidth, int usedHeight)
	{
		super.setPaginationDimensions(screenDimensions, usedWidth, usedHeight);
		// The values are kept so pagination can be redone when the definition arrives, since the
		// size of the view does not change.
		setScreenDimensions(screenDimensions);
		setUsedWidth(usedWidth);
		setUsedHeight(usedHeight);
	}
	
	
	private String getTerm()
	{
		// Returns null if the launching intent carries no term.
		return getIntent().getStringExtra(Intents.DICTIONARY_TERM);
	}
	
	/**
	 * The definition view does not display the goto menu item.
	 * 
	 * @return true if the goto menu option should be displayed.
	 */
	@Override
	protected boolean displayGoToPageMenuItem() {
		return false;
	}
	
	private int[] screenDimensions;
	private int[] getScreenDimensions()
	{
		return screenDimensions;
	}
	private void setScreenDimensions(int[] screenDimensions)
	{
		this.screenDimensions = screenDimensions;
	}
	
	
	private int usedWidth;
	
	private int getUsedWidth()
	{
		return usedWidth;
	}
	private void setUsedWidth(int usedWidth)
	{
		this.usedWidth = usedWidth;
	}
	
	
	private int usedHeight;
	private int getUsedHeight()
	{
		return usedHeight;
	}
	private void setUsedHeight(int usedHeight)
	{
		this.usedHeight = usedHeight;
	}
	
	
	private String getContent()
	{
		return content;
	}
	private void setContent(String content)
	{
		this.content = content;
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the lookup action is handled, even though the filter registered for this
			// receiver admits nothing else.
			if (intent.getAction().equals(Intents.DEFINITION_LOOKUP_ACTION))
			{
				String pml = intent.getStringExtra(Intents.PML);
				// A null or empty result is shown as a fixed message rather than as a blank page.
				if (Text.isNull(pml))
				{
					pml = "Definition not found.";
				}
				setContent(pml);
				// The viewer helper is rebuilt before pagination is reapplied, so that the new
				// content is laid out.
				initializeBookViewerHelper();
				setPaginationDimensions();
			}
		}
	}
	
}
