package org.obtebex.android;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Helpers for list views.
 */
public class ListViews {

	/**
	 * The list item a context menu item was opened on.
	 */
	public static Object getItemForMenuItem(ListView listView, MenuItem menuItem) {
		// Works only for a context menu opened on an AdapterView; any other menu info fails the
		// cast.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		return listView.getItemAtPosition(menuInfo.position);
	}
}
