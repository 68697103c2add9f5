package com.meizu.smart.wristband.constant;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date formats of the screens and of the server's data.
 */
public class SystemContant {
    /** A time of day. */
    public static SimpleDateFormat timeFormat0 = new SimpleDateFormat("HH:mm", Locale.US);
    /** A date with its time. */
    public static SimpleDateFormat timeFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /** The label of a day in the date picker. */
    public static SimpleDateFormat timeFormat4 = new SimpleDateFormat("MM/dd", Locale.US);
    /** A day, as a key. */
    public static SimpleDateFormat timeFormat6 = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /** A moment, as stored and as sleep data goes to the server. */
    public static SimpleDateFormat timeFormat7 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** A moment, as heart rates go to the server. */
    public static SimpleDateFormat timeFormat7a = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** A moment, as sport data goes to and comes from the server. */
    public static SimpleDateFormat timeFormat9 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /** A month, as a heading and a key. */
    public static SimpleDateFormat timeFormat15 = new SimpleDateFormat("yyyy-MM", Locale.US);
    /** The label of a day in a list. */
    public static SimpleDateFormat timeFormat18 = new SimpleDateFormat("MM-dd", Locale.US);
}
