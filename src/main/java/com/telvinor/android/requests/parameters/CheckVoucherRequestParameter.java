/*
 * A mutable holder for the six values of a voucher check, each kept as a plain string. Each getter
 * returns what its setter last stored, and a value is null until it is set. Nothing here checks or
 * combines the values; the code that reads the holder decides how they go into the request.
 */
package com.telvinor.android.requests.parameters;

/**
 * The values of "checkvoucher": the code, the site, the restaurant, the customer and the products
 * the voucher is checked for.
 */
public class CheckVoucherRequestParameter extends RequestParameter {

    private String customerId;
    private String voucherCode;
    private String siteCode;
    private String restaurantId;
    private String emailAddress;
    /**
     * One String for all the products; this class does not split it or check its format.
     */
    private String productIds;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }
}
