/*
 * goldVer is an int, so an unset one reads as 0, while username and gtype stay null until their
 * setters run.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Asks for the latest firmware.
 */
public class LoadVersion {
    public String username;
    public String gtype;
    public int goldVer;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public void setGoldVer(int goldVer) {
        this.goldVer = goldVer;
    }
}
