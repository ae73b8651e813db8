/*
 * Holds one selectable option: an identifier, a display name and separate delivery and pickup
 * prices, and it is Serializable so it can be passed whole. Equality and hashing both use the
 * identifier alone, so two choices with the same ID but different names or prices count as equal
 * in sets and maps.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class Choice implements Serializable {
    private String choiceid;
    private String name;
    private BigDecimal deliveryPrice;
    private BigDecimal pickupPrice;
    private static final long serialVersionUID = 36240174949325516L;

    public void setChoiceID(String choiceid) {
        this.choiceid = choiceid;
    }

    public String getChoiceID() {
        return choiceid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setDeliveryPrice(BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public BigDecimal getDeliveryPrice() {
        return deliveryPrice;
    }
    
    public BigDecimal getPickupPrice() {
        return pickupPrice;
    }

    public void setPickupPrice(BigDecimal pickupPrice) {
        this.pickupPrice = pickupPrice;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof Choice) {
            Choice choiceObj = (Choice)object;
            sameSame = (choiceid.equals(choiceObj.getChoiceID()));
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0; otherwise the hash comes from the ID only, matching equals.
        return (choiceid == null ? 0 : choiceid.hashCode());
    }

    public BigDecimal getPrice(int orderingMode){
        // ordering mode 1 is delivery, anything else is pickup
        if (orderingMode == 1){
            // A missing price counts as zero, so callers summing prices never get null; e.g. with
            // pickupPrice unset, getPrice(2) returns BigDecimal.ZERO.
            return (deliveryPrice == null ? BigDecimal.ZERO : deliveryPrice);
        } else {
            return (pickupPrice == null ? BigDecimal.ZERO : pickupPrice);
        }
    }
}
