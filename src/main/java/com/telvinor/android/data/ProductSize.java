package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One size of a product, with its own delivery and pickup prices and side dishes.
 */
public class ProductSize implements Serializable {
	private String name, sizeid, productDescription, deliveryMethod;
	private BigDecimal deliveryPrice, pickupPrice,eachAmount;
	private ArrayList<Sidedish> sidedishesList;

	/**
	 * Never null: an unset or empty name reads as "".
	 */
	public String getName() {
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
	 * Unlike Product.getPrice, modes 1 and 3 return null when that price is unset. Any other mode
	 * gives a new zero.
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

	/**
	 * Modes other than 1 and 3 are ignored.
	 */
	public void setPrice(int deliveryMode, BigDecimal price) {
		if (deliveryMode == 1) {
			deliveryPrice = price;
		} else if (deliveryMode == 3) {
			pickupPrice = price;
		}
	}

	/**
	 * Never null, but when unset the empty list is new on each call, so items added to it are not
	 * kept.
	 */
	public ArrayList<Sidedish> getSidedishesList() {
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

}
