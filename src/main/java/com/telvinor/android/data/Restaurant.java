package com.telvinor.android.data;

import android.util.SparseArray;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serializable, but every transient list (cart, discounts, kitchens, menucard, payment methods)
 * comes back null after deserialization, because this constructor is not run then. Code reading
 * those fields must cope with null or reset them first.
 */
public class Restaurant implements Serializable {

    public final static int SORT_RELEVANT = 1;
    public final static int SORT_NEWEST = 2;
    public final static int SORT_RATED = 3;
    public final static int SORT_DISTANCE = 4;
    public final static int SORT_POPULAR = 5;
    public final static int SORT_AVG_PRICE = 6;
    public final static int SORT_DELIVERY = 7;
    public final static int SORT_MIN_AMOUNT = 8;
    public final static int SORT_ALPHABET = 9;
    public final static int SORT_DISCOUNTS = 10;
    public final static int SORT_DELIVERY_TIME = 11;

    public final static String OPEN = "1";
    public final static String CLOSED = "0";
    public final static String PREORDER = "2";

    /**
     * Changing this value makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 2348657042669543621L;

    // Speichert die Restaurantinformationen
    private String name = null;
    private String id = null;
    private String grade = null;
    private String openclosed = null;
    private String branchname = null;
    private BigDecimal minimumamount = null;
    private String logoUrl = null;
    private String street = null;
    private String houseNumber = null;
    private String postcode = null;
    private String city = null;
    private String vietnamDistrict = null;
    private String tags = null;
    private String rating = null;
    private String restaurantInfo = null;
    private String slogan = null;
    private PlasticBag plasticBag;
    private transient boolean foodTracker = false;
    private String cacheKey = null;
    /**
     * Is the point of the delivery inside or outside the polygon?
     */
    private PolygonStatus polygonStatus = PolygonStatus.NO_POLYGON;

    // Listen mit den verschiedenen Kostenabhaengigkeiten
    private transient ArrayList<DeliveryCosts> delivery_costs = null;

    // Beinhaltet eine moegliche Oeffnungszeit
    private String openingTime = null;
    private String deliveryTime = null;
    private transient ArrayList<Discount> discounts = null;
    private transient ArrayList<Discount> allDiscounts = null;
    private transient ArrayList<String> popularDishes;
    private double searchScore;
    private transient boolean hasDiscounts = false;
    private transient ArrayList<String> kitchens = null;
    private transient ArrayList<String> subKitchens = null;
    private transient DeliveryType deliverInfo;
    private transient DeliveryType pickUpInfo;

    // Postleitzahleninformationen
    private transient ArrayList<PostcodeArea> postcode_costs = null;

    // Zahlungsmoeglichkeiten
    private transient ArrayList<PaymentMethod> paymentMethods = null;

    // Speichert den Warenkorb
    private Voucher voucher = null;
    private transient ArrayList<Product> cart = null;

    private transient ArrayList<Category> menucard = null;

    // Speichert die Entfernung zum Kunden
    private double distance;

    private transient SparseArray<String> sortingValues;

    private boolean tip = false;
    private transient String orderMethods;
    private boolean isNew = false;
    private transient ArrayList<Rating> ratings;

    private String subCategoryText;

    /**
     * List of states that a Point can have within a polygon
     */
    public static enum PolygonStatus {
        NO_POLYGON, // We entered a new location, it was retrieved from the database and was not part of a polygon
        POLYGON_DELIVERY, // The given location is inside a defined polygon and has delivery set to YES
        POLYGON_NO_DELIVERY, // The given location is inside a defined polygon and has delivery set to NO
        POLYGON_NO_COORDINATES, // The given location is NOT inside a defined polygon
        POLYGON_DIFFERENT_ID, // We have the restaurant id from the database but the user is outside the polygon
        UNKNOWN_ERROR // An unexpected error occurred
    }

