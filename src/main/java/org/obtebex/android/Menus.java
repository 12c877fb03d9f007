package org.obtebex.android;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows or hides the items of a menu by group.
 */
public class Menus {

	public static void showGroupAndHideOthers(Menu menu, int groupId) {
		setVisibleByGroup(menu, groupId, true);
	}

	public static void hideGroupAndShowOthers(Menu menu, int groupId) {
		setVisibleByGroup(menu, groupId, false);
	}

	/**
	 * Items of the group get groupVisible, all other items the opposite.
	 */
	private static void setVisibleByGroup(Menu menu, int groupId, boolean groupVisible) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			boolean inGroup = item.getGroupId() == groupId;
			// Example: showing group 2 makes every item of group 2 visible and hides every other
			// item, including those in Menu.NONE.
			item.setVisible(inGroup == groupVisible);
		}
	}
}
