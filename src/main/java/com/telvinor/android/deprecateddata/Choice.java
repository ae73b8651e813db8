/*
 * Serializable value object for one menu choice that carries separate delivery and pickup prices.
 * getPrice picks one of the two according to OrderMode and turns a missing price into zero. equals
 * and hashCode both cover all six fields, so two choices are equal only when every field matches.
 */
package com.telvinor.android.deprecateddata;

import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.menu.model.FoodInformation;

import java.io.Serializable;
import java.math.BigDecimal;

public class Choice implements Serializable {
    /**
     * A fixed serialVersionUID keeps Choice objects serialized earlier readable while the fields
     * stay compatible. Changing it makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = 36240174949325516L;

    private String choiceid;
    private String name;
    private BigDecimal deliveryPrice;
    private BigDecimal pickupPrice;
    private boolean isExcludedFromMinimum;
    private FoodInformation foodInformation;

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


    public void setDeliveryPrice(BigDecimal price) {
        this.deliveryPrice = price;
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

    /**
     * Any mode other than DELIVERY, including null, selects the pickup price. For example, with
     * deliveryPrice 4.50 and pickupPrice null, DELIVERY returns 4.50 and every other mode returns
     * BigDecimal.ZERO.
     */
    public BigDecimal getPrice(OrderMode orderMode) {
        if (orderMode == OrderMode.DELIVERY) {
            return deliveryPrice == null ? BigDecimal.ZERO : deliveryPrice;
        } else {
            return pickupPrice == null ? BigDecimal.ZERO : pickupPrice;
        }
    }

    public boolean isExcludedFromMinimum() {
        return isExcludedFromMinimum;
    }

    public void setExcludedFromMinimum(boolean excludedFromMinimum) {
        isExcludedFromMinimum = excludedFromMinimum;
    }

    public FoodInformation getFoodInformation() {
        return foodInformation;
    }

    public void setFoodInformation(FoodInformation foodInformation) {
        this.foodInformation = foodInformation;
    }

    /**
     * Returns false for a null foodInformation without calling it. Otherwise the answer comes from
     * its hasFoodAInfo.
     */
    public boolean hasFoodInformation() {
        return foodInformation != null && foodInformation.hasFoodAInfo();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Choice choice = (Choice) o;

        // Two null strings or prices count as equal here, while null against non-null counts as
        // different.
        if (isExcludedFromMinimum != choice.isExcludedFromMinimum) return false;
        if (name != null ? !name.equals(choice.name) : choice.name != null) return false;
        if (choiceid != null ? !choiceid.equals(choice.choiceid) : choice.choiceid != null)
            return false;
        // BigDecimal.equals compares scale as well as value, so prices of 1.0 and 1.00 make two
        // choices unequal.
        if (deliveryPrice != null ? !deliveryPrice.equals(choice.deliveryPrice) : choice.deliveryPrice != null)
            return false;
        if (pickupPrice != null ? !pickupPrice.equals(choice.pickupPrice) : choice.pickupPrice != null)
            return false;
        return foodInformation != null ? foodInformation.equals(choice.foodInformation) : choice.foodInformation == null;

    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals with the multiplier 31, counting null as 0 and
        // true as 1. Because BigDecimal.hashCode also depends on scale, choices that are equal
        // always hash the same.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (choiceid != null ? choiceid.hashCode() : 0);
        result = 31 * result + (deliveryPrice != null ? deliveryPrice.hashCode() : 0);
        result = 31 * result + (pickupPrice != null ? pickupPrice.hashCode() : 0);
        result = 31 * result + (isExcludedFromMinimum ? 1 : 0);
        result = 31 * result + (foodInformation != null ? foodInformation.hashCode() : 0);
        return result;
    }
}
