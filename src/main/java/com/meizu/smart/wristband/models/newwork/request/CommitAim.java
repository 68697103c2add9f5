/*
 * Request body for committing the aims; both aims are sent as text, so their format is whatever
 * the caller puts in.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * The aims sent to the server.
 */
public class CommitAim {
    public String sleepAim;
    public String sportAim;
    public String username;

    public void setSleepAim(String sleepAim) {
        this.sleepAim = sleepAim;
    }

    public void setSportAim(String sportAim) {
        this.sportAim = sportAim;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
