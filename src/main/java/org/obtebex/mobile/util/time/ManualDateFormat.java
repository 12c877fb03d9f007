/*
 * Builds date-time strings by hand from Calendar fields in the default time zone, and reports
 * durations as millisecond counts. Each formatter sets a Calendar to the given time, reads its
 * fields and joins them with separators. Two-digit fields go through padTwo; millisecond fields
 * are appended unpadded.
 */
package org.obtebex.mobile.util.time;

import java.util.Calendar;
import java.util.Date;

public class ManualDateFormat {

    /**
     * Pads 0–9 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    private static final String padTwo(int i) {
        return i <= 9 ? "0" + i : String.valueOf(i);
    }

    /**
     * Shows only minutes, seconds and milliseconds: 5 min 3 s 42 ms gives "05:03.42".
     */
    public static final String simulatorDateFormat(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int mins = calendar.get(Calendar.MINUTE);
        int secs = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        return padTwo(mins) + ":" + padTwo(secs) + "." + millis;
    }

    public static final String normalDateFormat(long time) {
        return normalDateFormat(new Date(time));
    }

    public static final String normalDateFormat(Date date) {
        // Null is rejected before any Calendar work starts.
        if (date == null) {
            throw new IllegalStateException("date cannot be null");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so adding 1 makes January print as "01".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);
        int secs = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        return padTwo(month) + "/" + padTwo(day) + " " + padTwo(hour) + ":" + padTwo(mins) + ":" + padTwo(secs) + "." + millis;
    }

    public static final String toSimpleDateTimeFormat(Date date) {
        if (date == null) {
            throw new IllegalStateException("date cannot be null");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        return padTwo(month) + "/" + padTwo(day) + "/" + year + " " + padTwo(hour) + ":" + padTwo(minute) + ":" + padTwo(second) + "." + millisecond;
    }

    /**
     * Formats a duration given in milliseconds.
     *
     * @param time the duration in milliseconds
     * @return the duration followed by "ms", or "unknown" if it is negative or longer than a year
     */
    public static String getPrintableLength(long time) {
        // The bound is 365 days, which is 31,536,000,000 ms. That needs the long literal 1000L,
        // because int arithmetic would overflow. For example, 1500 gives "1500ms" and -1 gives
        // "unknown".
        if (time < 0 || time > 1000L * 60 * 60 * 24 * 365) {
            return "unknown";
        } else {
            return time + "ms";
        }
    }

}
