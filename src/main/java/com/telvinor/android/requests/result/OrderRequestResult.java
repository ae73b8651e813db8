/*
 * Holds what the order answer's parser fills in for a placed order, as plain strings set one at a
 * time through the setters. Any value the answer lacks stays null.
 */
package com.telvinor.android.requests.result;

/**
 * A placed order: its number and id, the client id the server gave a guest, and the food tracker
 * addresses (own and shareable).
 */
public class OrderRequestResult extends RequestResult {

    /**
     * Each field starts null and keeps whatever its setter last received; nothing here checks or
     * converts the server's text.
     */
    private String orderNumber;
    private String orderId;
    private String clientId;
    private String foodTrackerUrl;
    private String shareFoodTrackUrl;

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

    public String getFoodTrackerUrl() {
        return foodTrackerUrl;
    }

    public void setFoodTrackerUrl(String foodTrackerUrl) {
        this.foodTrackerUrl = foodTrackerUrl;
    }

    public String getShareFoodTrackUrl() {
        return shareFoodTrackUrl;
    }

    public void setShareFoodTrackUrl(String shareFoodTrackUrl) {
        this.shareFoodTrackUrl = shareFoodTrackUrl;
    }
}
