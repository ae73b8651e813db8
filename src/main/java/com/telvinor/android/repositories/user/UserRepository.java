package com.telvinor.android.repositories.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user the app is used with, kept in the "userdata" preferences; with nothing stored the user
 * is a guest.
 */
public class UserRepository {

    static final String PREFERENCES = "userdata";
    private static final String USERNAME_OR_EMAIL = "usernameOrEmail";
    private static final String TOKEN = "token";

    private final SharedPreferences preferences;

    public UserRepository(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public User getUser() {
        return new User(preferences.getString(USERNAME_OR_EMAIL, null), preferences.getString(TOKEN, null));
    }
}
