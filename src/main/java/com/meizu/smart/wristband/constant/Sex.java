/*
 * Maps the user's sex to and from the server's codes and the on-screen labels; any input not
 * recognised as female is treated as MALE.
 */
package com.meizu.smart.wristband.constant;

import android.content.Context;

import com.meizu.smart.wristband.R;

/**
 * The user's sex, with the code the server uses for it.
 */
public enum Sex {
    MALE("1"), FEMALE("2");

    private final String code;

    Sex(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The sex of a server code; any code but FEMALE's is MALE. */
    public static Sex convert(int code) {
        // Compares as strings: 2 gives FEMALE, while 1, 0 or any other value gives MALE.
        return FEMALE.code.equals(String.valueOf(code)) ? FEMALE : MALE;
    }

    /** The sex of a label shown to the user (R.string.sex_male or sex_female). */
    public static Sex convert1(Context context, String label) {
        return context.getString(R.string.sex_female).equals(label) ? FEMALE : MALE;
    }
}
