/*
 * Models a menu product with its sizes, the size and choices currently picked, an optional remark,
 * and the times it can be ordered. The selected size drives most derived values. setSizesList
 * picks the first size by default, and the price, id string, food information and minimum-order
 * checks read from the selected size, so several methods need it set.
 * checkAvailableWithinDeliveryTime decides whether the product can be ordered at a given time. It
 * prefers per-date exception windows over weekly windows and formats the windows that miss as
 * text. copy builds a new Product that shares its list and size objects with the original.
 */
package com.telvinor.android.deprecateddata;

import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.menu.model.FoodInformation;
import com.telvinor.android.repositories.menu.model.FoodInformationProvider;
import com.telvinor.android.repositories.time.TimeUtils;
import com.telvinor.android.repositories.time.TimeWindow;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * Wrapper class for products
 * 
 */
public class Product implements Serializable, FoodInformationProvider, MenuViewType {

    private static final long serialVersionUID = -6453378367605313983L;

    public static final String ONLY_DELIVERY = "1";
    public static final String DELIVERY_AND_PICKUP = "2";
    public static final String ONLY_PICKUP = "3";

    private String name;
    private String photourl;
    /**
     * Starts as an empty list, but setSelectedChoices can replace it with null.
     * getProductAndChoicesIds and isChoicesExcludeFromMinimum check for null, while
     * getPriceWithAdditions iterates it directly.
     */
    private ArrayList<Choice> selected_choices = new ArrayList<>();
    private String categoryName;
    private boolean available = true;
    /**
     * Weekly windows: the weekday string is parsed and compared with Calendar.DAY_OF_WEEK, and the
     * start and end are "HH:mm" strings.
     */
    private ArrayList<DeliveryWindow> productTimes;
    /**
     * Being transient, it is not serialized and reads back as 0.0 after deserialization, yet it
     * still takes part in equals and hashCode.
     */
    private transient double searchScore;

    private ArrayList<ProductSize> sizesList;
    private ProductSize selectedSize;
    private String remark;
    /**
     * Per-date windows keyed by the millis that TimeUtils.getDateWithoutTime gives for a day; when
     * the date has a key they replace productTimes. They are left out of equals, hashCode and
     * copy.
     */
    private Map<Long, List<TimeWindow>> exceptionTimes;

