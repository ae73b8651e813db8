package com.telvinor.android.repositories.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;

/**
 * The client ids the servers gave this device for guest orders, one per country, kept in the
 * "userdata" preferences under "ClientID" + the country's iso code.
 */
public class ClientIdsRepository {

    private static final String CLIENT_ID = "ClientID";

    private final ConfigRepository configRepository;
    private final SharedPreferences preferences;

    public ClientIdsRepository(ConfigRepository configRepository, Context context) {
        this.configRepository = configRepository;
        this.preferences = context.getSharedPreferences(UserRepository.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The client id of the current country, or null when there is none or no country is chosen.
     */
    public String getClientId() {
        Country country = configRepository.getCountry().getValue();
        return country == null ? null : preferences.getString(CLIENT_ID + country.getIsoCode(), null);
    }
}
