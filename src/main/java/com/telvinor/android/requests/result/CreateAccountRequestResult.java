package com.telvinor.android.requests.result;

import com.telvinor.android.repositories.user.UserInfo;

/**
 * The account the server created, and whether its e-mail address is verified already. An
 * unverified account must be verified before it can log in.
 */
public class CreateAccountRequestResult extends RequestResult {

    private boolean accountVerified = false;
    private UserInfo userInfo;

    public boolean isAccountVerified() {
        return accountVerified;
    }

    public void setAccountVerified(boolean accountVerified) {
        this.accountVerified = accountVerified;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
