/*
 * Three public string fields filled by setters: the account, the new password under the field
 * newPasswrod, and the pin that goes with it.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Sets a new password with a verification code.
 */
public class RetrievePwd {
    public String username;
    public String newPasswrod;
    public String pin;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNewPasswrod(String newPasswrod) {
        this.newPasswrod = newPasswrod;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