    public Product() {

    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setSelectedChoices(ArrayList<Choice> choicelist) {
        this.selected_choices = choicelist;
    }

    public ArrayList<Choice> getSelectedChoices() {
        return selected_choices;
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

    public double getSearchScore() {
        return searchScore;
    }

    public void setSearchScore(double search) {
        this.searchScore = search;
    }

    /**
     * Returns the selected size's delivery price for DELIVERY and its pickup price for PICKUP. No
     * selected size, a null price for the mode, or any other mode gives BigDecimal.ZERO.
     */
    public BigDecimal getPrice(OrderMode mode) {
        if (selectedSize != null && mode == OrderMode.DELIVERY && selectedSize.getDeliveryPrice() != null) {
            return selectedSize.getDeliveryPrice();
        }

        if (selectedSize != null && mode == OrderMode.PICKUP && selectedSize.getPickupPrice() != null) {
            return selectedSize.getPickupPrice();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Adds each selected choice's price for the mode to selectedSize.getPrice(mode); with no
     * selected size the result is ZERO. Example: size 8.50 with choices 1.00 and 0.50 gives 10.00.
     */
    public BigDecimal getPriceWithAdditions(OrderMode mode) {
        
        if (selectedSize == null) {
            return BigDecimal.ZERO;
        }
        
        BigDecimal priceWithoutPrefix = selectedSize.getPrice(mode);
        
        // selected_choices must be non-null here because it is iterated without a check.
        for (Choice choice : selected_choices) {
            BigDecimal price = choice.getPrice(mode);
            priceWithoutPrefix = priceWithoutPrefix.add(price);
        }
        
        return priceWithoutPrefix;
    }

    public ArrayList<ProductSize> getSizesList() {
        return sizesList;
    }

    /**
     * Selecting the first size keeps selectedSize in step with the new list and drops any earlier
     * selection. Example: [S, M, L] selects S, while null or empty clears the selection.
     */
    public void setSizesList(ArrayList<ProductSize> sizesList) {
        this.sizesList = sizesList;
        if (sizesList != null && !sizesList.isEmpty()) {
            this.selectedSize = sizesList.get(0);
        } else {
            this.selectedSize = null;
        }
    }

    /**
     * Compares every field except exceptionTimes, including the transient searchScore, so products
     * that differ only in search score are unequal; hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Product product = (Product) o;

        if (available != product.available) {
            return false;
        }
        if (Double.compare(product.searchScore, searchScore) != 0) {
            return false;
        }
        if (selected_choices != null ? !selected_choices.equals(product.selected_choices) : product.selected_choices != null) {
            return false;
        }
        if (name != null ? !name.equals(product.name) : product.name != null) {
            return false;
        }
        if (categoryName != null ? !categoryName.equals(product.categoryName) : product.categoryName != null) {
            return false;
        }
        if (photourl != null ? !photourl.equals(product.photourl) : product.photourl != null) {
            return false;
        }
        if (sizesList != null ? !sizesList.equals(product.sizesList) : product.sizesList != null) {
            return false;
        }
        if (selectedSize != null ? !selectedSize.equals(product.selectedSize) : product.selectedSize != null) {
            return false;
        }
        if (productTimes != null ? !productTimes.equals(product.productTimes) : product.productTimes != null) {
            return false;
        }
        return remark != null ? remark.equals(product.remark) : product.remark == null;
    }

    @Override
    public int hashCode() {
        // searchScore, the selection and the remark all feed the hash, so changing them on a
        // product held in a HashSet or used as a HashMap key makes it unfindable there.
        int result = selected_choices != null ? selected_choices.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (photourl != null ? photourl.hashCode() : 0);
        result = 31 * result + (available ? 1 : 0);
        result = 31 * result + (productTimes != null ? productTimes.hashCode() : 0);
        result = 31 * result + (sizesList != null ? sizesList.hashCode() : 0);
        result = 31 * result + (selectedSize != null ? selectedSize.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(searchScore);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public ProductSize getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(ProductSize selectedSize) {
        this.selectedSize = selectedSize;
    }

    /**
     * Keeps the sizes whose parsed delivery method equals mode's type or DELIVERY_AND_PICKUP's
     * type and skips sizes with none. sizesList must be non-null, and a non-numeric method throws
     * NumberFormatException.
     */
    public ArrayList<ProductSize> getProductSizesByMethod(OrderMode mode) {
        ArrayList<ProductSize> availableSizes = new ArrayList<>();

        for (ProductSize productSize : sizesList) {
            if (productSize.getDeliveryMethod() == null) {
                continue;
            }
            int deliverymethod = Integer.parseInt(productSize.getDeliveryMethod());

            if (deliverymethod == OrderMode.DELIVERY_AND_PICKUP.getType() || deliverymethod == mode.getType()) {
                availableSizes.add(productSize);
            }
        }
        return availableSizes;
    }

    /**
     * Returns null when the product can be ordered at time on date. Otherwise it returns the
     * windows as "HH:mm - HH:mm", joined by ", ". Exception times for that calendar day (keyed by
     * midnight millis) replace the weekly windows. That path returns null as soon as one window
     * contains the time, otherwise it lists every window reported as BEFORE or AFTER. The weekly
     * path returns null as soon as one window for the
     * weekday contains the time.
     */
    public String checkAvailableWithinDeliveryTime(Calendar date, Calendar time) throws ParseException {
        Calendar dayCalendar;
        String unavailableTimes = null;
        // Only hours and minutes are parsed, so each parsed time lands on the epoch date until the
        // date fields are copied from date below.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        List<TimeWindow> timeWindows = null;
        if (exceptionTimes != null) {
            timeWindows = exceptionTimes.get(TimeUtils.getDateWithoutTime(date).getTimeInMillis());
        }
        // An empty list for the date is still non-null, so no window is checked and null is
        // returned, the same as a hit.
        if (timeWindows != null) {
            for (TimeWindow timeWindow : timeWindows) {
                // Any status other than AFTER or BEFORE returns null at once and drops the strings
                // gathered so far.
                TimeUtils.TimeStatus status = TimeUtils.checkTimeBetween(timeWindow.getStartTime(), timeWindow.getEndTime(), time, date);
                switch (status) {
                    case AFTER:
                    case BEFORE: {
                        String timeString = generateOutOrderTimeString(timeWindow.getStartTime(), timeWindow.getEndTime());
                        unavailableTimes = unavailableTimes == null ? timeString : unavailableTimes + ", " + timeString;
                    }
                    break;
                    default:
                        return null;
                }
            }
        } else {
            // Runs only when the date has no exception list, and getAvailabilityTimes must then be
            // non-null. If no window has the date's weekday, nothing is gathered and the method
            // returns null.
            for (DeliveryWindow deliveryWindow : getAvailabilityTimes()) {
                if (Integer.parseInt(deliveryWindow.getWeekday()) != date.get(Calendar.DAY_OF_WEEK)) {
                    continue;
                }
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(format.parse(deliveryWindow.getStartTime()));
                // dayCalendar is the same object as startTime, so these calls move startTime
                // itself onto date's year, month and day.
                dayCalendar = startTime;
                dayCalendar.set(Calendar.YEAR, date.get(Calendar.YEAR));
                dayCalendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
                dayCalendar.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));


                Calendar endTime = Calendar.getInstance();
                endTime.setTime(format.parse(deliveryWindow.getEndTime()));
                endTime.set(Calendar.YEAR, date.get(Calendar.YEAR));
                endTime.set(Calendar.MONTH, date.get(Calendar.MONTH));
                endTime.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));

                // generateDeliveryTimeText may still move either end by a day around 7:00 before
                // comparing it with time.
                String timeString = generateDeliveryTimeText(date, startTime, endTime, time);
                if (timeString != null) {
                    unavailableTimes = unavailableTimes == null ? timeString : unavailableTimes + ", " + timeString;
                } else {
                    // One window containing the time is enough; strings from windows checked
                    // earlier are discarded.
                    return null;
                }
            }
        }
        return unavailableTimes;
    }

