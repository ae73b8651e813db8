package com.telvinor.android.deprecateddata;

import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.menu.model.FoodInformation;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One size of a cart product, with its own delivery and pickup prices. deliveryMethod is the
 * order mode number as a string: "1" delivery, "2" delivery and pickup, "3" pickup.
 */
public class ProductSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sizeid;
    private String deliveryMethod;
    private BigDecimal deliveryPrice;
    private BigDecimal pickupPrice;
    private boolean excludedFromMinimum;
    private FoodInformation foodInformation;

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public BigDecimal getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public BigDecimal getPickupPrice() {
        return pickupPrice;
    }

    public void setPickupPrice(BigDecimal pickupPrice) {
        this.pickupPrice = pickupPrice;
    }

    /**
     * The delivery price for DELIVERY and the pickup price for PICKUP. Any other mode, or a price
     * that is not set, gives zero.
     */
    public BigDecimal getPrice(OrderMode orderMode) {
        BigDecimal price = null;
        if (orderMode == OrderMode.DELIVERY) {
            price = deliveryPrice;
        } else if (orderMode == OrderMode.PICKUP) {
            price = pickupPrice;
        }
        return price == null ? BigDecimal.ZERO : price;
    }

    /**
     * True when this size does not count towards the restaurant's minimum order value.
     */
    public boolean isExcludedFromMinimum() {
        return excludedFromMinimum;
    }

    public void setExcludedFromMinimum(boolean excludedFromMinimum) {
        this.excludedFromMinimum = excludedFromMinimum;
    }

    public FoodInformation getFoodInformation() {
        return foodInformation;
    }

    public void setFoodInformation(FoodInformation foodInformation) {
        this.foodInformation = foodInformation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductSize that = (ProductSize) o;

        if (excludedFromMinimum != that.excludedFromMinimum) return false;
        if (sizeid != null ? !sizeid.equals(that.sizeid) : that.sizeid != null) return false;
        if (deliveryMethod != null ? !deliveryMethod.equals(that.deliveryMethod) : that.deliveryMethod != null)
            return false;
        if (deliveryPrice != null ? !deliveryPrice.equals(that.deliveryPrice) : that.deliveryPrice != null)
            return false;
        if (pickupPrice != null ? !pickupPrice.equals(that.pickupPrice) : that.pickupPrice != null)
            return false;
        return foodInformation != null ? foodInformation.equals(that.foodInformation) : that.foodInformation == null;
    }

    @Override
    public int hashCode() {
        int result = sizeid != null ? sizeid.hashCode() : 0;
        result = 31 * result + (deliveryMethod != null ? deliveryMethod.hashCode() : 0);
        result = 31 * result + (deliveryPrice != null ? deliveryPrice.hashCode() : 0);
        result = 31 * result + (pickupPrice != null ? pickupPrice.hashCode() : 0);
        result = 31 * result + (excludedFromMinimum ? 1 : 0);
        result = 31 * result + (foodInformation != null ? foodInformation.hashCode() : 0);
        return result;
    }
}
