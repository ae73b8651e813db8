/*
 * Binds each Restaurant in the list to a row view, filling in name, categories, rating, costs,
 * open status, address, labels and payment icons. getView inflates a row only when no view is
 * given and keeps its child views in a RestaurantHolder stored as the view tag. Each bind reads
 * the restaurant from items and hands text building to private helpers. The dataset's ordering
 * mode picks the delivery or pickup fields. Category text is cached per restaurant id until
 * clearCategoryTextMap is called.
 */
package com.telvinor.android.activity.content;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.data.DeliveryCosts;
import com.telvinor.android.data.Kitchen;
import com.telvinor.android.data.PaymentMethod;
import com.telvinor.android.data.Restaurant;
import com.telvinor.android.data.SubKitchen;
import com.telvinor.android.views.TakeawayRatingView;
import com.telvinor.android.views.TakeawayTextView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class RestaurantListAdapter extends ArrayAdapter<Restaurant> {

    private RestaurantListActivity activity;
    /**
     * Same list given to the superclass; getView reads rows from it directly with items.get.
     */
    private ArrayList<Restaurant> items;
    /**
     * Cache from restaurant id to its joined category text. An empty string is stored too, so
     * restaurants with no matching categories are not scanned again.
     */
    private Map<String, String> categoryTextMap = new HashMap<>();

    public RestaurantListAdapter(RestaurantListActivity activity, ArrayList<Restaurant> items) {
        super(activity, R.layout.restaurant_list_item, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void clear() {
        super.clear();
        // Also empties items, because getView checks positions against items.size() and reads rows
        // from this list.
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        RestaurantHolder holder;

        // A null view means nothing can be reused, so a row is inflated and its child lookups are
        // done once here. Reused views get their holder back from the tag.
        if (v == null) {
            holder = new RestaurantHolder();
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.restaurant_list_item, null);
            v.setWillNotCacheDrawing(true);

            holder.restaurantImage = (ImageView) v.findViewById(R.id.restaurantLogo);
            holder.restaurantName = (TakeawayTextView) v.findViewById(R.id.restaurantName);
            holder.categories = (TakeawayTextView) v.findViewById(R.id.categories);
            holder.distance = (TakeawayTextView) v.findViewById(R.id.distance);
            holder.restaurantAddress = (TakeawayTextView) v.findViewById(R.id.restaurantAddress);
            holder.estDeliveryTime = (TakeawayTextView) v.findViewById(R.id.estDeliveryTime);
            holder.openStatus = (TakeawayTextView) v.findViewById(R.id.openStatus);
            holder.deliveryCosts = (TakeawayTextView) v.findViewById(R.id.deliveryCosts);

            holder.minimumAmount = (TakeawayTextView) v.findViewById(R.id.minimumAmount);
            holder.minimumAmountBottom = (TakeawayTextView) v.findViewById(R.id.minimumAmountBottom);

            holder.reviews = (TakeawayRatingView) v.findViewById(R.id.reviews);
            holder.paypalImage = (ImageView) v.findViewById(R.id.paypalImage);
            holder.creditcardImage = (ImageView) v.findViewById(R.id.creditCardImage);
            holder.specialLabel = (TakeawayTextView) v.findViewById(R.id.specialLabel);
            holder.openStatusContainer = v.findViewById(R.id.openStatusContainer);
            holder.distanceContainer = v.findViewById(R.id.distanceContainer);
            holder.deliveryCostsContainer = v.findViewById(R.id.deliveryCostsContainer);
            holder.estDeliveryTimeContainer = v.findViewById(R.id.estDeliveryTimeContainer);

            holder.minimumAmountContainer = v.findViewById(R.id.minimumAmountContainer);
            holder.minimumAmountContainerBottom = v.findViewById(R.id.minimumAmountContainerBottom);
            holder.addressContainer = v.findViewById(R.id.addressContainer);
            v.setTag(holder);
        } else {
            holder = (RestaurantHolder) v.getTag();
        }

        // Positions outside the list, and null entries, skip binding and leave the view as it was.
        if (position < items.size()) {
            final Restaurant restaurant = items.get(position);
            if (restaurant != null) {
                // download thumbnail
                if (restaurant.getLogoUrl() != null && activity.getDataset().getImageDownloader() != null
                        && (restaurant.getLogoUrl().startsWith("http://") || restaurant.getLogoUrl().startsWith("https://"))) {
                    // skip broken URLs (that only consist of params)
                    if (!restaurant.getLogoUrl().endsWith("?timestamp=")) {
                        // The short tag built from the logo URL is stored on the image view before
                        // load is called with only that view.
                        String shortTag = activity.getDataset().getTagFactory().build(restaurant.getLogoUrl(), activity);
                        holder.restaurantImage.setTag(shortTag);
                        activity.getDataset().getImageDownloader().load(holder.restaurantImage);
                    }
                }
                holder.restaurantName.setText(restaurant.getName());
                holder.categories.setText(getRestaurantCategories(restaurant));
                holder.distance.setText(activity.getDistanceString(restaurant.getDistance()));
                holder.deliveryCosts.setText(getRestaurantDeliveryCosts(restaurant));

                // The "$" in the looked-up text is replaced by the estimated delivery time; for
                // example, a template "$ min" with time "30" becomes "30 min".
                holder.estDeliveryTime.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                        R.string.restaurant_minutes_abbreviation).replace("$", restaurant.getEstimatedDeliveryTime()));

                // The grade must be a whole number string; anything else makes parseInt throw
                // NumberFormatException out of getView.
                int rating = Integer.parseInt(restaurant.getGrade());
                holder.reviews.initRatingView(rating, restaurant.getNumOfRatings());

                String address = getRestaurantAddress(restaurant);
                if(address == null){
                    holder.addressContainer.setVisibility(View.GONE);
                } else {
                    holder.restaurantAddress.setText(address);
                    holder.addressContainer.setVisibility(View.VISIBLE);
                }

                // ordering mode 1 is delivery
                boolean isDeliveryMode = activity.getDataset().getOrderingMode() == 1;
                // Must run before setRestaurantMinimumCosts, which decides where the minimum
                // amount goes by reading the open-status container's visibility set here.
                setOpenStatus(holder, restaurant);
                setRestaurantMinimumCosts(holder, restaurant, isDeliveryMode);

                // show distance only in pickup mode
                holder.distanceContainer.setVisibility(!isDeliveryMode && holder.distance.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

                // show address only in pickup mode, delivery time and delivery costs only in delivery mode
                holder.addressContainer.setVisibility(!isDeliveryMode && address != null ? View.VISIBLE : View.GONE);
                // Together with the address call just above, this decides final visibility,
                // overriding the visibility set in the address branch earlier.
                holder.estDeliveryTimeContainer.setVisibility(isDeliveryMode ? View.VISIBLE : View.GONE);
                holder.deliveryCostsContainer.setVisibility(isDeliveryMode ? View.VISIBLE : View.GONE);

                // isNew wins over isTip when both are true; with neither, the label is hidden so a
                // reused row does not keep an old label.
                if (restaurant.isNew()) {
                    holder.specialLabel.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                            R.string.restaurant_new));
                    holder.specialLabel.setVisibility(View.VISIBLE);
                } else if (restaurant.isTip()) {
                    holder.specialLabel.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                            R.string.restaurant_tip));
                    holder.specialLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.specialLabel.setVisibility(View.GONE);
                }

                // Both icons are hidden first, so on reused rows they only show again when the
                // country and payment check below passes.
                holder.creditcardImage.setVisibility(View.GONE);
                holder.paypalImage.setVisibility(View.GONE);

                //Set payment method icons
                //Step 1: check country and payments list
                if (activity.getDataset().isCountry("239") && restaurant.getPaymentMethods() != null) {
                    //Step 2: set Visibility for creditcard icon
                    holder.creditcardImage.setVisibility(restaurantContainsPaymentMethod(restaurant, 6) ? View.VISIBLE : View.GONE);
                    //Step 3: set Visibility for paypal icon
                    holder.paypalImage.setVisibility(restaurantContainsPaymentMethod(restaurant, 18) ? View.VISIBLE : View.GONE);
                }

                // A new listener is attached on each bind and holds this row's restaurant, so a
                // reused view opens the restaurant it now shows.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.selectRestaurant(restaurant, "tab_menu");
                    }
                });
            }
        }
        // Looked up by id on every call rather than through the holder. This also runs for rows
        // where no restaurant was bound.
        View restaurantTags = v.findViewById(R.id.restaurantTagsContainer);
        restaurantTags.requestLayout();

        return v;
    }


    /**
     * Returns null when there is no street, and the caller then hides the address. Street with no
     * city gives just the street; for example, "Main St" and "Springfield" give "Main St,
     * Springfield".
     */
    private String getRestaurantAddress(final Restaurant item){
        String address = null;

        //For vietnam add district and street
        if(activity.getDataset().isCountry("239") && item.getVietnamDistrict() != null && item.getStreet() != null){
            address = item.getVietnamDistrict() + ", " + item.getStreet();
        }else{
            // Set street/city as address
            if(item.getStreet() != null && item.getCity() != null){
                address = item.getStreet() + ", " + item.getCity();
            } else if(item.getStreet() != null) {
                address = item.getStreet();
            }
        }

        return address;
    }

    /**
     * Only the first delivery cost entry is shown, and an empty list counts as zero. compareTo is
     * used, so 0.00 and 0 both count as zero and show the free text instead of an amount.
     */
    private String getRestaurantDeliveryCosts(final Restaurant restaurant){
        BigDecimal costs = BigDecimal.ZERO;
        if (restaurant.getDeliveryCosts().size() > 0) {
            costs = ((DeliveryCosts) restaurant.getDeliveryCosts().get(0)).getCosts();
        }
        String deliveryCosts = costs.compareTo(BigDecimal.ZERO) == 0
                ? activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_free)
                : activity.getCurrencyInstance(costs);
        return deliveryCosts;
    }

    /**
     * Builds the minimum order text only for amounts above zero: the label text followed by the
     * formatted amount. Otherwise the text stays null and its container is hidden.
     */
    private void setRestaurantMinimumCosts(RestaurantHolder holder, final Restaurant item, boolean isDeliveryMode){
        String minimumCostsText = null;
        BigDecimal minimumCosts = item.getMinimumAmount();
        if (minimumCosts.compareTo(BigDecimal.ZERO) > 0) {
            minimumCostsText = activity.getString(R.string.menu_page, R.string.menu_header_section, R.string.menu_header_minimum_costs);
            minimumCostsText = minimumCostsText + activity.getCurrencyInstance(minimumCosts);
        }
        // The bottom container may be absent from the inflated layout, so every use of it is
        // null-checked. When the open status shows, the amount moves to the bottom slot and the
        // top one is hidden.
        if(holder.openStatusContainer.getVisibility() == View.VISIBLE && holder.minimumAmountContainerBottom != null){
            holder.minimumAmountContainer.setVisibility(View.GONE);
            holder.minimumAmountContainerBottom.setVisibility(minimumCostsText == null ? View.GONE : View.VISIBLE);
            holder.minimumAmountBottom.setText(minimumCostsText);
        } else {
            holder.minimumAmountContainer.setVisibility(minimumCostsText == null ? View.GONE : View.VISIBLE);
            holder.minimumAmount.setText(minimumCostsText);

            if(holder.minimumAmountContainerBottom != null){
                holder.minimumAmountContainerBottom.setVisibility(View.GONE);
            }
        }

        // In pickup mode both minimum amount containers are hidden, whatever the placement above
        // chose.
        if(!isDeliveryMode) {
            holder.minimumAmountContainer.setVisibility(View.GONE);

            if(holder.minimumAmountContainerBottom != null){
                holder.minimumAmountContainerBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     *
     * @param item restaurant to check
     * @param paymentId payment id to compare with
     * @return true if item supports the given payment method id
     */
    private boolean restaurantContainsPaymentMethod(Restaurant item, int paymentId){
        boolean containsPaymentId = false;
        // Linear scan that stops at the first match. Each id is parsed as an int, so a non-numeric
        // id throws NumberFormatException.
        for (PaymentMethod payment : item.getPaymentMethods()) {
            if (Integer.parseInt(payment.getId()) == paymentId) {
                containsPaymentId = true;
                break;
            }
        }
        return containsPaymentId;
    }

    /**
     * Turns the open/closed code for the current ordering mode into a status line. "1" hides the
     * status. "0" shows the closed text in red. "2" shows pre-order text, with the opening time
     * where one is present. Any other code keeps the default pre-order text in dark grey.
     */
    private void setOpenStatus(RestaurantHolder holder, Restaurant restaurant){
        String openClosedStr = restaurant.getOpenClosed(activity.getDataset().getOrderingMode());
        if(openClosedStr.equals("1")){
            holder.openStatusContainer.setVisibility(View.GONE);
        } else {
            // Holds a color resource id until the SDK branch below turns it into a resolved color
            // value.
            int color = R.color.dark_grey;
            String openClosedString = activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                    R.string.restaurant_preorder);
            if(openClosedStr.equals("2")){
                if(restaurant.getOpeningTime(activity.getDataset().getOrderingMode()) != null
                        && restaurant.getOpeningTime(activity.getDataset().getOrderingMode()).length() > 0){
                    try {
                        // Reformats the opening time from hours, minutes and seconds to hours and
                        // minutes; for example, "17:30:00" becomes "17:30" and replaces "$time" in
                        // the pre-order text.
                        DateFormat dfm = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat dfmsimple = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        openClosedString = activity.getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_preorder_time)
                                .replace("$time",dfmsimple.format(dfm.parseObject(restaurant.getOpeningTime(activity.getDataset().getOrderingMode()))));
                    } catch (ParseException e) {
                        activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                                R.string.restaurant_preorder);
                        // A time that does not match HH:mm:ss falls back to the pre-order text
                        // without a time.
                        openClosedString = activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                                R.string.restaurant_preorder);
                    }
                } else {
                    openClosedString = activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                            R.string.restaurant_preorder);
                }
            } else if(openClosedStr.equals("0")){
                openClosedString = activity.getString(R.string.restaurant_page, R.string.restaurant_section,
                        R.string.restaurant_closed);
                color = R.color.red;
            }

            // The two-argument getColor with a theme only exists from API level 23 (M), so older
            // versions use the one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = activity.getResources().getColor(color, null);
            } else {
                color = activity.getResources().getColor(color);
            }

            holder.openStatus.setText(openClosedString);
            holder.openStatus.setTextColor(color);
            holder.openStatus.requestLayout();

            holder.openStatusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null without caching when the dataset has no kitchen list. Otherwise it builds and
     * caches text for this restaurant's id.
     */
    private String getRestaurantCategories(Restaurant restaurant) {
        String categoryText = null;
        if(activity.getDataset().getKitchenList() != null) {
            if(categoryTextMap.get(restaurant.getId()) == null) {
                int maxKitchens = 3;
                int foundKitchens = 0;
                categoryText = "";
                String languageCode = activity.getDataset().getCurrentLanguage().getLanguageCode();
                // For each of the restaurant's kitchen ids, finds the matching kitchen in the
                // dataset. It then looks up the restaurant's sub-kitchen ids in that kitchen's
                // sub-kitchens. Only sub-kitchen names are added, and at most three in total
                // across all kitchens.
                for (int i = 0; i < restaurant.getKitchens().size() && foundKitchens < maxKitchens; i++) {
                    Kitchen kitchen = null;
                    Iterator<Kitchen> kitches = activity.getDataset().getKitchenList().iterator();
                    while (kitches.hasNext()) {
                        Kitchen nextKitchen = kitches.next();
                        if (nextKitchen.getKitchenId().equals(restaurant.getKitchens().get(i))) {
                            kitchen = nextKitchen;
                            for (int j = 0; j < restaurant.getSubKitchens().size() && foundKitchens < maxKitchens; j++) {
                                SubKitchen subKitchen = null;
                                Iterator<SubKitchen> subKitches = kitchen.getSubKitchens().iterator();
                                while (subKitches.hasNext()) {
                                    SubKitchen nextSubKitchen = subKitches.next();
                                    if (nextSubKitchen.getId().equals(restaurant.getSubKitchens().get(j))) {
                                        subKitchen = nextSubKitchen;
                                        // Uses the name for the current language code and falls
                                        // back to the "en" entry when that is missing. A
                                        // sub-kitchen id listed twice by the restaurant is added
                                        // twice.
                                        categoryText = categoryText + (subKitchen.getNames().get(languageCode) != null ? subKitchen.getNames().get(languageCode) :
                                                subKitchen.getNames().get("en"));
                                        categoryText += ", ";
                                        foundKitchens++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (categoryText.length() > 0) {
                    // Drops the trailing ", " added after the last name; for example, "Pizza,
                    // Sushi, " (14 characters) becomes "Pizza, Sushi".
                    categoryText = categoryText.substring(0, categoryText.length() - 2);
                }
                categoryTextMap.put(restaurant.getId(), categoryText);
            } else {
                categoryText = categoryTextMap.get(restaurant.getId());
            }
        }
        return categoryText;
    }

    /**
     * Cached category text is never rebuilt on its own, so later changes to the language code or
     * kitchen list only appear after this is called.
     */
    public void clearCategoryTextMap() {
        categoryTextMap.clear();
    }

    /**
     * Holds the child views of one inflated row, so getView on a reused view skips the
     * findViewById lookups. The layout may lack the bottom minimum amount container, so that field
     * can be null.
     */
    static class RestaurantHolder {
        ImageView restaurantImage;
        TakeawayTextView restaurantName;
        TakeawayTextView categories;
        TakeawayTextView distance;
        TakeawayTextView restaurantAddress;
        TakeawayTextView estDeliveryTime;
        TakeawayTextView openStatus;
        TakeawayTextView deliveryCosts;

        //Two instances of minimum amounts for different layouts and positions
        TakeawayTextView minimumAmount;
        TakeawayTextView minimumAmountBottom;

        TakeawayRatingView reviews;
        ImageView paypalImage;
        ImageView creditcardImage;
        TakeawayTextView specialLabel;
        View openStatusContainer;
        View distanceContainer;
        View deliveryCostsContainer;
        View estDeliveryTimeContainer;
        View minimumAmountContainer;
        View minimumAmountContainerBottom;
        View addressContainer;
    }
}
