/*
 * Plain mutable holder: each setter stores its argument as given and each getter returns it, with
 * no checks, so a field that was never set reads as null, false or 0. The base class's
 * getParameters reads these private fields by reflection for the log. A field's name is therefore
 * its log key and also decides masking: credentials is shown as *** because its name contains
 * "credential".
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.repositories.config.country.Country;

/**
 * The values of "recurringpayments": the action on the stored payment method, the method, and the
 * account or the guest's client id in the country.
 */
public class RecurringPaymentRequestParameter extends RequestParameter {

    private boolean loggedIn;
    private String clientId;
    private String action;
    /**
     * A primitive int, so a payment method that was never set reads as 0 rather than null.
     */
    private int paymentMethod;
    private String userName;
    /**
     * If this field were renamed to a name without credential, password or token, its value would
     * appear in the log.
     */
    private String credentials;
    private Country country;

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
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

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
