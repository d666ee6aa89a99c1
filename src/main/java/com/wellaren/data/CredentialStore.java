/*
 * Keeps one user name and one password per module in the private "credentials" preferences file,
 * keyed by the account's moduleId. ForumSignInActivity saves both after a successful sign-in, and
 * each getter returns null when nothing has been saved.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.Account;

/**
 * The user name and password saved for each forum module, kept across starts. A null value removes
 * the saved one.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(Account account) {
        // Each key joins a prefix and the module id, so module 1 uses "userName.1" and
        // "password.1", and no two modules share a value.
        return preferences.getString("userName." + account.moduleId, null);
    }

    public String getPassword(Account account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUserName(Account account, String userName) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get right afterwards already sees the new value.
        preferences.edit().putString("userName." + account.moduleId, userName).apply();
    }

    public void setPassword(Account account, String password) {
        preferences.edit().putString("password." + account.moduleId, password).apply();
    }
}
