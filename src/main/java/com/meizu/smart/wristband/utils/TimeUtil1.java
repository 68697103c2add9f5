/*
 * Every method works through a fresh Calendar in the default time zone and locale, so day bounds
 * and week numbers follow the phone's settings.
 */
package com.meizu.smart.wristband.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day bounds, date arithmetic and comparisons in the phone's time zone.
 */
public class TimeUtil1 {

    /**
     * A new instance per call keeps the methods free of shared mutable state.
     */
    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** 00:00:00.000 of the date's day. */
    public static Date getDateStart(Date date) {
        Calendar calendar = calendar(date);
        // HOUR_OF_DAY rather than HOUR, so an afternoon time is cleared to 0 and not to noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** 23:59:59.999 of the date's day. */
    public static Date getDateEnd(Date date) {
        // Adds a day and steps back one millisecond rather than setting 23:59:59.999, so days of
        // 23 or 25 hours still end just before the next midnight.
        Calendar calendar = calendar(getDateStart(date));
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /** The end of the date's day. */
    public static Date getCurDateEnd(Date date) {
        return getDateEnd(date);
    }

    /** The date moved by amount units of the calendar field. */
    public static Date getDateForOffset(Date date, int calendarField, int amount) {
        Calendar calendar = calendar(date);
        // Follows Calendar.add: the amount may be negative and larger fields carry; e.g. adding
        // one MONTH to the 31st of January gives the last day of February.
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        // Comparing year and day of year rather than milliseconds makes 00:00 and 23:59 of one day
        // equal.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameWeek(Date date1, Date date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        // getWeekYear is used instead of YEAR because a late December day can fall in week 1 of
        // the next week year, and plain YEAR would split that week in two.
        return c1.getWeekYear() == c2.getWeekYear()
                && c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR);
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        // Both year and month must match; the same month of different years is not the same month.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /** Seconds as "HH:MM:SS". */
    public static String formatTimeString1(int seconds) {
        // Hours are not wrapped at 24; e.g. 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
