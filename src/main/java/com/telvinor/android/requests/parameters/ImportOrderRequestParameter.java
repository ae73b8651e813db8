package com.telvinor.android.requests.parameters;

import com.telvinor.android.repositories.config.country.Country;

/**
 * The values of "importoldorders": the account the orders move to and the country and client id
 * they were placed with.
 */
public class ImportOrderRequestParameter extends RequestParameter {

    private String clientId;
    private Country country;
    private String userName;
    private String credentials;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
