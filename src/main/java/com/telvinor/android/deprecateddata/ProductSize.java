/*
 * Holds one size of a product: its id, name, description, delivery-method code, delivery and
 * pickup prices, a per-item amount, side dishes, food information and whether it counts towards
 * the minimum order. Prices are read by mode, either with the integer codes 1 for delivery and 3
 * for pickup or with OrderMode, and the two getPrice overloads treat unset prices differently.
 * equals and hashCode cover the same subset of fields.
 */
package com.telvinor.android.deprecateddata;

import com.telvinor.android.data.Sidedish;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.menu.model.FoodInformation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductSize implements Serializable {
	private String name, sizeid, productDescription, deliveryMethod;
	private BigDecimal deliveryPrice, pickupPrice,eachAmount;
	private ArrayList<Sidedish> sidedishesList;
	private boolean excludedFromMinimum;
	private FoodInformation foodInformation;

	public String getName() {
		// Null and empty names both come back as "", so callers never receive null.
		return name != null && name.length() > 0 ? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSizeid() {
		return this.sizeid;
	}

	public void setSizeid(String sizeid) {
		this.sizeid = sizeid;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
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
	 * Unlike getPrice(OrderMode), this returns the field as stored, so an unset delivery or pickup
	 * price gives null; only modes other than 1 and 3 give zero.
	 */
	public BigDecimal getPrice(int deliveryMode) {
		if (deliveryMode == 1) {
			return deliveryPrice;
		} else if (deliveryMode == 3) {
			return pickupPrice;
		} else {
			return new BigDecimal(0);
		}
	}

	public void setPrice(int deliveryMode, BigDecimal price) {
		// Modes other than 1 and 3 change nothing, so the mode-2 code sets neither price.
		if (deliveryMode == 1) {
			deliveryPrice = price;
		} else if (deliveryMode == 3) {
			pickupPrice = price;
		}
	}

	public ArrayList<Sidedish> getSidedishesList() {
		// A null list is replaced by a new empty list on each call without being stored, so items
		// added to that returned list are not kept.
		return sidedishesList != null ? sidedishesList :  new ArrayList<Sidedish>();
	}

	public void setSidedishesList(ArrayList<Sidedish> sidedishes) {
		sidedishesList = sidedishes;
	}

	public BigDecimal getEachAmount() {
		return eachAmount;
	}

	public void setEachAmount(BigDecimal eachAmount) {
		this.eachAmount = eachAmount;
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

		// Name, description, each amount and side dishes are left out; BigDecimal equals also
		// compares scale, so prices of 2.5 and 2.50 make two sizes unequal.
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
		// Combines exactly the fields that equals compares with the usual multiply-by-31 scheme,
		// each null field counting as 0.
		int result = sizeid != null ? sizeid.hashCode() : 0;
		result = 31 * result + (deliveryMethod != null ? deliveryMethod.hashCode() : 0);
		result = 31 * result + (deliveryPrice != null ? deliveryPrice.hashCode() : 0);
		result = 31 * result + (pickupPrice != null ? pickupPrice.hashCode() : 0);
		result = 31 * result + (excludedFromMinimum ? 1 : 0);
		result = 31 * result + (foodInformation != null ? foodInformation.hashCode() : 0);
		return result;
	}
}
