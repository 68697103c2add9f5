/*
 * Writes and reads server times in UTC. Both methods clone the given DateFormat before setting the
 * UTC zone, so the shared SystemContant format keeps its own zone for other callers.
 */
package com.meizu.smart.wristband.utils;

import com.meizu.smart.wristband.constant.SystemContant;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * The server's times are in UTC: these write and read them.
 */
public class TimeUtil2 {

    /** The date in the format, in UTC. */
    public static String getUtcString(DateFormat format, Date date) {
        DateFormat utc = (DateFormat) format.clone();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }

    /** The date of a UTC time in SystemContant.timeFormat9; null when it does not parse. */
    public static Date getUTC9(String time) {
        DateFormat utc = (DateFormat) SystemContant.timeFormat9.clone();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utc.parse(time);
        } catch (ParseException e) {
            // A text that does not parse gives null, so callers must check for it.
            return null;
        }
    }
}
