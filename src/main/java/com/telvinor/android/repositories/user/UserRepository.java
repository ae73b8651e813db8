package com.telvinor.android.repositories.user;

import com.telvinor.android.repositories.CoroutineContextProvider;

/**
 * The user the app is used with, kept in the "userdata" preferences; with nothing stored the user
 * is a guest. Changes apply at once and are written in the background.
 */
public interface UserRepository {

    /**
     * A snapshot of the user, with the password while one is set.
     */
    User getUser();

    /**
     * Stores the account a login answer gave.
     */
    void update(User user);

    /**
     * Stores the user name and email address the social network gave the account.
     */
    void updateSocialLogin(String userName, String email);

    /**
     * Keeps the e-mail address a guest ordered with, by which the order history asks for the
     * guest's orders.
     */
    void updateEmail(String email);

    /**
     * Sets the password to log in with again, or clears it with null. It is kept in memory only.
     */
    void setPassword(String password);

    /**
     * Forgets the account: the user is a guest again.
     */
    void removeUser();

    /**
     * Marks the older orders as offered for import.
     */
    void clearOldOrdersMaxCount();

    /**
     * Needs SharedPreferenceProvider to be initialised before the first call of the repository.
     */
    static UserRepository create(CoroutineContextProvider dispatchers) {
        return new UserRepositoryImpl(dispatchers);
    }
}
