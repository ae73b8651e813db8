/*
 * A mutable holder for reserving an order paid online. It keeps the same order, country, language
 * and location values as a plain order. The login state, name and secret move into a nested
 * OnlinePaymentUserRequestParameter, so the paying account is built as a separate object and set
 * through setUserParams. Primitive values default to false or 0, and object values to null. The
 * class extends RequestParameter directly, not OrderRequestParameter, so code that takes an
 * OrderRequestParameter cannot take this one.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.repositories.config.country.Country;

/**
 * The values of "reserveorder" for an order paid online: as for a plain order, with the paying
 * account, whether the payment asks for the password, and the choice about storing the payment
 * method.
 */
public class OrderWithOnlinePaymentRequestParameter extends RequestParameter {

    /**
     * Null until set; it holds loggedIn, userName, password and credentials in place of separate
     * fields here.
     */
    private OnlinePaymentUserRequestParameter userParams;
    private String clientId;
    private Order order;
    private Country country;
    private String language;
    /**
     * When true, the payment asks for the password, which the nested user holder carries.
     */
    private boolean paymentSecurityRequired;
    /**
     * An int code for the choice about storing the payment method. It defaults to 0 until set, and
     * this class gives no meaning to its values.
     */
    private int recurringPaymentValue;
    private String latitude;
    private String longitude;
    /**
     * Its getter is named getIsAddressAccurate, the same as in OrderRequestParameter.
     */
    private boolean isAddressAccurate;
    private String placeId;

    public OnlinePaymentUserRequestParameter getUserParams() {
        return userParams;
    }

    public void setUserParams(OnlinePaymentUserRequestParameter userParams) {
        this.userParams = userParams;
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

    public boolean isPaymentSecurityRequired() {
        return paymentSecurityRequired;
    }

    public void setPaymentSecurityRequired(boolean paymentSecurityRequired) {
        this.paymentSecurityRequired = paymentSecurityRequired;
    }

    public int getRecurringPaymentValue() {
        return recurringPaymentValue;
    }

    public void setRecurringPaymentValue(int recurringPaymentValue) {
        this.recurringPaymentValue = recurringPaymentValue;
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
