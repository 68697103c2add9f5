/*
 * Maps between product names and manufacturer codes through two parallel arrays, in which NAMES[i]
 * pairs with CODES[i]. A new product must be added to both arrays at the same index.
 */
package com.meizu.smart.wristband.constant;

/**
 * The band products: their names (as they advertise and as they are stored) and the manufacturer
 * codes the server knows them by.
 */
public class Producter {

    public static final String B10 = "B10";
    public static final String B52 = "B521";

    private static final String[] NAMES = {B10, B52};
    private static final int[] CODES = {10, 52};

    public static boolean isB10Set(String productName) {
        return productName != null && productName.startsWith(B10);
    }

    public static boolean isB52Set(String productName) {
        // Tests the prefix "B52" rather than the constant B52 ("B521"), so for example "B520" also
        // passes.
        return productName != null && productName.startsWith("B52");
    }

    /** The product name of a manufacturer code, padded ("052") or not ("52"); null if unknown. */
    public static String manufacturerToDeviceType(String manufacturer) {
        for (int i = 0; i < CODES.length; i++) {
            // trim drops surrounding spaces. The pattern for 52 is "0*52", which matches "52",
            // "052" and "0052" but not "152" or "52a".
            if (manufacturer != null && manufacturer.trim().matches("0*" + CODES[i])) {
                return NAMES[i];
            }
        }
        return null;
    }

    /** The manufacturer code of a product name, padded to three digits; null if unknown. */
    public static String deviceTypeToManufacturer(String productName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(productName)) {
                // %03d pads to three digits: 10 becomes "010" and 52 becomes "052". Unlike the
                // prefix tests above, the name must match exactly.
                return String.format("%03d", CODES[i]);
            }
        }
        return null;
    }
}
