/*
 * Its single public username field can be read directly; the setter is its only method.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * A request that names only the account.
 */
public class Common {
    public String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
