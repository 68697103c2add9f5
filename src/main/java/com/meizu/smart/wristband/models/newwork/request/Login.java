/*
 * Stores both fields as the setters give them; getPasswd is the only getter and returns the stored
 * password unchanged.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * An account and its password.
 */
public class Login {
    public String username;
    public String passwd;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getPasswd() {
        return passwd;
    }
}
