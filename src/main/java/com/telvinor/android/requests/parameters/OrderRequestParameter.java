/*
 * A mutable holder for placing or reserving an order. It carries the Order object, the country and
 * language, who is ordering, and where to deliver. Both boolean values default to false. An unset
 * holder therefore reads as a guest order whose address is not marked accurate. The string values
 * default to null, and nothing here requires clientId for a guest or credentials for an account.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.repositories.config.country.Country;

/**
 * The values of "placeorder" and "reserveorder": the order, the country and language, the account
 * or the guest's client id, and the delivery location.
 */
public class OrderRequestParameter extends RequestParameter {

    /**
     * false (the default) means a guest, identified by clientId.
     */
    private boolean loggedIn;
    private String clientId;
    private Order order;
    private Country country;
    private String language;
    private String email;
    /**
     * The account's login token; a password is not held here.
     */
    private String credentials;
    /**
     * Latitude and longitude are strings, formatted by whoever sets them.
     */
    private String latitude;
    private String longitude;
    /**
     * Its getter is named getIsAddressAccurate and not isAddressAccurate, which is the name the
     * setter pairs with.
     */
    private boolean isAddressAccurate;
    /**
     * Sent alongside the coordinates and null until set.
     */
    private String placeId;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean getIsAddressAccurate() {
        return isAddressAccurate;
    }

    public void setIsAddressAccurate(boolean isAddressAccurate) {
        this.isAddressAccurate = isAddressAccurate;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
