package com.telvinor.android.repositories.user;

import com.telvinor.android.repositories.userinfo.models.UserAddress;

import java.io.Serializable;
import java.util.List;

/**
 * An account as the login and create-account answers describe it: id, user name, email address,
 * the login token the server issued (credentials) and the number of older orders it can import.
 * The app adds the social login and the addresses before it stores it as a User.
 */
public class UserInfo implements Serializable {

    private String id;
    private String userName;
    private String email;
    private String credentials;
    /** The id of the UserSocialType. */
    private int socialType;
    private String socialToken;
    private List<UserAddress> addresses;
    private int oldOrdersMaxCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public int getSocialType() {
        return socialType;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public List<UserAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<UserAddress> addresses) {
        this.addresses = addresses;
    }

    public int getOldOrdersMaxCount() {
        return oldOrdersMaxCount;
    }

    public void setOldOrdersMaxCount(int oldOrdersMaxCount) {
        this.oldOrdersMaxCount = oldOrdersMaxCount;
    }

    /**
     * The logged-in user of this account.
     */
    public User toUser() {
        return new User(id, userName, email, credentials, UserSocialType.fromId(socialType), socialToken,
                addresses, oldOrdersMaxCount);
    }
}