    /**
     * Returns null when productToCheckDeliveryTime lies in the window, otherwise the window as
     * "HH:mm - HH:mm". It changes the caller's start and end calendars. Each end's hour is
     * compared with compareDate's hour, not with the checked time's hour.
     */
    private String generateDeliveryTimeText(Calendar compareDate, Calendar dailyStartTime, Calendar dailyEndTime, Calendar productToCheckDeliveryTime) {
        String dailyDeliveryTime = null;
        //Times before 7:00 count to the previous day, so start and end time are shifted to the day of compareDate
        boolean availableShoptime = true;

        // Example: for a window of 18:00-02:00, when compareDate is 23:00 on the 5th, the start
        // stays at 18:00 on the 5th and the end moves to 02:00 on the 6th, so 23:30 on the 5th
        // falls inside. When compareDate is 01:00 on the 6th, the start moves back to 18:00 on the
        // 5th.
        if (dailyStartTime.get(Calendar.HOUR_OF_DAY) < 7 && compareDate.get(Calendar.HOUR_OF_DAY) >= 7) {
            dailyStartTime.add(Calendar.DAY_OF_MONTH, 1);
        } else if (dailyStartTime.get(Calendar.HOUR_OF_DAY) >= 7 && compareDate.get(Calendar.HOUR_OF_DAY) < 7) {
            dailyStartTime.add(Calendar.DAY_OF_MONTH, -1);
        }

        if (dailyEndTime.get(Calendar.HOUR_OF_DAY) < 7 && compareDate.get(Calendar.HOUR_OF_DAY) >= 7) {
            dailyEndTime.add(Calendar.DAY_OF_MONTH, 1);
        } else if (dailyEndTime.get(Calendar.HOUR_OF_DAY) >= 7 && compareDate.get(Calendar.HOUR_OF_DAY) < 7) {
            dailyEndTime.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Both ends count: a time equal to the start or the end is inside.
        if ((productToCheckDeliveryTime.getTimeInMillis() > dailyStartTime.getTimeInMillis() && productToCheckDeliveryTime.getTimeInMillis() < dailyEndTime.getTimeInMillis())
                || (productToCheckDeliveryTime.getTimeInMillis() == dailyStartTime.getTimeInMillis()) || (productToCheckDeliveryTime.getTimeInMillis() == dailyEndTime.getTimeInMillis())) {
            availableShoptime = true;
        } else {
            availableShoptime = false;
            // The text shows only hours and minutes, so the day shift does not appear in it.
            dailyDeliveryTime = generateOutOrderTimeString(dailyStartTime, dailyEndTime);
        }

        if (availableShoptime) {
            return null;
        }
        return dailyDeliveryTime;
    }

    /**
     * Example: 18:00 to 02:00 gives "18:00 - 02:00".
     */
    private String generateOutOrderTimeString(Calendar dailyStartTime, Calendar dailyEndTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return sdf.format(dailyStartTime.getTime()) + " - " + sdf.format(dailyEndTime.getTime());
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Example: size "12" with choices "3" and "4" gives "12,3,4". With no selected size or an
     * empty size id it gives "", and Order uses this string as the product value in its remark
     * JSON.
     */
    public String getProductAndChoicesIds() {
        if (selectedSize == null || selectedSize.getSizeid() == null || selectedSize.getSizeid().isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(selectedSize.getSizeid());

        if (selected_choices != null) {
            for (Choice choice : selected_choices) {
                stringBuilder.append(",");
                stringBuilder.append(choice.getChoiceID());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * True when the selected size or any selected choice is excluded from the order minimum; the
     * size is checked first and must be set.
     */
    public boolean shouldExcludeFromMinimum() {
        return isProductExcludeFromMinimum() || isChoicesExcludeFromMinimum();
    }

    public boolean isProductExcludeFromMinimum() {
        return selectedSize.isExcludedFromMinimum();
    }

    public boolean isChoicesExcludeFromMinimum() {
        // Null entries are skipped and the loop stops at the first excluded choice, so the result
        // is true exactly when some non-null choice is excluded.
        boolean excludeFromMinimum = false;
        if (selected_choices != null) {
            int i = 0;
            while (i < selected_choices.size() && !excludeFromMinimum) {
                if (selected_choices.get(i) != null) {
                    excludeFromMinimum = selected_choices.get(i).isExcludedFromMinimum();
                }
                i++;
            }
        }
        return excludeFromMinimum;
    }

    @NotNull
    @Override
    public FoodInformation getFoodInformation() {
        // Needs a selected size; the value comes straight from it.
        return selectedSize.getFoodInformation();
    }

    /**
     * Reads the first size in the list, not the selected one, so it does not change with the
     * selection; with no sizes it gives null.
     */
    public String getId() {
        if (sizesList != null && !sizesList.isEmpty()) {
            return sizesList.get(0).getSizeid();
        }
        return null;
    }

    /**
     * The copy shares the choice list, availability list, size list and selected size objects with
     * this product, so changing one of those objects affects both. exceptionTimes is not carried
     * over, so the copy falls back to weekly windows, and its searchScore starts at 0.
     */
    public Product copy() {
        TakeawayLog.log("Create a copy of product: " + getProductAndChoicesIds());
        Product product = new Product();
        product.setAvailable(getAvailable());
        product.setSearchScore(0);
        product.setSelectedChoices(getSelectedChoices());
        product.setName(getName());
        product.setCategoryName(getCategoryName());
        product.setPhotourl(getPhotourl());
        product.setAvailabilityTimes(getAvailabilityTimes());
        // setSizesList selects the first size, so setSelectedSize must come after it to restore
        // this product's selection.
        product.setSizesList(getSizesList());
        product.setSelectedSize(getSelectedSize());
        product.setRemark(remark);
        return product;
    }

    /**
     * Removes everything from the first "[" to the last "]" in name, trims, and appends the suffix
     * in brackets, e.g. "Pizza [Large]" with "Small" gives "Pizza [Small]". An empty suffix
     * returns name unchanged, and sizeSuffix must be non-null.
     */
    @NotNull
    public String getProductNameWithSizeSuffix(String sizeSuffix) {
        String productName = name;
        if (!sizeSuffix.isEmpty()) {
            productName = name.replaceAll("\\[.*]", "").trim().concat(" [" + sizeSuffix + "]");
        }
        return productName;
    }

    public Map<Long, List<TimeWindow>> getExceptionTimes() {
        return exceptionTimes;
    }

    public void setExceptionTimes(Map<Long, List<TimeWindow>> exceptionTimes) {
        this.exceptionTimes = exceptionTimes;
    }
}
