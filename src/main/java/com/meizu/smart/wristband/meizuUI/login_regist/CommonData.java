/*
 * Checks typed input with string tests; null never passes.
 */
package com.meizu.smart.wristband.meizuUI.login_regist;

/**
 * Checks of what the user types.
 */
public class CommonData {

    /** A mainland mobile number: 11 digits beginning with 1 and 3 to 9. */
    public static boolean isPhoneLegal(String phone) {
        // For example, "13812345678" passes, and "12812345678" fails on its second digit.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
