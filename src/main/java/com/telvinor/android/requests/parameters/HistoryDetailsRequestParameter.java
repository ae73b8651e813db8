/*
 * A mutable holder for an order-details request. The order and country are stored as objects, not
 * ids. Both the account and the guest's email and client id can be set here, and nothing in this
 * class makes the two exclusive or requires either one. Every value is null until it is set.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.user.User;

/**
 * The values of "getorderdetails": the order (by its id), the country, and either the logged-in
 * account or the guest's e-mail address and client id.
 */
public class HistoryDetailsRequestParameter extends RequestParameter {

    private Country country;
    /**
     * The whole Order is kept; the request takes its id from it.
     */
    private Order order;
    /**
     * Null for a guest, who is identified by email and clientId instead.
     */
    private User userAccount;
    private String email;
    private String clientId;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public User getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(User userAccount) {
        this.userAccount = userAccount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
