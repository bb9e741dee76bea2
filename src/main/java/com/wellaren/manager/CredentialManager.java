/*
 * Keeps each module's name and password in the private "forum_credentials" store under keys built
 * from the session's module id; module 5 uses "username_5" and "password_5".
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/** A forum member's stored name and password, kept per module; saving null forgets it. */
public class CredentialManager {
    private final SharedPreferences store;

    public CredentialManager(Context context) {
        store = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumSession session) {
        // Null when nothing is stored for this module.
        return store.getString("username_" + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return store.getString("password_" + session.moduleId, null);
    }

    public void saveUsername(ForumSession session, String userName) {
        save("username_" + session.moduleId, userName);
    }

    public void savePassword(ForumSession session, String password) {
        save("password_" + session.moduleId, password);
    }

    private void save(String key, String value) {
        if (value == null) {
            // apply writes to disk in the background, but later reads in this process see the
            // change at once.
            store.edit().remove(key).apply();
        } else {
            store.edit().putString(key, value).apply();
        }
    }
}
