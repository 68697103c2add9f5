/*
 * Request body that binds a band's MAC to a username, sent as those two JSON fields.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Binds a band's MAC to the account.
 */
public class CommitMac {
    public String username;
    public String mac;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
