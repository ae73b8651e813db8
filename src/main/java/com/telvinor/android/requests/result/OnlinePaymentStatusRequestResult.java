package com.telvinor.android.requests.result;

/**
 * A completed online payment: the order it paid for (number and id), the customer id and, for
 * guests, the client id the server gave this device.
 */
public class OnlinePaymentStatusRequestResult extends RequestResult {

    private String cid;
    private String orderNumber;
    private String orderId;
    private String clientId;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
