/*
 * Holds the account's server data as two texts of JSON arrays, read back through plain getters;
 * the fields are public and may be null.
 */
package com.meizu.smart.wristband.servers;

/**
 * The account's data on the server, each kind as the text of a JSON array: the step records
 * (mstep) and the runs (timesport).
 */
public class LoadBizAns {
    public String mstep;
    public String timesport;

    public String getMstep() {
        return mstep;
    }

    public String getTimesport() {
        return timesport;
    }
}
