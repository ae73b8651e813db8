/*
 * Holds the data returned by a user login along with the base RequestResult data. getUser turns
 * the stored UserInfo into a User on each call and never returns null. The other accessors read or
 * overwrite fields directly.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.repositories.user.User;
import com.telvinor.android.repositories.user.UserInfo;

public class UserLoginRequestResult extends RequestResult {
    private UserInfo userInfo;
    private String ordersToImport;
    /**
     * Reads as 0 until setSocialResult is called.
     */
    private int socialResult;
    private boolean isSocialLogin = false;

    /**
     * Delegates to transformUser on every call instead of storing a User, so it always reflects
     * the current userInfo.
     */
    public User getUser() {
        return transformUser(userInfo);
    }

    public UserInfo getUserAccount() {
        return userInfo;
    }

    public void setUserAccount(final UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getOrdersToImport() {
        return ordersToImport;
    }

    public void setOrdersToImport(final String ordersToImport) {
        this.ordersToImport = ordersToImport;
    }

    public int getSocialResult() {
        return socialResult;
    }

    public void setSocialResult(final int socialResult) {
        this.socialResult = socialResult;
    }

    public boolean isSocialLogin() {
        return isSocialLogin;
    }

    public void setIsSocialLogin(final boolean isSocialLogin) {
        this.isSocialLogin = isSocialLogin;
    }


    /**
     * Returns a default-constructed User when no account was set, so callers of getUser need no
     * null check; otherwise the conversion is left to UserInfo.toUser.
     */
    private static User transformUser(UserInfo userInfo) {
        if (userInfo == null) {
            return new User();
        }

        return userInfo.toUser();
    }
}
