/*
 * Parses base-2 text and prints lower-case hexadecimal with leading zeros dropped, e.g. "00001111"
 * gives "f"; non-binary text throws NumberFormatException.
 */
package com.meizu.smart.wristband.utils;

/**
 * Number text conversions.
 */
public class NumberFormat {

    /** Binary digits as hexadecimal, e.g. "11111111" gives "ff". */
    public static String BToH(String bits) {
        return Integer.toHexString(Integer.parseInt(bits, 2));
    }
}
