package com.telvinor.android.repositories.user;

/**
 * How an account logs in: with its own password or through a social network. The id is the number
 * the web service uses.
 */
public enum UserSocialType {
    NotSocial(0),
    Facebook(1);

    private final int id;

    UserSocialType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The type with that id; an unknown id is a login with a password.
     */
    public static UserSocialType fromId(int id) {
        for (UserSocialType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return NotSocial;
    }
}
