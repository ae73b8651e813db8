package com.telvinor.android.repositories.user;

import com.telvinor.android.repositories.userinfo.models.UserAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account the app is used with, as UserRepository hands it out: a snapshot that later changes
 * of the repository leave as it is. A User without a login token is a guest, known to the servers
 * by the client id of the country.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userName;
    private String email;
    private String token;
    /** Typed by the user to log in again; kept in memory only. */
    private transient String password;
    private UserSocialType socialType = UserSocialType.NotSocial;
    private String socialToken;
    private List<UserAddress> addresses = new ArrayList<>();
    private int oldOrdersMaxCount;

    /** A guest. */
    public User() {
    }

    /**
     * @param token             the login token the web service gave
     * @param oldOrdersMaxCount the number of orders placed before the account existed that it
     *                          can import
     */
    public User(String id, String userName, String email, String token, UserSocialType socialType,
                String socialToken, List<UserAddress> addresses, int oldOrdersMaxCount) {
        this.id = id;
        this.userName = userName;
        this.email = email;
        this.token = token;
        this.socialType = socialType != null ? socialType : UserSocialType.NotSocial;
        this.socialToken = socialToken;
        this.addresses = addresses != null ? new ArrayList<>(addresses) : new ArrayList<UserAddress>();
        this.oldOrdersMaxCount = oldOrdersMaxCount;
    }

    User(User other) {
        this(other.id, other.userName, other.email, other.token, other.socialType, other.socialToken,
                other.addresses, other.oldOrdersMaxCount);
        this.password = other.password;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The user name when there is one, the email address otherwise.
     */
    public String getUsernameOrEmail() {
        return (userName != null && !userName.isEmpty()) ? userName : email;
    }

    public String getToken() {
        return token;
    }

    /**
     * What the web service checks the login with: the password while the user typed one, the
     * login token otherwise.
     */
    public String getCredentials() {
        return password != null ? password : token;
    }

    public UserSocialType getSocialType() {
        return socialType;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public List<UserAddress> getAddresses() {
        return addresses;
    }

    public boolean hasAddresses() {
        return addresses != null && !addresses.isEmpty();
    }

    public int getOldOrdersMaxCount() {
        return oldOrdersMaxCount;
    }

    public boolean isLoggedIn() {
        return token != null && !token.isEmpty();
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setOldOrdersMaxCount(int oldOrdersMaxCount) {
        this.oldOrdersMaxCount = oldOrdersMaxCount;
    }
}
