/*
 * Only gv has a getter; gt, a time string, is read from its public field.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * A heart rate as the server sends it: its value (gv) and time (gt).
 */
public class HeartEntity {
    public int gv;
    public String gt;

    public int getGv() {
        return gv;
    }
}
