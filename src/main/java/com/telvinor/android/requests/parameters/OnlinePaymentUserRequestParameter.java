package com.telvinor.android.requests.parameters;

/**
 * The account an online payment is made with: whether one is logged in, its name, and the
 * password or the stored credentials.
 */
public class OnlinePaymentUserRequestParameter extends RequestParameter {

    private boolean loggedIn;
    private String userName;
    private String password;
    private String credentials;

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
