package com.telvinor.android.deprecateddata;

/**
 * The postcode and delivery area the restaurant list is fixed to while the user orders: set when
 * a sub-area, a history entry or a favourite with an area was chosen, cleared for a new search.
 */
public class FixDeliveryArea {

    private String postcode;
    private String deliveryAreaId;
    private String deliveryAreaName;

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getDeliveryAreaId() {
        return deliveryAreaId;
    }

    public void setDeliveryAreaId(String deliveryAreaId) {
        this.deliveryAreaId = deliveryAreaId;
    }

    public String getDeliveryAreaName() {
        return deliveryAreaName;
    }

    public void setDeliveryAreaName(String deliveryAreaName) {
        this.deliveryAreaName = deliveryAreaName;
    }

    public void clear() {
        postcode = null;
        deliveryAreaId = null;
        deliveryAreaName = null;
    }
}
