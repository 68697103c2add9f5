/*
 * Three public fields with setters; gtype is an int that reads 0 until set, so a caller must set
 * it to choose the kind of code.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Asks for a verification code by SMS: gtype 3 to register, 4 to find a password.
 */
public class RequestIndentify {
    public String username;
    public int gtype;
    public String pin;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
