package com.alnenex.common.service;

import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.util.text.Text;

public abstract class PreferenceService {

	public abstract int getLeadingValue();

	public abstract int getMarginValue();

	public abstract boolean isAutoDownloadEnabled();

	public abstract String getLeadingSetting();

	public abstract String getMarginSetting();

	public abstract String getPassword();

	public abstract String getScreenOrientation();

	/**
	 * The index selects one of the storage locations.
	 */
	public abstract int getStorageLocationIndex();

	/**
	 * Get the most recent username for which credentials have been stored, or
	 * null if no username/password has ever been saved.
	 */
	public abstract String getUsername();

	/**
	 * Colors are returned as int values.
	 */
	public abstract int getFontColor();

	public abstract int getBackgroundColor();

	public abstract int getDefaultTextSelectionAction();

	public abstract boolean isJustifyText();

	public abstract void setAutoDownloadEnabled(boolean value);

	public abstract void setLeadingValue(int leadingValue);

	public abstract void setMarginValue(int marginValue);

	public abstract void setLeadingSetting(String suppliedLeadingSetting);

	public abstract void setMarginSetting(String suppliedMarginSetting);

	public abstract void setScreenOrientation(String value);

	public abstract void setStorageLocationIndex(int newStorageLocationIndex);

	public abstract FontDescriptor getFontDescriptor();

	public abstract void setJustifyText(boolean value);

	public abstract void setBackgroundColor(int value);

	public abstract void setFontColor(int value);

	public abstract void setDefaultTextSelectionAction(int value);

	/**
	 * Returns true if and only if the user has accepted the End User License
	 * Agreement.
	 */
	public abstract boolean isEulaAccepted();

	/**
	 * Marks the License Agreement as having been accepted by the user.
	 */
	public abstract void acceptEula();

	/**
	 * Indicates whether credentials have been saved, i.e. whether a username
	 * is stored.
	 */
	public boolean areCredentialsStored() {
		// An empty or null username counts as no stored credentials, whatever password was saved.
		return !Text.isNull(getUsername());
	}

	/**
	 * Saves a sync username and password in the preferences.
	 * 
	 * @param user
	 *            The sync username.
	 * @param pass
	 *            The sync password.
	 */
	public abstract void saveCredentials(String user, String pass);

	/**
	 * Controls whether turning a page is animated.
	 */
	public abstract boolean isPageTurnAnimationsEnabled();

	public abstract void setPageTurnAnimationsEnabled(boolean newPageTurnAnimationsEnabled);

}
