/*
 * Stores the login account and password in a private preferences file and reads back the account.
 * getLoginInfo treats a missing account as logged out, and both writers commit their keys at once.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the account that is logged in, in the app's preferences.
 */
public class LoginInfoServer {

    private static final String PREFS = "login_info";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String FIRST_LOGIN = "first_login";

    private final SharedPreferences preferences;

    public LoginInfoServer(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The logged-in account, or null when nobody is logged in. */
    public LoginInfo getLoginInfo() {
        // The null default lets an absent key mean nobody is logged in.
        String account = preferences.getString(ACCOUNT, null);
        if (account == null) {
            return null;
        }
        return new LoginInfo(account);
    }

    public void saveLoginInfo(String account, String password) {
        // commit writes to disk before returning; its success flag is ignored.
        preferences.edit().putString(ACCOUNT, account).putString(PASSWORD, password).commit();
    }

    public void setIsFirstLogin(boolean firstLogin) {
        preferences.edit().putBoolean(FIRST_LOGIN, firstLogin).commit();
    }

    public static class LoginInfo {
        private final String account;

        /**
         * Package-private, so only this package makes LoginInfo objects.
         */
        LoginInfo(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }
    }
}
