/*
 * Lets the user search the current book's dictionary for a term and open the definition of a
 * chosen match. A search posts a DictionarySearchWorker to the application thread pool, and its
 * results come back as a SEARCH_COMPLETED_ACTION broadcast that the inner receiver turns into the
 * list adapter. Tapping a listed term starts the definition screen for that term with the same
 * book entry. The list view is kept in a field by initializeListView, and both the search button
 * and the receiver rely on it.
 */
package com.alnenex.android.common.ui.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.intent.DefinitionActivityIntent;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.dictionary.DictionarySearchWorker;
import com.alnenex.common.util.EreaderApplications;

import java.util.List;

import org.obtebex.android.util.intent.ObjectExtraMap;
import org.obtebex.mobile.util.text.Text;

public class DictionaryActivity extends EreaderActivity {
	
	/**
	 * @see com.alnenex.android.common.ui.EreaderActivity#afterOnCreate(android.os.Bundle)
	 */
	@Override
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		super.afterOnCreate(savedInstanceState);
		// The layout must be set before the helpers below look up views in it.
		setContentView(CommonR.layout.dictionary_activity_common);
		
		// The receiver is registered before the search button is wired, so it is in place before
		// any search can be started.
		addBroadcastReceiver(new DictionaryActivity.MyBroadcastReceiver(),
				new IntentFilter(Intents.SEARCH_COMPLETED_ACTION));
		
		setTitle();
		initializeSearchButton();
		initializeListView();
	}
	
	/**
	 * Create the menu for this screen
	 * 
	 * @see com.alnenex.android.common.ui.EreaderActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		// The PML dump item is added first, then the superclass builds the rest of the menu.
		addPmlDumpMenuItem(menu, getBookEntry());
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	private void initializeListView()
	{
		ListView listView = (ListView) getView(CommonR.id.listView);
		setListView(listView);
		listView.setEmptyView(getView(CommonR.id.empty));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// The adapter holds plain strings, so the clicked item is the term itself.
				String term = (String) parent.getItemAtPosition(position);
				Intent intent = new DefinitionActivityIntent(DictionaryActivity.this, getBookEntry(), term);
				startActivity(intent);
			}
		});
		
	}
	
	
	private void initializeSearchButton()
	{
		Button searchButton = (Button) getView(CommonR.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				EditText searchEdit = (EditText) getView(CommonR.id.searchEdit);
				String searchString = searchEdit.getText().toString();
				
				// Input that Text.isNull rejects starts no search.
				if (!Text.isNull(searchString))
				{
					this.startSearch(searchString);
				}
			}
			
			private void startSearch(String searchString)
			{
				// Clearing the adapter drops the previous results, so the list shows its empty
				// view until the new results arrive.
				getListView().setAdapter(null);
				DictionarySearchWorker dictionarySearchWorker = new DictionarySearchWorker(getBookEntry(),
						searchString);
				EreaderApplications.getApplication().getThreadPool().invokeLater(dictionarySearchWorker,
						1);
			}
		});
	}
	
	private void setTitle()
	{
		TextView titleView = (TextView) getView(CommonR.id.title);
		titleView.setText(getBookEntry().getBook().getTitle());
	}
	
	/**
	 * The book entry arrives as an object extra and is cast to PdbBookEntry; each call reads it
	 * again from the extras.
	 */
	private PdbBookEntry getBookEntry()
	{
		return (PdbBookEntry) getObjectExtra(Intents.BOOK_ENTRY);
	}
	
	
	private ListView listView;
	private ListView getListView()
	{
		return listView;
	}
	private void setListView(ListView listView)
	{
		this.listView = listView;
	}
	
	
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intents.SEARCH_COMPLETED_ACTION))
			{
				// Results travel as object extras rather than standard intent extras; the list
				// under SEARCH_RESULTS holds the matching terms, and each term becomes one row.
				ObjectExtraMap objectExtras = Intents.removeObjectExtras(intent);
				List<String> results = (List<String>) objectExtras.get(Intents.SEARCH_RESULTS);
				DictionaryActivity.this.getListView().setAdapter(
						new ArrayAdapter<String>(DictionaryActivity.this, android.R.layout.simple_list_item_1, results));
			}
		}
	}
}
