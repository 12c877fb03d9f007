package org.obtebex.mobile.util;

import org.obtebex.mobile.util.text.Text;

/**
 * Maps the English month names to their two-digit month numbers and back.
 */
public class MonthNames {

	private static final int NUMBER_STRING = 0;
	private static final int NAME          = 1;

	
	/**
	 * Builds a fresh table on every call, so callers may change the returned arrays without
	 * affecting later lookups.
	 */
	private static String[][] getMonths() {
		return new String[][] {
				{"01", "January"},
				{"02", "February"},
				{"03", "March"},
				{"04", "April"},
				{"05", "May"},
				{"06", "June"},
				{"07", "July"},
				{"08", "August"},
				{"09", "September"},
				{"10", "October"},
				{"11", "November"},
				{"12", "December" }
		};
	}
	
	/**
	 * @param shortNumberString - true for '01' - '12', otherwise false for 'January' - 'December'
	 */
	public static String[] getMonthNames(boolean shortNumberString) {
		String[][] monthInfo = getMonths();
		String[] monthNames = new String[monthInfo.length];
		for (int i = 0; i < monthNames.length; i++) {
			// Index 0 of each row holds the two-digit number and index 1 the English name.
			monthNames[i] = shortNumberString ? monthInfo[i][NUMBER_STRING] : monthInfo[i][NAME];
		}
		return monthNames;
	}
	
	/**
	 * For example '06' is the returned output when 'June' is the arg value.
	 * @param monthName - an English month name, for example, June
	 * @return the month number, or null if the name is unknown
	 */
	public static String getNumberString(String monthName) {
		String number = null;
		String[][] monthInfo = getMonths();
		for (int i = 0; i < monthInfo.length; i++) {
			// Matching is by Text.equals against the exact table spelling, so "june" or "JUNE"
			// finds nothing and null is returned.
			if (Text.equals(monthName, monthInfo[i][NAME])) {
				number = monthInfo[i][NUMBER_STRING];
				break;
			}
		}
		return number;
	}
	
	/**
	 * For example 'June' is the returned output when '06' is the arg value.
	 * @param numberString - a month number
	 * @return the English month name, or null if the number is unknown
	 */
	public static String getMonthName(String numberString) {
		String name = null;
		String[][] monthInfo = getMonths();
		for (int i = 0; i < monthInfo.length; i++) {
			// Only the two-digit form matches, so "6" returns null while "06" returns "June".
			if (Text.equals(numberString, monthInfo[i][NUMBER_STRING])) {
				name = monthInfo[i][NAME];
				break;
			}
		}
		return name;
	}
	
}
