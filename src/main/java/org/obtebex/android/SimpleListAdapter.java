package org.obtebex.android;

import android.widget.BaseAdapter;

/**
 * List adapter whose items are typed; the item id is the position.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

	public abstract T getItem(int position);

	public long getItemId(int position) {
		// Because ids are positions, they change when items are inserted or moved.
		return position;
	}
}
