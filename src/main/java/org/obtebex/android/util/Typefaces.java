/*
 * Maps the family display names offered to users onto Android's built-in typefaces.
 */
package org.obtebex.android.util;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class Typefaces {

	public static final String FAMILY_SANSSERIF = "Sans Serif";
	public static final String FAMILY_SERIF = "Serif";
	public static final String FAMILY_DEFAULTBOLD = "Default Bold";
	public static final String FAMILY_DEFAULT = "Default";
	public static final String FAMILY_MONOSPACE = "Monospace";

	/**
	 * Returns a new list on each call, so callers may change it; the order is Default, Default
	 * Bold, Monospace, Sans Serif, Serif.
	 */
	public static List<String> getAvailableFamilies() {
		List<String> families = new ArrayList<String>();
		families.add(FAMILY_DEFAULT);
		families.add(FAMILY_DEFAULTBOLD);
		families.add(FAMILY_MONOSPACE);
		families.add(FAMILY_SANSSERIF);
		families.add(FAMILY_SERIF);
		return families;
	}

	/**
	 * The typeface a family display name stands for, in the given style; other names give the
	 * default family.
	 */
	public static Typeface create(String family, int style) {
		if (FAMILY_DEFAULTBOLD.equals(family)) {
			// Bold is ORed into the requested style, so Typeface.ITALIC (2) becomes 3, which is
			// BOLD_ITALIC, and BOLD stays BOLD.
			return Typeface.create(Typeface.DEFAULT, style | Typeface.BOLD);
		} else if (FAMILY_MONOSPACE.equals(family)) {
			return Typeface.create(Typeface.MONOSPACE, style);
		} else if (FAMILY_SANSSERIF.equals(family)) {
			return Typeface.create(Typeface.SANS_SERIF, style);
		} else if (FAMILY_SERIF.equals(family)) {
			return Typeface.create(Typeface.SERIF, style);
		}
		// Also reached for a null family, since equals is called on the constants rather than on
		// the argument.
		return Typeface.create(Typeface.DEFAULT, style);
	}
}
