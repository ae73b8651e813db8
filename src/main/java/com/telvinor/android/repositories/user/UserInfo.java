package com.telvinor.android.repositories.user;

import java.io.Serializable;

/**
 * An account as the login answer describes it: user name, email address and the credentials
 * token the server issued.
 */
public class UserInfo implements Serializable {

    private String userName;
    private String email;
    private String credentials;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    /**
     * The user name logs in when there is one, the email address otherwise.
     */
    public User toUser() {
        String usernameOrEmail = (userName != null && !userName.isEmpty()) ? userName : email;
        return new User(usernameOrEmail, credentials);
    }
}
