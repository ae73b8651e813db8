package com.telvinor.android.requests;

import androidx.annotation.Nullable;

import com.facebook.login.LoginManager;
import com.telvinor.android.Dataset;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.user.UserInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Interprets the social result of a social login answer ("sr" in the userauth answer):
 * <ul>
 * <li>0: the social account is linked to an account here, the login stands;</li>
 * <li>1: a new account was made for the social account, the login stands and the user hears so;</li>
 * <li>2: an account with the social account's e-mail address exists without the link; the user
 * must enter that account's password once to link them;</li>
 * <li>any other value: the login is refused and the social sign-in is undone.</li>
 * </ul>
 */
public class SocialRequestResultChecker {

    public static final int SOCIAL_LINKED = 0;
    public static final int SOCIAL_ACCOUNT_CREATED = 1;
    public static final int SOCIAL_EXISTING_ACCOUNT = 2;

    /**
     * Returns whether the login may be stored. reenterPassword asks for the password;
     * showMessage shows a text as a success (true) or a failure (false).
     */
    public boolean checkSocialRequestMessage(Dataset dataset, LoginManager loginManager, int socialResult,
            UserInfo userInfo, @Nullable Country country, Function0<Unit> reenterPassword,
            Function2<Boolean, String, Unit> showMessage) {
        String countryName = country == null ? "" : country.getPlatformName();
        String email = userInfo.getEmail() == null ? "" : userInfo.getEmail();
        switch (socialResult) {
            case SOCIAL_LINKED:
                return true;
            case SOCIAL_ACCOUNT_CREATED:
                showMessage.invoke(true, dataset.getString("takeaway", "social_login", "social_account_created")
                        .replace("$countryname", countryName)
                        .replace("$email", email));
                return true;
            case SOCIAL_EXISTING_ACCOUNT:
                reenterPassword.invoke();
                return false;
            default:
                loginManager.logOut();
                showMessage.invoke(false, dataset.getString("takeaway", "social_login", "social_login_refused")
                        .replace("$countryname", countryName));
                return false;
        }
    }
}
