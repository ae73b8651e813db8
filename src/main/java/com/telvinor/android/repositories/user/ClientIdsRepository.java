package com.telvinor.android.repositories.user;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;

import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.sharedprefs.SharedPreferenceProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client ids the web service gave this device for guest orders, one per country, kept in the
 * "userdata" preferences under "ClientID" + the country's iso code. Every change asks Android to
 * back the preferences up.
 */
public class ClientIdsRepository {

    private static final String PREFERENCES = "userdata";
    private static final String CLIENT_ID = "ClientID";

    private final ConfigRepository configRepository;
    private final BackupManager backupManager;

    private ClientIdsRepository(ConfigRepository configRepository, BackupManager backupManager) {
        this.configRepository = configRepository;
        this.backupManager = backupManager;
    }

    /**
     * Needs SharedPreferenceProvider to be initialised before the first call of the repository.
     */
    public static ClientIdsRepository create(ConfigRepository configRepository, BackupManager backupManager) {
        return new ClientIdsRepository(configRepository, backupManager);
    }

    /**
     * The client id of the current country, or null when there is none or no country is chosen.
     */
    public String getClientId() {
        Country country = configRepository.getCountry().getValue();
        return country == null ? null : getClientId(country);
    }

    /**
     * The client id of the country, or null when there is none.
     */
    public String getClientId(Country country) {
        String clientId = preferences().getString(CLIENT_ID + country.getIsoCode(), null);
        return (clientId == null || clientId.isEmpty()) ? null : clientId;
    }

    /**
     * Stores the client id for the current country; without a country it is dropped.
     */
    public void setClientId(String clientId) {
        Country country = configRepository.getCountry().getValue();
        if (country == null || clientId == null || clientId.isEmpty()) {
            return;
        }
        preferences().edit().putString(CLIENT_ID + country.getIsoCode(), clientId).apply();
        backupManager.dataChanged();
    }

    /**
     * The client ids of the loaded countries that have one, in the order of the country list.
     */
    public Map<Country, String> getClientIds() {
        Map<Country, String> clientIds = new LinkedHashMap<>();
        List<Country> countries = configRepository.getCountryList().getValue();
        if (countries != null) {
            for (Country country : countries) {
                String clientId = getClientId(country);
                if (clientId != null) {
                    clientIds.put(country, clientId);
                }
            }
        }
        return clientIds;
    }

    private SharedPreferences preferences() {
        return SharedPreferenceProvider.get(PREFERENCES);
    }
}
