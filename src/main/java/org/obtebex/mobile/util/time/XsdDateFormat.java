package org.obtebex.mobile.util.time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *	Encodes and Decodes a Date to and from a String which is
 *	formatted according to Xsd Date rules.
 */
public class XsdDateFormat {
	
	/*
	 * Format: yyyy-mm-ddThh-mm-ss.fff[-|+]hh:mm
	 * Example:   2005-10-31T15:07:00.000-06:00
	 * 0---------10--------20--------30
	 */
        private static final int MILLISECOND_INDEX = 20;

	/**
	 * Parse a date from an XSD format date time.
	 */
	public static Date fromXsdDateTime(String str) {
		// The fields are read at fixed positions, so the input must follow the layout above
		// exactly. A 'Z' or [-|+]hh:mm suffix sets the zone; without one the default time zone is used.
		int end = 19;
		int millis = 0;
		if (str.length() > MILLISECOND_INDEX && str.charAt(19) == '.') {
			end = MILLISECOND_INDEX;
			while (end < str.length() && Character.isDigit(str.charAt(end))) {
				end++;
			}
			// The fraction digits are scaled to milliseconds, so ".5" and ".500" both give 500 ms.
			millis = Integer.parseInt((str.substring(MILLISECOND_INDEX, end) + "000").substring(0, 3));
		}
		char zone = end < str.length() ? str.charAt(end) : ' ';
		boolean zoned = zone == 'Z' || zone == '+' || zone == '-';
		Calendar cal = zoned ? Calendar.getInstance(TimeZone.getTimeZone("GMT")) : Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(str.substring(0, 4))); //Year
		cal.set(Calendar.MONTH, Integer.parseInt(str.substring(5, 7)) - 1); //Month
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str.substring(8, 10))); //Day of the month
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str.substring(11, 13))); //Hour (24 hour format)
		cal.set(Calendar.MINUTE, Integer.parseInt(str.substring(14, 16))); //Minute
		cal.set(Calendar.SECOND, Integer.parseInt(str.substring(17, 19))); // Second
		cal.set(Calendar.MILLISECOND, millis);
		long time = cal.getTime().getTime();
		if (zone == '+' || zone == '-') {
			int offset = (Integer.parseInt(str.substring(end + 1, end + 3)) * 60
					+ Integer.parseInt(str.substring(end + 4, end + 6))) * 60 * 1000;
			time -= zone == '-' ? -offset : offset;
		}
		return new Date(time);
	}
	
	/**
	 * Convert the date to an XSD date time format without a timezone offset.
	 */
	public static String toXsdDateTime(Date now) {
		// Uses the default time zone. The year is not padded, so years below 1000 print with fewer
		// than four digits.
		StringBuffer buffer = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
                
                buffer.append(cal.get(Calendar.YEAR));
		buffer.append("-");
		int month = cal.get(Calendar.MONTH) + 1;
		if (month < 10)
			buffer.append("0");
		buffer.append(month);
		buffer.append("-");
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (day < 10)
			buffer.append("0");
		buffer.append(day);
		buffer.append("T");
                int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour < 10)
			buffer.append("0");
		buffer.append(hour);
		buffer.append(":");
                int minute = cal.get(Calendar.MINUTE);
		if (minute < 10)
			buffer.append("0");
		buffer.append(minute);
		buffer.append(":");
                int second = cal.get(Calendar.SECOND);
		if (second < 10)
			buffer.append("0");
                buffer.append(second);
                buffer.append(".");
                // Writes only tenths of a second as one digit, e.g. 789 ms becomes "7". This one
                // digit is what fromXsdDateTime reads back.
                buffer.append(cal.get(Calendar.MILLISECOND)/100);
		return buffer.toString();
	}
	
        /**
         * Convert the date to an XSD date time format with a timezone offset.
         */
        public static String toXsdDateTimeWithTimezone(Date now) {
            StringBuffer buffer = new StringBuffer(toXsdDateTime(now));
            TimeZone timeZone = TimeZone.getDefault();
            // The offset in effect at the given date, including daylight saving.
            Calendar cal = Calendar.getInstance(timeZone);
            cal.setTime(now);
            int offset = timeZone.getOffset(1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK),
                    ((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60
                    + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND));
            int hour = (int) (offset / (1000 * 60 * 60));
            // Both the hour and the remainder keep the sign of the offset. For example, -5.5 hours
            // gives hour -5 and minute -30, and both are flipped positive below after the sign is
            // written.
            int minute = (int) ((offset % (1000 * 60 * 60)) / (1000 * 60));
            if (hour < 0) {
                buffer.append("-");
                hour = (-1) * hour;
            } else {
                buffer.append("+");
            }
            if (hour < 10) {
                buffer.append("0");
            }
            buffer.append(Integer.toString(hour));
            if (minute < 0) {
                minute = (-1) * minute;
            }
            buffer.append(":");
            if (minute < 10) {
                buffer.append("0");
            }
            buffer.append(Integer.toString(minute));
            return buffer.toString();
        }
        
}
