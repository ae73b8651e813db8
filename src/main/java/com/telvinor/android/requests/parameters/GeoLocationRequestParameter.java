/*
 * A mutable holder for a location lookup's values. Latitude and longitude are strings, so the
 * caller chooses their format before setting them. Every value is null until it is set, and none
 * is checked here.
 */
package com.telvinor.android.requests.parameters;

/**
 * The values of "getdatafromgeolocation": the location, the country's code, and the restaurant it
 * is looked up for.
 */
public class GeoLocationRequestParameter extends RequestParameter {

    /**
     * Kept as a string, like the other values.
     */
    private String restaurantId;
    private String latitude;
    private String longitude;
    private String countryCode;

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
