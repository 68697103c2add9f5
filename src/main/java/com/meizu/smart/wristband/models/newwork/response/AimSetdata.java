/*
 * Read only through getters; sportAim is an int, while sleepAim is a string a caller must parse.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * The aims the server has: steps a day, and minutes of sleep as text.
 */
public class AimSetdata {
    public int sportAim;
    public String sleepAim;

    public int getSportAim() {
        return sportAim;
    }

    public String getSleepAim() {
        return sleepAim;
    }
}
