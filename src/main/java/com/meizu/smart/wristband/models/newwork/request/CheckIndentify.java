/*
 * Request body for the verification-code check; fastjson sends the public fields under their own
 * names, so renaming one changes the JSON.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Checks a verification code.
 */
public class CheckIndentify {
    public String username;
    public String pin;
    public int gtype;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }
}
