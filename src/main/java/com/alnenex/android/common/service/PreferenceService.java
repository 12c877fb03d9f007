/*
 * Reads and writes the reader's settings, saved credentials and EULA flag in one private
 * SharedPreferences file, fetched through the main activity on every call. Each getter passes the
 * default used when its key has never been written. Each setter opens a fresh editor, puts one or
 * two keys and commits at once. Nothing is cached here, so a value written by a setter is what the
 * matching getter returns on its next call.
 */
package com.alnenex.android.common.service;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alnenex.android.common.util.Preferences;

import org.obtebex.android.util.Activities;
import org.obtebex.android.widgets.model.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;

public class PreferenceService extends
        com.alnenex.common.service.PreferenceService
{
	/**
	 * Held as a string because the font size is stored as a string and parsed on read.
	 */
	private static final String DEFAULT_FONT_SIZE_STRING = "19";
	/**
	 * Returned by getDefaultTextSelectionAction when no action has been stored, so callers can
	 * compare against it.
	 */
	public static final int ASK_ME_TEXT_SELECTION_OPTION = -1;

	@Override
	public FontDescriptor getFontDescriptor()
	{
		SharedPreferences preferences = getPreferences();
		String family = preferences.getString(Preferences.FONT_FAMILY, "Serif");
		// A stored size that is not an integer makes parseInt, and so this method, throw
		// NumberFormatException; with nothing stored the size is 19.
		int size = Integer.parseInt(preferences.getString(Preferences.FONT_SIZE,
		        DEFAULT_FONT_SIZE_STRING));

		FontAttributes fontAttributes = new FontAttributes(family, size);
		return new FontDescriptor(fontAttributes);
	}

	@Override
	public boolean isEulaAccepted()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean(Preferences.EULA_ACCEPTED, false);
	}

	@Override
	public void acceptEula()
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(Preferences.EULA_ACCEPTED, true);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here and in every setter below.
		editor.commit();
	}

	@Override
	public String getPassword()
	{
		SharedPreferences preferences = getPreferences();
		// An empty string means no password was saved; saveCredentials writes this key together
		// with the username.
		return preferences.getString(Preferences.AUTH_PASSWORD, "");
	}

	@Override
	public String getUsername()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getString(Preferences.AUTH_USERNAME, "");
	}

	private SharedPreferences getPreferences()
	{
		// MODE_PRIVATE keeps the file readable only by this app; the main activity must exist
		// whenever any method here runs.
		return Activities.getMainActivity().getSharedPreferences(
		        Preferences.PREFERENCES, Activity.MODE_PRIVATE);
	}

	public void saveCredentials(String username, String password)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putString(Preferences.AUTH_USERNAME, username);
		editor.putString(Preferences.AUTH_PASSWORD, password);
		// Both keys go in one commit, so username and password are written together.
		editor.commit();
	}

	private SharedPreferences.Editor getEditor()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.edit();
	}

	@Override
	public boolean isAutoDownloadEnabled()
	{
		SharedPreferences preferences = getPreferences();
		// Auto download is on by default, as are page turn animations and justified text.
		return preferences.getBoolean(Preferences.AUTO_DOWNLOAD, true);
	}

	@Override
	public void setAutoDownloadEnabled(boolean value)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(Preferences.AUTO_DOWNLOAD, value);
		editor.commit();
	}

	@Override
	public int getStorageLocationIndex()
	{
		SharedPreferences preferences = getPreferences();
		// Default index 1 is what FileService.isSDCardPreferred uses to pick the second storage
		// location label when the user has made no choice.
		return preferences.getInt(Preferences.STORAGE_LOCATION, 1);
	}

	@Override
	public void setStorageLocationIndex(int index)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(Preferences.STORAGE_LOCATION, index);
		editor.commit();
	}

	@Override
	public int getBackgroundColor()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getInt(Preferences.BACKGROUND_COLOR, -1);
	}

	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(Preferences.BACKGROUND_COLOR, backgroundColor);
		editor.commit();
	}

	@Override
	public int getFontColor()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getInt(Preferences.FONT_COLOR, -16777216);
	}

	@Override
	public void setFontColor(int fontColor)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(Preferences.FONT_COLOR, fontColor);
		editor.commit();
	}

	@Override
	public boolean isPageTurnAnimationsEnabled()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean(Preferences.PAGE_TURN_ANIMATIONS, true);
	}

	@Override
	public void setPageTurnAnimationsEnabled(boolean pageTurnAnimationsEnabled)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(Preferences.PAGE_TURN_ANIMATIONS,
		        pageTurnAnimationsEnabled);
		editor.commit();
	}

	@Override
	public int getDefaultTextSelectionAction()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getInt(Preferences.DEFAULT_TEXT_SELECTION_ACTION,
		        ASK_ME_TEXT_SELECTION_OPTION);
	}

	@Override
	public void setDefaultTextSelectionAction(int defaultTextSelectionAction)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(Preferences.DEFAULT_TEXT_SELECTION_ACTION,
		        defaultTextSelectionAction);
		editor.commit();
	}

	@Override
	public boolean isJustifyText()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean(Preferences.JUSTIFY_TEXT, true);
	}

	@Override
	public void setJustifyText(boolean justifyText)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(Preferences.JUSTIFY_TEXT, justifyText);
		editor.commit();
	}

	@Override
	public String getMarginSetting()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getString(Preferences.MARGIN, "Normal");
	}

	@Override
	public void setMarginSetting(String marginSetting)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putString(Preferences.MARGIN, marginSetting);
		editor.commit();
	}

	@Override
	public int getMarginValue()
	{
		SharedPreferences preferences = getPreferences();
		// The margin setting name and this numeric value live under separate keys, and each setter
		// writes only its own key.
		return preferences.getInt(Preferences.MARGIN_VALUE, 20);
	}

	@Override
	public void setMarginValue(int marginValue)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(Preferences.MARGIN_VALUE, marginValue);
		editor.commit();
	}

	@Override
	public String getLeadingSetting()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getString(Preferences.LEADING, "Normal");
	}

	@Override
	public void setLeadingSetting(String leadingSetting)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putString(Preferences.LEADING, leadingSetting);
		editor.commit();
	}

	@Override
	public int getLeadingValue()
	{
		SharedPreferences preferences = getPreferences();
		// As with the margin, the leading name and value are separate keys, with defaults "Normal"
		// and 5.
		return preferences.getInt(Preferences.LEADING_VALUE, 5);
	}

	@Override
	public void setLeadingValue(int leadingValue)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(Preferences.LEADING_VALUE, leadingValue);
		editor.commit();
	}

	@Override
	public String getScreenOrientation()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getString(Preferences.SCREEN_ORIENTATION, "Auto");
	}

	@Override
	public void setScreenOrientation(String screenOrientation)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putString(Preferences.SCREEN_ORIENTATION, screenOrientation);
		editor.commit();
	}
}