    public Restaurant() {
        discounts = new ArrayList<Discount>();
        menucard = new ArrayList<Category>();
        cart = new ArrayList<Product>();
        delivery_costs = new ArrayList<DeliveryCosts>();

        kitchens = new ArrayList<String>();
        subKitchens = new ArrayList<String>();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Only restaurants with NO_POLYGON are stored under their own id. Every other polygon status
     * shares the single key "_POLYGON", so those entries overwrite each other.
     */
    public String getStorageIdentifier() {
        if(polygonStatus==PolygonStatus.NO_POLYGON) {
            return this.id;
        }
        return "_POLYGON";
    }

    public PolygonStatus getPolygonStatus() {
        return polygonStatus;
    }

    public void setPolygonStatus(PolygonStatus polygonStatus) {
        this.polygonStatus = polygonStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBranchName(String branchname) {
        this.branchname = branchname;
    }

    public String getBranchName() {
        return branchname;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setInformation(String information) {
        this.restaurantInfo = information;
    }

    public String getInformation() {
        return restaurantInfo;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setSortingValues(SparseArray<String> sortingValues) {
        this.sortingValues = sortingValues;
    }

    public SparseArray<String> getSortingValues() {
        return sortingValues;
    }

    public DeliveryType getDeliverInfo() {
        return deliverInfo;
    }

    /**
     * Keeps the previous order-ahead value when the new info has none. The new value is replaced
     * if it is null, or if it is empty and an earlier value exists. An empty new value with no
     * earlier one stays empty. The argument must not be null, since its order-ahead value is read
     * unconditionally.
     */
    public void setDeliverInfo(DeliveryType deliverInfo) {
        String tempOH = null;
        if (this.deliverInfo != null) {
            tempOH = this.deliverInfo.getOrderAhead();
        }
        this.deliverInfo = deliverInfo;
        if (deliverInfo.getOrderAhead() == null || (deliverInfo.getOrderAhead().length() == 0 && tempOH != null))
            this.deliverInfo.setOrderAhead(tempOH);
    }

    public DeliveryType getPickUpInfo() {
        return pickUpInfo;
    }

    /**
     * Same rule as setDeliverInfo: a null order-ahead value, or an empty one when a previous value
     * exists, is replaced by the previous pickup value. The argument must not be null.
     */
    public void setPickUpInfo(DeliveryType pickUpInfo) {
        String tempOH = null;
        if (this.pickUpInfo != null) {
            tempOH = this.pickUpInfo.getOrderAhead();
        }
        this.pickUpInfo = pickUpInfo;
        if (pickUpInfo.getOrderAhead() == null || (pickUpInfo.getOrderAhead().length() == 0 && tempOH != null))
            this.pickUpInfo.setOrderAhead(tempOH);
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getVietnamDistrict() {
        return vietnamDistrict;
    }

    public void setVietnamDistrict(String vietnamDistrict) {
        this.vietnamDistrict = vietnamDistrict;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }

    public ArrayList<Category> getMenucard() {
        return menucard;
    }

    public void setMenucard(ArrayList<Category> menucard) {
        this.menucard = menucard;
    }

    public ArrayList<Product> getCart() {
        return cart;
    }

    /**
     * The old list is cleared before it is dropped, so any other holder of that list sees it
     * emptied. Passing the list that getCart() returned therefore leaves an empty cart.
     */
    public void setCart(ArrayList<Product> newCart) {
        if (cart != null) {
            this.cart.clear();
            this.cart = null;
        }
        this.cart = newCart;
    }

    /**
     * Relies on Product.equals. A duplicate is inserted at the index of the first equal product,
     * so it lands just before the existing copies. For example, adding B to [A, B, C] gives [A, B,
     * B, C]. A null cart, as after deserialization, is replaced by a new one-item list.
     */
    public void addProductToCart(Product p) {
        if (cart != null) {
            boolean exist = false;
            // Equal products are kept next to each other
            for(int i=0; i<cart.size(); i++) {
                if(p.equals(cart.get(i))) {
                    cart.add(i, p);
                    exist = true;
                    break;
                }
            }

            if(!exist)
                cart.add(p);
        } else {
            ArrayList<Product> newCart = new ArrayList<Product>();
            newCart.add(p);
            setCart(newCart);
        }
    }

    public void setPopularDishes(ArrayList<String> popularDishes){
        this.popularDishes = popularDishes;
    }

    public ArrayList<String> getPopularDishes() {
        return this.popularDishes;
    }

    public ArrayList<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ArrayList<Discount> discounts) {
        this.discounts = discounts;
    }

    public ArrayList<Discount> getAllDiscounts() {
        return allDiscounts;
    }

    public void setAllDiscounts(ArrayList<Discount> allDiscounts) {
        this.allDiscounts = allDiscounts;
    }

    public boolean hasDiscounts() {
        return hasDiscounts;
    }

    public void setHasDiscounts(boolean hasDiscounts) {
        this.hasDiscounts = hasDiscounts;
    }

    public ArrayList<String> getKitchens(){
        return this.kitchens;
    }

    public void setKitchens(ArrayList<String> kitchens){
        this.kitchens = kitchens;
    }
    public ArrayList<String> getSubKitchens(){
        return this.subKitchens;
    }

    public void setSubKitchens(ArrayList<String> subKitchens){
        this.subKitchens = subKitchens;
    }

    /**
     * Sets the opening status for the specified ordering mode
     *
     * @param openClosed The opening status (CLOSED, OPEN or PREORDER)
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     */
    public void setOpenClosed(String openClosed, int orderMode) {
        // Only modes 1 and 3 are handled; other values are ignored. The matching DeliveryType must
        // already be set, or this throws NullPointerException.
        switch(orderMode) {
            case 1:
                deliverInfo.setOpenClosed(openClosed);
                break;

            case 3:
                pickUpInfo.setOpenClosed(openClosed);
                break;

            default:
                break;
        }
    }

    /**
     * Retrieves the opening status for the specified ordering mode
     *
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     * @return The opening status (CLOSED, OPEN or PREORDER)
     */
    public String getOpenClosed(int orderMode) {
        // Unlike the other mode-based accessors, this one tolerates missing info and unknown
        // modes.
        if(orderMode == 1 && deliverInfo != null && deliverInfo.getOpenClosed() != null) {
            return deliverInfo.getOpenClosed();
        } else if(orderMode == 3 && pickUpInfo != null && pickUpInfo.getOpenClosed() != null) {
            return pickUpInfo.getOpenClosed();
        }
        // Closed when no status is known for this mode
        return CLOSED;
    }

    /**
     * Retrieves the opening time for the specified ordering mode
     *
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     * @return Earliest time to place an order
     */
    public String getOpeningTime(int orderMode) {
        // Returns null for any mode other than 1 or 3. For 1 and 3 the matching DeliveryType must
        // be set.
        String operningDate = null;
        switch(orderMode) {
            case 1:
                operningDate = deliverInfo.getOrderAhead();
                break;

            case 3:
                operningDate = pickUpInfo.getOrderAhead();
                break;

            default:
                break;
        }
        return operningDate;
    }

    /**
     * Sets the opening time for the specified ordering mode
     *
     * @param openingTime The opening time
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     */
    public void setOpeningTime(String openingTime, int orderMode) {
        // Modes other than 1 and 3 are ignored. For 1 and 3 the matching DeliveryType must be set.
        switch(orderMode) {
            case 1:
                deliverInfo.setOrderAhead(openingTime);
                break;

            case 3:
                pickUpInfo.setOrderAhead(openingTime);
                break;

            default:
                break;
        }
    }

    /**
     * Retrieves the order intervals of today for the specified ordering mode
     *
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     * @return Intervals of time when orders are accepted for today
     */
    public ArrayList<DeliveryWindow> getTimesToday(int orderMode) {
        // Null for modes other than 1 and 3. For 1 and 3 the matching DeliveryType must be set.
        ArrayList<DeliveryWindow> today = null;
        switch(orderMode) {
            case 1:
                today = deliverInfo.getTimes_today();
                break;

            case 3:
                today = pickUpInfo.getTimes_today();
                break;

            default:
                break;
        }
        return today;
    }

    /**
     * Retrieves the order intervals of tomorrow for the specified ordering mode
     *
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     * @return Intervals of time when orders are accepted for tomorrow
     */
    public ArrayList<DeliveryWindow> getTimesTomorrow(int orderMode) {
        // Null for modes other than 1 and 3. For 1 and 3 the matching DeliveryType must be set.
        ArrayList<DeliveryWindow> tomorrow = null;
        switch(orderMode) {
            case 1:
                tomorrow = deliverInfo.getTimes_tomorrow();
                break;

            case 3:
                tomorrow = pickUpInfo.getTimes_tomorrow();
                break;

            default:
                break;
        }
        return tomorrow;
    }

    public String getEstimatedDeliveryTime() {
        return this.deliveryTime;
    }

    public void setEstimatedDeliveryTime(String deliverytime) {
        this.deliveryTime = deliverytime;
    }

    public void setPostcodeCosts(ArrayList<PostcodeArea> pcc) {
        this.postcode_costs = pcc;
    }

    public ArrayList<PostcodeArea> getPostcodeCosts() {
        return this.postcode_costs;
    }


    public void setDeliveryCosts(ArrayList<DeliveryCosts> deliverycosts) {
        this.delivery_costs = deliverycosts;
    }

    public ArrayList<DeliveryCosts> getDeliveryCosts() {
        return this.delivery_costs;
    }

    public void setMinimumAmount(BigDecimal minimumamount) {
        this.minimumamount = minimumamount;
    }

    public BigDecimal getMinimumAmount() {
        return this.minimumamount;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * getPaymentMethods
     *
     * @return An ArrayList with all payment methods for this Restaurant
     */
    public ArrayList<PaymentMethod> getPaymentMethods() {
        return this.paymentMethods;
    }

    /**
     * Check if the restaurant has a specific payment method type.
     *
     * @param id Id of the payment method
     * @return True if the restaurant has this Payment Method
     */
    public boolean hasPaymentMethod(int id) {
        boolean exist = false;
        int counter = 0;
        // Ids are compared as strings, so 5 matches "5" but not "05". paymentMethods must be set;
        // it is null after construction and after deserialization.
        while(counter < paymentMethods.size() && !exist) {
            if(paymentMethods.get(counter).getId().equals(String.valueOf(id))) {
                exist = true;
            }
            counter++;
        }
        return exist;
    }

    public void setFoodTracker(boolean foodTracker) {
        this.foodTracker = foodTracker;
    }

    public boolean hasFoodTracker() {
        return this.foodTracker;
    }

    public Voucher getVoucher() {
        return this.voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public String getVoucherProductIds() {
        String ids = "";
        // Builds a semicolon-separated list of size ids in cart order, keeping duplicates. For
        // example, sizes 10, 10 and 12 give "10;10;12", and an empty cart gives "". The cart must
        // not be null and each product must have a selected size.
        for(int i=0; i<cart.size(); i++) {
            ids = ids +cart.get(i).getSelectedSize().getSizeid();
            if(i <cart.size()-1) ids = ids + ";";
        }
        return ids;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    /**
     *
     * @return Number of users who graded the restaurant
     */
    public String getNumOfRatings() {
        return rating;
    }

    /**
     * Sets the number of users who have graded this restaurant
     *
     * @param rating Number of users who graded the restaurant
     */
    public void setNumOfRatings(String rating) {
        this.rating = rating;
    }

    public ArrayList<Rating> getRatings() {
        return ratings;
    }

    public void setRatings(ArrayList<Rating> ratings) {
        this.ratings = ratings;
    }

    public String getOrderMethods() {
        return orderMethods;
    }

    public void setOrderMethods(String orderMethods) {
        this.orderMethods = orderMethods;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns an address string, formatted in the appropriate, localized style.
     * Optionally, postcode and city can be included in the result
     *
     * @param country Country whose address style is used
     * @param includePostcodeAndCity True to return postcode and city
     * @return The formatted address
     */
    public String getFormattedAddress(Country country, boolean includePostcodeAndCity) {
        String address = "";

        // For country codes "4" and "8" the house number goes first. All other codes put the
        // street first.
        if(!country.getCountryCode().equals("4") && !country.getCountryCode().equals("8")) {
            if (getStreet() != null && getStreet().length() > 0) {
                address += getStreet();
            }
            if (getHouseNumber() != null && getHouseNumber().length() > 0) {
                if(address.length() > 0) {
                    address += " ";
                }
                address += getHouseNumber();
            }
        } else { // House number goes before the street for these countries
            if (getHouseNumber() != null && getHouseNumber().length() > 0) {
                address += getHouseNumber();
            }
            if (getStreet() != null && getStreet().length() > 0) {
                if(address.length() > 0) {
                    address += " ";
                }
                address += getStreet();
            }
        }

        // Postcode and city are appended only when a street or house number was written, and the
        // city only when a postcode exists. For example, street "Main", number "12", postcode
        // "1234" and city "X" give "Main 12, 1234 X".
        if(includePostcodeAndCity && address.length() > 0) {
            if (getPostcode() != null && getPostcode().length() > 0) {
                address += ", " + getPostcode();
                if (address.length() > 0) {
                    if (getCity() != null && getCity().length() > 0) {
                        address += " " + getCity();
                    }
                }
            }
        }

        return address;
    }

    /**
     * Iterates through the products of the order gathering information about products that might not be available on
     * the estimated delivery time of the order
     *
     * @param serverTimeAsString Current server time, formatted as yyyy-MM-dd HH:mm:ss
     * @param deliveryStart Estimated delivery/pickup time
     * @return Map with data about a product who conflicts with the set deliver time. Otherwise returns null
     * @throws ParseException
     */
    public Map<String, String> checkProductWithinDeliveryTime(String serverTimeAsString, Calendar deliveryStart) throws ParseException {
        Map<String, String> productConflictingData = null;

        ArrayList<Product> products = getCart();
        // Locale.ENGLISH keeps parsing of the digits and separators independent of the device
        // locale. The result is read in the default time zone.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar deliveryEnd = Calendar.getInstance();
        deliveryEnd.setTime(dfm.parse(serverTimeAsString));

        if(products != null) {
            // Stops at the first conflicting product, so the map describes at most one product,
            // under the keys "product" and "times". The server time is passed as the first
            // argument and the delivery start as the second.
            for(Product theProduct: products) {
                if(theProduct.getAvailabilityTimes() != null) {
                    String times = theProduct.checkAvailableWithinDeliveryTime(deliveryEnd, deliveryStart);
                    if(times != null) {
                        productConflictingData = new HashMap<>(2);
                        productConflictingData.put("product", theProduct.getName());
                        productConflictingData.put("times", times);
                        break;
                    }
                }
            }
        }
        return productConflictingData;
    }

    /**
     * Gathers the products of the order that are not available for the given order mode
     *
     * @param orderMode Mode of the order: 1 for delivery, 3 for pickup
     * @return List of products not available for this mode. Otherwise returns null
     */
    public ArrayList<Product> getUnavailableProducts(int orderMode) {
        ArrayList<Product> unavailableList = null;
        ArrayList<Product> products = getCart();
        // The cart must not be null. Returns null rather than an empty list when every product is
        // available.
        for(Product theProduct: products) {

            // Check if the product is available for this mode delivery/pick
            String orderMethods = theProduct.getSelectedSize().getDeliveryMethod();
            int methods;
            // A size without a delivery method counts as 2, meaning available for both modes.
            if(orderMethods == null || orderMethods.length() == 0) {
                methods = 2;
            } else {
                // A non-numeric method throws NumberFormatException.
                methods = Integer.parseInt(orderMethods);
            }

            // Method values read as 1 = delivery only, 2 = both, 3 = pickup only. Pickup accepts 2
            // and 3, and delivery accepts 1 and 2. Any other orderMode matches no case, so every
            // product is reported unavailable.
            switch(orderMode) {

                case 3:
                    if(methods >= 2)
                        continue; // Get to the next product
                    break;

                case 1:
                    if(methods <= 2)
                        continue; // Get to the next product
                    break;
            }

            if(unavailableList == null) {
                unavailableList = new ArrayList<>();
            }

            unavailableList.add(theProduct);
        }
        return unavailableList;
    }

    /**
     * Checks whether the restaurant supports the given ordering mode.
     *
     * @param orderMode Ordering mode: 1 for delivery, 3 for pickup
     * @return 0 if the order methods of the restaurant are unknown;
     *         1 if the restaurant supports this ordering mode (or both modes);
     *         2 otherwise
     */
    public int checkOrderingMode(int orderMode) {
        if(getOrderMethods() == null) {
            return 0;
        }

        // Surrounding whitespace is allowed; any other non-numeric text throws
        // NumberFormatException.
        int int_orderingMode = Integer.parseInt(getOrderMethods().trim());

        // A value of 2 means the restaurant offers both modes. For example, "2" returns 1 for
        // either mode, while "1" returns 1 for mode 1 and 2 for mode 3.
        if(int_orderingMode == 2 || int_orderingMode == orderMode)
            return 1;

        return 2;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean b) {
        this.tip = b;
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setPlasticBag(PlasticBag plasticBag) {
        this.plasticBag = plasticBag;
    }

    public PlasticBag getPlasticBag() {
        return plasticBag;
    }

    /**
     * True whenever a PlasticBag object is set, whatever its contents.
     */
    public boolean isPlasticBag() {
        return plasticBag != null;
    }

    private String latitude;
    private String longitude;

    public double getSearchScore() {
        return searchScore;
    }

    public void setSearchScore(double score) {
        searchScore = score;
    }

    public String getSubCategoryText() {
        return subCategoryText;
    }

    public void setSubCategoryText(String subCategoryText) {
        this.subCategoryText = subCategoryText;
    }
}
