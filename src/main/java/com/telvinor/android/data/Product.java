/*
 * Holds one menu product as the app shows and orders it: its sizes with one selected size, the
 * delivery windows in which it can be ordered, the choices picked for it, and allergen and
 * additive id lists. Pricing, equality and hashing all read the selected size. setSizesList sets
 * that size to the first entry, and either setSelectedSize overload can replace it.
 * Delivery-method codes are the integers 1, 2 and 3, which match the string constants below, and
 * getProductSizesByMethod and setSelectedSize(int, int) filter sizes by them.
 * checkAvailableWithinDeliveryTime tests a delivery time against the windows and, when it falls
 * outside all of them, reports the times the product is offered.
 */
package com.telvinor.android.data;

import com.telvinor.android.deprecateddata.ProductSize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Product implements Serializable {

	/**
	 * Delivery-method codes as stored in ProductSize.getDeliveryMethod; "2" means the size can be
	 * both delivered and picked up, so getProductSizesByMethod keeps it for either method.
	 */
	public static String ONLY_DELIVERY = "1";
	public static String DELIVERY_AND_PICKUP = "2";
	public static String ONLY_PICKUP = "3";

	private static final long serialVersionUID = -6453378367605313983L;
	private String name;
	private String photourl;
	private boolean available = true;
	private String categoryName;

	/**
	 * The size whose prices and id are used; null when the sizes list is empty or no size has been
	 * chosen yet.
	 */
	private ProductSize selectedSize;
	private ArrayList<ProductSize> sizesList;
	private ArrayList<DeliveryWindow> productTimes;
	/**
	 * Starts as an empty list rather than null; equals also accepts null here and treats two null
	 * lists as equal.
	 */
	private ArrayList<Choice> selected_choices = new ArrayList<Choice>();

	private List<String> allergensIdList;
	private List<String> additivesIdList;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getPhotourl() {
		return this.photourl;
	}

	public void setSelectedChoices(ArrayList<Choice> selected_choices) {
		this.selected_choices = selected_choices;
	}

	public ArrayList<Choice> getSelectedChoices() {
		return this.selected_choices;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean getAvailable() {
		return available;
	}

	public void setAvailabilityTimes(ArrayList<DeliveryWindow> productTimes) {
		this.productTimes = productTimes;
	}

	public ArrayList<DeliveryWindow> getAvailabilityTimes() {
		return productTimes;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * deliveryMode 1 gives the selected size's delivery price and 3 its pickup price; any other
	 * mode, no selected size or an unset price gives zero. For example, mode 2 returns zero even
	 * when both prices are set.
	 */
	public BigDecimal getPrice(int deliveryMode) {
		if (selectedSize != null && deliveryMode == 1
				&& selectedSize.getDeliveryPrice() != null) {
			return selectedSize.getDeliveryPrice();
		} else if (selectedSize != null && deliveryMode == 3
				&& selectedSize.getPickupPrice() != null) {
			return selectedSize.getPickupPrice();
		} else {
			return BigDecimal.ZERO;
		}
	}

	public ArrayList<ProductSize> getSizesList() {
		return sizesList;
	}

	public void setSizesList(ArrayList<ProductSize> sizelist) {
		sizesList = sizelist;
		// Selecting the first size keeps selectedSize pointing into the new list; the list must
		// not be null, since isEmpty is called on it.
		if (!sizesList.isEmpty()) {
			selectedSize = sizesList.get(0);
		} else {
			selectedSize = null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Only the selected size id, the side dishes of the selected sizes and the selected
		// choices are compared; name, category, availability and the other sizes play no part.
		if (obj != null && obj instanceof Product) {
			Product other = (Product) obj;
			if (other.getSelectedSize().getSizeid()
					.equals(selectedSize.getSizeid())) {
				if (other.getSelectedSize().getSidedishesList() != null
						&& getSelectedSize().getSidedishesList() != null) {
					if (other.getSelectedSize().getSidedishesList()
							.equals(getSelectedSize().getSidedishesList())) {
						if (selected_choices != null
								&& other.getSelectedChoices() != null) {
							return selected_choices.equals(other
									.getSelectedChoices());
						} else if (selected_choices == null
								&& other.getSelectedChoices() == null) {
							return true;
						} else
							return false;
					} else
						return false;
				} else if (other.getSelectedSize().getSidedishesList() == null
						&& getSelectedSize().getSidedishesList() == null) {
					return true;
				} else
					return false;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Uses the selected size id only, which equal products always share.
	 */
	@Override
	public int hashCode() {
		if (selectedSize == null || selectedSize.getSizeid() == null) {
			return 0;
		}
		return selectedSize.getSizeid().hashCode();
	}

	public ProductSize getSelectedSize() {
		return selectedSize;
	}

	public void setSelectedSize(ProductSize size) {
		selectedSize = size;
	}

	public void setSelectedSize(int position, int deliverymethod) {
		ArrayList<ProductSize> subsizes = getProductSizesByMethod(deliverymethod);
		// position indexes the filtered list from getProductSizesByMethod, not sizesList; a
		// position past its end leaves the selection as it was, and it must not be negative.
		if (position < subsizes.size()) {
			selectedSize = subsizes.get(position);
		}
	}

	public ArrayList<ProductSize> getProductSizesByMethod(int deliverymethod) {
		ArrayList<ProductSize> subsizes = new ArrayList<ProductSize>();
		// Sizes with no delivery method are skipped, and a method that is not an integer throws
		// NumberFormatException. For example, sizes with methods "1", "2" and "3" give the first
		// two for method 1 and the last two for method 3.
		for (ProductSize size : sizesList) {
			if (size.getDeliveryMethod() != null) {
				int desm = Integer.parseInt(size.getDeliveryMethod());
				if (desm == 2 || desm == deliverymethod) {
					subsizes.add(size);
				}
			}
		}
		return subsizes;
	}

	/**
	 * Returns null when currentdeliverytime lies inside at least one availability window, or when
	 * there are no windows; otherwise returns every window as "HH:mm - HH:mm", joined by ", ".
	 * Window times must be in "HH:mm:ss" form or a ParseException is thrown.
	 */
	public String checkAvailableWithinDeliveryTime(Calendar dataToCheck,
			Calendar currentdeliverytime) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

		Calendar startTimeForDay;
		Calendar endTimeForDay;
		String available_times_today = null;
		Boolean available_today = false;
		for (DeliveryWindow window : getAvailabilityTimes()) {
			// A day runs from 7:00 to 7:00, so earlier hours are shifted to the adjacent date
			startTimeForDay = Calendar.getInstance();
			startTimeForDay.setTime(sdf.parse(window.getStartTime()));
			startTimeForDay.set(Calendar.YEAR, dataToCheck.get(Calendar.YEAR));
			startTimeForDay.set(Calendar.MONTH, dataToCheck.get(Calendar.MONTH));
			startTimeForDay.set(Calendar.DAY_OF_MONTH,
					dataToCheck.get(Calendar.DAY_OF_MONTH));
			// For a check time of 01:00, a start of 18:00:00 moves to the previous date while an
			// end of 02:00:00 stays; for a check time of 20:00 the start stays and the end moves
			// to the next date, so either way the window runs from 18:00 to 02:00 across midnight.
			if (startTimeForDay.get(Calendar.HOUR_OF_DAY) < 7
					&& dataToCheck.get(Calendar.HOUR_OF_DAY) >= 7) {
				startTimeForDay.add(Calendar.DAY_OF_MONTH, 1);
			} else if (startTimeForDay.get(Calendar.HOUR_OF_DAY) >= 7
					&& dataToCheck.get(Calendar.HOUR_OF_DAY) < 7) {
				startTimeForDay.add(Calendar.DAY_OF_MONTH, -1);
			}
			endTimeForDay = Calendar.getInstance();
			endTimeForDay.setTime(sdf.parse(window.getEndTime()));
			endTimeForDay.set(Calendar.YEAR, dataToCheck.get(Calendar.YEAR));
			endTimeForDay.set(Calendar.MONTH, dataToCheck.get(Calendar.MONTH));
			endTimeForDay.set(Calendar.DAY_OF_MONTH,
					dataToCheck.get(Calendar.DAY_OF_MONTH));
			if (endTimeForDay.get(Calendar.HOUR_OF_DAY) < 7
					&& dataToCheck.get(Calendar.HOUR_OF_DAY) >= 7) {
				endTimeForDay.add(Calendar.DAY_OF_MONTH, 1);
			} else if (endTimeForDay.get(Calendar.HOUR_OF_DAY) >= 7
					&& dataToCheck.get(Calendar.HOUR_OF_DAY) < 7) {
				endTimeForDay.add(Calendar.DAY_OF_MONTH, -1);
			}
			// before and after are strict, so a delivery time equal to a window's start or end
			// counts as inside it.
			if (currentdeliverytime.getTime().before(startTimeForDay.getTime())
					|| currentdeliverytime.getTime().after(
							endTimeForDay.getTime())) {
				if (available_times_today == null)
					available_times_today = sdf2.format(startTimeForDay
							.getTime())
							+ " - "
							+ sdf2.format(endTimeForDay.getTime());
				else
					available_times_today += ", "
							+ sdf2.format(startTimeForDay.getTime()) + " - "
							+ sdf2.format(endTimeForDay.getTime());
			} else {
				available_today = true;
			}

		}

		// One matching window is enough: the text collected from the other windows is discarded.
		if (available_today) {
			available_times_today = null;
		}

		return available_times_today;
	}

	public List<String> getAllergensIdList() {
		return allergensIdList;
	}

	public void setAllergensIdList(List<String> allergensIdList) {
		this.allergensIdList = allergensIdList;
	}

	public List<String> getAdditivesIdList() {
		return additivesIdList;
	}

	public void setAdditivesIdList(List<String> additivesIdList) {
		this.additivesIdList = additivesIdList;
	}

	public boolean hasFoodAInfo() {
		// True only when both lists are set and at least one of them has an entry.
		return !(allergensIdList == null || additivesIdList == null ||
				(allergensIdList.isEmpty() && additivesIdList.isEmpty()));
	}
}
