/*
 * Carries the account, password, email, gtype and pin as public fields with setters that store
 * each value as given. gtype is an int and reads 0 until it is set.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Registers an account, or sets its password (gtype 4); the password is encrypted.
 */
public class Register {
    public String username;
    public String passwd;
    public String email;
    public int gtype;
    public String pin;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
