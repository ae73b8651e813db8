package com.telvinor.android.deprecateddata;

import java.io.Serializable;

/**
 * The page of the payment provider where the customer pays an order placed with online payment.
 */
public class PaymentUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String url;

    public PaymentUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
