/*
 * Formats the current moment with the shared SystemContant.timeFormat6, so that format's pattern
 * and time zone rule the result.
 */
package com.meizu.smart.wristband.utils;

import com.meizu.smart.wristband.constant.SystemContant;

import java.util.Date;

/**
 * Today as text.
 */
public class Gettime {

    /** Today as "yyyyMMdd". */
    public static String getDATETS() {
        return SystemContant.timeFormat6.format(new Date());
    }
}
