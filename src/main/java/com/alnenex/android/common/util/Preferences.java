/*
 * Defines preference key strings, each formed by appending a suffix to this class's fully
 * qualified name.
 */
package com.alnenex.android.common.util;

public class Preferences {
    /**
     * For example, FONT_SIZE resolves to com.alnenex.android.common.util.Preferences.fontsize, so
     * renaming or moving the class changes every key.
     */
    public static final String PREFERENCES = Preferences.class.getName();
    
    public static final String EULA_ACCEPTED = Preferences.PREFERENCES + ".eulaAccepted";
    public static final String AUTH_USERNAME = Preferences.PREFERENCES + ".username";
	public static final String AUTH_PASSWORD = Preferences.PREFERENCES + ".password";
	public static final String FONT_FAMILY = Preferences.PREFERENCES + ".fontfamily";
	public static final String FONT_SIZE = Preferences.PREFERENCES + ".fontsize";
    /**
     * Despite its name, this is built like the others and is a single key string.
     */
    public static final String CURRENT_POSITION_PREFERENCES = Preferences.PREFERENCES + ".currentPosition";
    /**
     * Suffix case is not uniform: these two use upper case while the rest are lower or camel case,
     * and keys match only as exact strings.
     */
    public static final String AUTO_DOWNLOAD = Preferences.PREFERENCES + ".AUTO_DOWNLOAD";
    public static final String STORAGE_LOCATION = Preferences.PREFERENCES + ".STORAGE_LOCATION";
    public static final String FONT_COLOR = Preferences.PREFERENCES + ".fontcolor";
    public static final String BACKGROUND_COLOR = Preferences.PREFERENCES + ".backgroundcolor";
    public static final String PAGE_TURN_ANIMATIONS = Preferences.PREFERENCES + ".pageturnanimations";
    public static final String DEFAULT_TEXT_SELECTION_ACTION = Preferences.PREFERENCES + ".defaulttextselectionaction";
    public static final String JUSTIFY_TEXT = Preferences.PREFERENCES + ".justifytext";
    /**
     * MARGIN and MARGIN_VALUE are two separate keys, as are LEADING and LEADING_VALUE below.
     */
    public static final String MARGIN = Preferences.PREFERENCES + ".margin";
    public static final String MARGIN_VALUE = Preferences.PREFERENCES + ".marginvalue";
    public static final String LEADING = Preferences.PREFERENCES + ".leading";
    public static final String LEADING_VALUE = Preferences.PREFERENCES + ".leadingvalue";
    public static final String SCREEN_ORIENTATION = Preferences.PREFERENCES + ".screenorientation";
}
