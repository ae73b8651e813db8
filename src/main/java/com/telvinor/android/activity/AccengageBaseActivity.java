package com.telvinor.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.A4S;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Base of the screens that take part in the marketing SDK's in-app messages and profile. It has
 * no injected fields of its own; the profile is read from BaseActivity's repositories when it is
 * sent, so only after the subclass has injected them.
 */
public abstract class AccengageBaseActivity extends BaseActivity {

    protected final AccengageHelper accengageHelper = new AccengageHelper(this, this::getAccengageProfile);

    public A4S getA4S() {
        return A4S.get(this);
    }

    public Context getContext() {
        return this;
    }

    /**
     * The profile values: country iso code (when chosen), language iso code and whether a user is
     * logged in.
     */
    private Bundle getAccengageProfile() {
        Bundle profile = new Bundle();
        Country country = configRepository.getCountry().getValue();
        if (country != null) {
            profile.putString("country", country.getIsoCode());
        }
        profile.putString("language", configRepository.getCurrentLanguage().getIso());
        profile.putBoolean("logged_in", userRepository.getUser().isLoggedIn());
        return profile;
    }
}
