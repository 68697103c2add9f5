/*
 * Formats numbers with Locale.US, so the decimal separator is always a point, and builds durations
 * from string resources.
 */
package com.meizu.smart.wristband.utils;

import android.content.Context;

import com.meizu.smart.wristband.R;

import java.util.Locale;

/**
 * The texts of distances, calories, paces and durations as the screens show them; the unit's label
 * is the screen's.
 */
public class StringFormatUtil {

    /** Meters as kilometers, "1.25". */
    public static String formatDistanceToString(Context context, float meters) {
        // Rounds to two places, e.g. 1234 meters gives "1.23".
        return String.format(Locale.US, "%.2f", meters / 1000f);
    }

    /** A run's meters as kilometers, "1.25". */
    public static String formatDistanceToStringForRun(Context context, int meters) {
        // The int meters widen to float, so the same rounding applies.
        return formatDistanceToString(context, meters);
    }

    /** Calories, "12.5". */
    public static String formatCalorieToString(Context context, float calorie) {
        return String.format(Locale.US, "%.1f", calorie);
    }

    /** A pace in minutes per kilometer as minutes and seconds, 5.5 being 5'30". */
    public static String formatPaceToString(Context context, double pace) {
        // Works in whole seconds so that rounding can never print 60 seconds; e.g. 5.999 gives 360
        // seconds and prints 6'00" rather than 5'60".
        int total = (int) Math.round(pace * 60);
        return String.format(Locale.US, "%d'%02d\"", total / 60, total % 60);
    }

    /** Minutes as hours and minutes. */
    public static String formatTimeToString7(Context context, int minutes) {
        // Below an hour only minutes show; e.g. 135 minutes goes through format_hours_minutes with
        // 2 and 15.
        if (minutes < 60) {
            return context.getString(R.string.format_minutes, minutes);
        }
        return context.getString(R.string.format_hours_minutes, minutes / 60, minutes % 60);
    }
}
