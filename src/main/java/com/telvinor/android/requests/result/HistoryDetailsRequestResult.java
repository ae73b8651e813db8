package com.telvinor.android.requests.result;

import com.telvinor.android.deprecateddata.Order;

/**
 * The details of one order, filled into the order the request was made for.
 */
public class HistoryDetailsRequestResult extends RequestResult {

    private final Order order;

    public HistoryDetailsRequestResult(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
