package com.telvinor.android.requests.result;

/**
 * The address the server found at a location: postcode, city, street and delivery area. It
 * carries the restaurant the location was looked up for and whether the lookup showed a progress
 * dialog, as given to the request.
 */
public class GeoLocationRequestResult extends RequestResult {

    private final boolean showProgress;
    private final String restaurantId;
    private String postcode;
    private String city;
    private String street;
    private String deliveryAreaId;

    public GeoLocationRequestResult(boolean showProgress, String restaurantId) {
        this.showProgress = showProgress;
        this.restaurantId = restaurantId;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDeliveryAreaId() {
        return deliveryAreaId;
    }

    public void setDeliveryAreaId(String deliveryAreaId) {
        this.deliveryAreaId = deliveryAreaId;
    }
}
