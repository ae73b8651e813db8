/*
 * Turns a legacy menu response into the app's Menu model. Each section becomes an
 * insertion-ordered map keyed by id: categories with their order time windows, product sizes,
 * products, addition groups, additions and discounts, with the plastic bag stored as a single
 * object. convertMenu is the only public entry; it fills one Menu step by step, and products read
 * the categories and sizes already stored on that Menu. Entries missing required fields are
 * skipped rather than rejected, missing prices become zero, and integer flags become true only
 * when they equal 1. A time string that does not parse aborts the whole conversion with
 * ParseException.
 */
package com.telvinor.android.repositories.menu.model.fallback;

import com.telvinor.android.repositories.enums.MeasureUnit;
import com.telvinor.android.repositories.menu.model.Category;
import com.telvinor.android.repositories.menu.model.FoodInformation;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.discounts.CombinationDiscount;
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract;
import com.telvinor.android.repositories.menu.model.discounts.NthDiscount;
import com.telvinor.android.repositories.menu.model.discounts.OrderDiscount;
import com.telvinor.android.repositories.menu.model.discounts.ProductDiscount;
import com.telvinor.android.repositories.menu.model.products.Addition;
import com.telvinor.android.repositories.menu.model.products.AdditionGroup;
import com.telvinor.android.repositories.menu.model.products.PlasticBag;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.telvinor.android.repositories.menu.model.products.ProductSize;
import com.telvinor.android.repositories.time.TimeWindow;
import com.telvinor.android.repositories.utils.HeadacheUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Converts <code>{@link MenuResultLegacy}</code> to <code>{@link Menu}</code>
 */
public class MenuLegacyConverter {

    /**
     * No-argument constructor so the dependency injector can create the converter; it receives no
     * injected dependencies.
     */
    @Inject
    public MenuLegacyConverter(){}

    /**
     * Parses 24-hour times such as "18:30:00". Only hour, minute and second are read, so the date
     * part of the result is the formatter's default, not today. One instance per converter is
     * reused for every window.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    /**
     * Greedy bracket pattern: in "Pizza [Large] [x]" it matches the whole span "[Large] [x]", from
     * the first '[' to the last ']' on the same line.
     */
    private static final String regex = "\\[.*]";
    private static final Pattern pattern = Pattern.compile(regex);

    public Menu convertMenu(MenuResultLegacy menuResultLegacy) throws ParseException {
        Menu menu = new Menu();

        // Order matters. Categories and product sizes must be on the menu before products are
        // converted, because convertProducts links each product to a category from
        // menu.getCategories() and resolves its size ids through menu.getProductSize.
        menu.setCategories(convertCategories(menuResultLegacy.getMenu().getCategories()));
        menu.setProductSizes(convertProductSizes(menuResultLegacy.getMenu().getProductsAndSizes()));
        menu.setProductGroups(convertProducts(menu, menuResultLegacy.getMenu().getProducts(), menu.getCategories()));
        menu.setAdditionGroups(convertAdditionGroups(menuResultLegacy.getMenu().getAdditionGroups()));
        menu.setAdditions(convertAdditions(menuResultLegacy.getMenu().getAdditions()));
        menu.setDiscounts(convertDiscounts(menuResultLegacy.getMenu().getDiscounts()));
        menu.setPlasticBag(convertAutoAddProducts(menuResultLegacy.getMenu().getPlasticBag()));
        // Popular dish ids are passed through as they are, without checking that they name
        // converted products.
        menu.setTopSellerIds(menuResultLegacy.getPopularDishes());

        return menu;
    }

    /**
     * Requires a non-null list. Categories without an id are converted but never stored. A
     * repeated id replaces the earlier category's value while keeping the original position in the
     * map.
     */
    private LinkedHashMap<String, Category> convertCategories(ArrayList<CategoryLegacy> categoriesLegacy) throws ParseException {
        LinkedHashMap<String, Category> categories = new LinkedHashMap<>();
        for (CategoryLegacy categoryLegacy : categoriesLegacy) {
            Category category = new Category();

            if (categoryLegacy.getId() != null) {
                category.setId(categoryLegacy.getId());
            }
            if (categoryLegacy.getName() != null) {
                category.setName(categoryLegacy.getName());
            }
            // Description, product ids and exception times are copied even when null. Id, name and
            // image path are set only when present, so otherwise they keep the Category defaults.
            category.setDescription(categoryLegacy.getDescription());
            if (categoryLegacy.getImagePath() != null) {
                category.setImagePath(categoryLegacy.getImagePath());
            }
            category.setProductIds(categoryLegacy.getProductIds());
            category.setOrderTimes(convertOrderTimes(categoryLegacy.getOrderTimes()));
            category.setExceptionTimes(categoryLegacy.getOrderExceptionTimes());

            if (categoryLegacy.getId() != null) {
                categories.put(category.getId(), category);
            }
        }
        return categories;
    }

    /**
     * Groups the legacy windows by operating day. A null list yields an empty map, and a day whose
     * window list is null or empty is left out instead of mapping to an empty list.
     */
    private LinkedHashMap<Integer, List<TimeWindow>> convertOrderTimes(List<TimeWindowLegacy> timeWindowsLegacy) throws ParseException {
        LinkedHashMap<Integer, List<TimeWindow>> timeWindowsList = new LinkedHashMap<>();

        if (timeWindowsLegacy != null) {
            for (TimeWindowLegacy timeWindowLegacy : timeWindowsLegacy) {
                List<TimeWindow> list = new ArrayList<>();

                if (timeWindowLegacy.getWindows() != null) {
                    for (TimeWindowLegacy.TimeHolder timeHolderLegacy : timeWindowLegacy.getWindows()) {

                        Calendar startCalendar = Calendar.getInstance();
                        Calendar endCalendar = Calendar.getInstance();

                        // Each bound gets its own Calendar so start and end can differ. A
                        // malformed string throws ParseException, which propagates out of
                        // convertMenu.
                        startCalendar.setTime(formatter.parse(timeHolderLegacy.getStartTime()));
                        endCalendar.setTime(formatter.parse(timeHolderLegacy.getEndTime()));

                        list.add(new TimeWindow(startCalendar, endCalendar));
                    }
                }

                if (!list.isEmpty()) {
                    // The key is whatever HeadacheUtil.getCalendarByWS returns for the parsed
                    // operating date. If two entries produce the same key, the later window list
                    // replaces the earlier one.
                    timeWindowsList.put(HeadacheUtil.getCalendarByWS(Integer.valueOf(timeWindowLegacy.getOperatingDate())), list);
                }
            }
        }

        return timeWindowsList;
    }

    /**
     * Produces one ProductGroup per legacy product that has an id and belongs to some category;
     * products found in no category are dropped without notice.
     */
    private LinkedHashMap<String, ProductGroup> convertProducts(Menu menu,
                                                                ArrayList<ProductLegacy> productsLegacy,
                                                                LinkedHashMap<String, Category> categories) {
        LinkedHashMap<String, ProductGroup> productGroups = new LinkedHashMap<>();
        for (ProductLegacy productLegacy : productsLegacy) {
            FoodInformation foodInformation = null;
            Category category = null;

            // Scans categories in insertion order and stops at the first whose product ids contain
            // this product. A product listed in several categories is therefore attached only to
            // the earliest one.
            for (Map.Entry<String, Category> categoryEntry : categories.entrySet()) {
                Category currentCategory = categoryEntry.getValue();
                if (categoryEntry.getValue().getProductIds().contains(productLegacy.getId())) {
                    category = currentCategory;
                    break;
                }

            }

            String product_name = productLegacy.getName();
            // Requires a non-null, non-empty name, since the first character is taken and
            // upper-cased, e.g. "pizza [Large]" becomes "Pizza [Large]".
            product_name = product_name.substring(0, 1).toUpperCase() + product_name.substring(1);
            String cName = product_name;
            Matcher m = pattern.matcher(product_name);
            // Each pass removes the match from the capitalized name rather than from cName, so
            // only the last match counts; with the greedy pattern there is at most one match per
            // line. "Pizza [Large]" yields "Pizza".
            while (m.find()) {
                if (m.group() != null) {
                    cName = product_name.replace(m.group(), "").trim();
                }
            }


            // Size ids are resolved against the sizes already stored on the menu. The map keeps
            // the legacy id order, and the raw id list is passed to the group as well.
            LinkedHashMap<String, ProductSize> productSizes = new LinkedHashMap<>();

            for (String productSizeId : productLegacy.getProductSizeIds()) {
                productSizes.put(productSizeId, menu.getProductSize(productSizeId));

            }
            if (productLegacy.getId() != null && category != null) {
                if (productLegacy.getFoodInformation() != null) {
                    foodInformation = convertFoodInformation(productLegacy.getFoodInformation());
                }
                ProductGroup productGroup = new ProductGroup(
                        productLegacy.getId(),
                        cName,
                        productLegacy.getDescription(),
                        productLegacy.getImagePath(),
                        category,
                        productSizes,
                        productLegacy.getProductSizeIds(),
                        foodInformation

                );

                productGroups.put(productGroup.getId(), productGroup);
            }
        }

        return productGroups;
    }

    /**
     * Returns the text of the first bracket match with every bracket removed, so "Pizza [Large]"
     * gives "Large" and "A [x] b [y]" gives "x b y". A name without brackets is returned
     * unchanged.
     */
    private String getProductSizeName(String name) {
        String orderSize = name;
        Matcher m = pattern.matcher(orderSize);
        while (m.find()) {
            if (m.group() != null) {
                orderSize = m.group().replace("]", "").replace("[", "").trim();
                break;
            }
        }
        return orderSize;
    }

    private LinkedHashMap<String, ProductSize> convertProductSizes(ArrayList<ProductLegacy> productAndSizeLegacyList) {
        LinkedHashMap<String, ProductSize> tempMap = new LinkedHashMap<>();

        for (ProductLegacy productLegacy : productAndSizeLegacyList) {
            // Null entries and entries without id or name are skipped. Null delivery or pickup
            // prices become zero, and the xfm flag is true only when present and equal to 1.
            if (productLegacy != null && productLegacy.getId() != null && productLegacy.getName() != null) {
                FoodInformation foodInformation = null;
                if (productLegacy.getFoodInformation() != null) {
                    foodInformation = convertFoodInformation(productLegacy.getFoodInformation());
                }
                ProductSize productSize = new ProductSize(productLegacy.getId(),
                        getProductSizeName(productLegacy.getName()),
                        productLegacy.getDescription(),
                        productLegacy.getOrderMode(),
                        productLegacy.getDeliveryPrice() != null ? productLegacy.getDeliveryPrice() : BigDecimal.ZERO,
                        productLegacy.getPickupPrice() != null ? productLegacy.getPickupPrice() : BigDecimal.ZERO,
                        productLegacy.getAdditionGroupIds(),
                        foodInformation,
                        productLegacy.getXfm() != null && productLegacy.getXfm() == 1);
                tempMap.put(productSize.getId(), productSize);
            }
        }
        return tempMap;
    }

    /**
     * Keeps only groups that have a name, a layout type and addition ids. They are keyed by
     * AdditionGroup.getUniqueId rather than by a legacy id, so groups that yield the same unique
     * id collapse into the later one.
     */
    private LinkedHashMap<String, AdditionGroup> convertAdditionGroups(ArrayList<AdditionGroupLegacy> additionGroupsLegacy) {
        LinkedHashMap<String, AdditionGroup> additionGroups = new LinkedHashMap<>();

        for (AdditionGroupLegacy additionGroupLegacy : additionGroupsLegacy) {
            if (additionGroupLegacy.getName() != null && additionGroupLegacy.getLayoutType() != null &&
                    additionGroupLegacy.getAdditionIds() != null) {
                AdditionGroup additionGroup = new AdditionGroup(additionGroupLegacy.getName(),
                        additionGroupLegacy.getLayoutType(),
                        additionGroupLegacy.getAdditionIds());

                additionGroups.put(additionGroup.getUniqueId(), additionGroup);
            }
        }

        return additionGroups;
    }

    /**
     * Mirrors convertProductSizes for additions: skips null entries and those lacking id or name,
     * and defaults missing prices to zero.
     */
    private LinkedHashMap<String, Addition> convertAdditions(ArrayList<AdditionProductLegacy> additionsLegacy) {
        LinkedHashMap<String, Addition> additions = new LinkedHashMap<>();

        for (AdditionProductLegacy additionProductLegacy : additionsLegacy) {
            if (additionProductLegacy != null && additionProductLegacy.getId() != null
                    && additionProductLegacy.getName() != null) {

                FoodInformation foodInformation = null;
                if (additionProductLegacy.getFoodInformation() != null) {
                    foodInformation = convertFoodInformation(additionProductLegacy.getFoodInformation());
                }

                Addition product = new Addition(additionProductLegacy.getId(),
                        additionProductLegacy.getName(),
                        additionProductLegacy.getDeliveryPrice() != null ? additionProductLegacy.getDeliveryPrice() : BigDecimal.ZERO,
                        additionProductLegacy.getPickupPrice() != null ? additionProductLegacy.getPickupPrice() : BigDecimal.ZERO,
                        additionProductLegacy.getXfm() == 1,
                        foodInformation);

                additions.put(product.getId(), product);
            }
        }

        return additions;
    }

    /**
     * A null list gives an empty map. Any type outside 1 to 4 leaves localDiscount null, so that
     * discount is skipped.
     */
    private LinkedHashMap<String, DiscountAbstract> convertDiscounts(ArrayList<DiscountLegacy> discountsLegacy) {
        LinkedHashMap<String, DiscountAbstract> discounts = new LinkedHashMap<>();

        if (discountsLegacy == null) {
            return discounts;
        }

        for (DiscountLegacy discountLegacy : discountsLegacy) {
            DiscountAbstract localDiscount = null;

            // discount types: 1 = product, 2 = nth, 3 = combination, 4 = order
            switch (discountLegacy.getType()) {
                case 1:
                    localDiscount = convertProductDiscount(discountLegacy);
                    break;
                case 2:
                    localDiscount = convertNthDiscount(discountLegacy);
                    break;
                case 3:
                    localDiscount = convertCombinationDiscount(discountLegacy);
                    break;
                case 4:
                    localDiscount = convertOrderDiscount(discountLegacy);
                    break;
            }

            if (localDiscount != null) discounts.put(localDiscount.getId(), localDiscount);
        }

        return discounts;
    }

    /**
     * Picks the one legacy field that matches the calculation type, e.g. PERCENTAGE with a
     * percentage of 15 passes 15 as the discount value. Any other type yields zero.
     */
    private BigDecimal getAmountForCalculationType(DiscountLegacy discountLegacy) {
        switch (discountLegacy.getCalculationType()) {
            case AMOUNT:
                return discountLegacy.getAmount();

            case SPECIAL_PRICE:
                return discountLegacy.getPrice();

            case PERCENTAGE:
                return discountLegacy.getPercentage();

            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * All four discount builders share the same leading arguments. calculateAdditions becomes true
     * only when it equals 1, and the weekday goes through HeadacheUtil.getCalendarByWS just as
     * operating dates do for order times.
     */
    private ProductDiscount convertProductDiscount(DiscountLegacy discountLegacy) {
        ProductDiscount productDiscount;

        productDiscount = new ProductDiscount(discountLegacy.getId(), discountLegacy.getName(), discountLegacy.getDescription(),
                discountLegacy.getCalculationType(),
                getAmountForCalculationType(discountLegacy),
                discountLegacy.getCalculateAdditions() == 1,
                discountLegacy.getOrderMode(),
                HeadacheUtil.getCalendarByWS(discountLegacy.getWeekday()),
                discountLegacy.getProductIdGroups());

        return productDiscount;
    }

    private NthDiscount convertNthDiscount(DiscountLegacy discountLegacy) {
        NthDiscount nthDiscount;

        // Adds the product number and a repeat flag, which is true only when repeat equals 1.
        nthDiscount = new NthDiscount(discountLegacy.getId(), discountLegacy.getName(), discountLegacy.getDescription(),
                discountLegacy.getCalculationType(),
                getAmountForCalculationType(discountLegacy),
                discountLegacy.getCalculateAdditions() == 1,
                discountLegacy.getOrderMode(),
                HeadacheUtil.getCalendarByWS(discountLegacy.getWeekday()),
                discountLegacy.getProductIdGroups(),
                discountLegacy.getProductNumber(),
                discountLegacy.getRepeat() == 1);

        return nthDiscount;
    }

    private CombinationDiscount convertCombinationDiscount(DiscountLegacy discountLegacy) {
        CombinationDiscount combinationDiscount;

        combinationDiscount = new CombinationDiscount(discountLegacy.getId(), discountLegacy.getName(), discountLegacy.getDescription(),
                discountLegacy.getCalculationType(),
                getAmountForCalculationType(discountLegacy),
                discountLegacy.getCalculateAdditions() == 1,
                discountLegacy.getOrderMode(),
                HeadacheUtil.getCalendarByWS(discountLegacy.getWeekday()),
                discountLegacy.getProductIdGroups());

        return combinationDiscount;
    }

    private OrderDiscount convertOrderDiscount(DiscountLegacy discountLegacy) {
        OrderDiscount orderDiscount;

        // Adds the minimum amount on top of the shared fields.
        orderDiscount = new OrderDiscount(discountLegacy.getId(), discountLegacy.getName(), discountLegacy.getDescription(),
                discountLegacy.getCalculationType(),
                getAmountForCalculationType(discountLegacy),
                discountLegacy.getCalculateAdditions() == 1,
                discountLegacy.getOrderMode(),
                HeadacheUtil.getCalendarByWS(discountLegacy.getWeekday()),
                discountLegacy.getProductIdGroups(),
                discountLegacy.getMinimumAmount());

        return orderDiscount;
    }

    /**
     * Returns null unless id, name, both prices and order mode are all present; only the
     * description may be missing.
     */
    private PlasticBag convertAutoAddProducts(PlasticBagLegacy autoAddProductsLegacy) {
        PlasticBag autoAddProducts = null;

        if (autoAddProductsLegacy != null && autoAddProductsLegacy.getId() != null && autoAddProductsLegacy.getName() != null
                && autoAddProductsLegacy.getDeliveryPrice() != null && autoAddProductsLegacy.getPickupPrice() != null
                && autoAddProductsLegacy.getOrderMode() != null) {

            autoAddProducts = new PlasticBag(autoAddProductsLegacy.getId(),
                    autoAddProductsLegacy.getName(),
                    autoAddProductsLegacy.getDescription(),
                    autoAddProductsLegacy.getDeliveryPrice(),
                    autoAddProductsLegacy.getPickupPrice(),
                    autoAddProductsLegacy.getOrderMode());
        }

        return autoAddProducts;
    }

    /**
     * Caffeine, alcohol and deposit are copied whenever extra information exists. Weight wins over
     * volume: a positive volume per gram selects KILOGRAM with the per-kilogram costs. Otherwise a
     * positive volume per liter selects LITER, and its per-liter costs go into the same cost
     * variables. If neither is positive, unit, volume and both costs stay null.
     */
    private FoodInformation convertFoodInformation(final FoodInformationLegacy foodInformationLegacy) {
        BigDecimal costPerKiloGramDelivery = null;
        BigDecimal costPerKiloGramPickup = null;
        BigDecimal deposit = null;

        Double caffeine = null;
        Double alcoholPerVolume = null;
        MeasureUnit measureUnit = null;
        Double volumeFromWS = null;

        FoodInformationLegacy.ExtraInformation extraInformationLegacy = foodInformationLegacy.getExtraInformation();
        if (extraInformationLegacy != null) {
            caffeine = extraInformationLegacy.getCaffeine();
            alcoholPerVolume = extraInformationLegacy.getAlcoholPerVolume();
            deposit = extraInformationLegacy.getDeposit();

            if (extraInformationLegacy.getVolumePerGram() > 0) {
                measureUnit = MeasureUnit.KILOGRAM;
                volumeFromWS = extraInformationLegacy.getVolumePerGram();
                costPerKiloGramDelivery = extraInformationLegacy.getCostPerKiloGramDelivery();
                costPerKiloGramPickup = extraInformationLegacy.getCostPerKiloGramPickup();
            } else if (extraInformationLegacy.getVolumePerLiter() > 0) {
                measureUnit = MeasureUnit.LITER;
                volumeFromWS = extraInformationLegacy.getVolumePerLiter();
                costPerKiloGramDelivery = extraInformationLegacy.getCostPerLiterDelivery();
                costPerKiloGramPickup = extraInformationLegacy.getCostPerLiterPickup();
            }
        }

        // Allergens, additives and nutrition facts are passed through whether or not extra
        // information is present.
        return new FoodInformation(foodInformationLegacy.getAllergens(), foodInformationLegacy.getAdditives(),
                caffeine, alcoholPerVolume, deposit,
                measureUnit, volumeFromWS, costPerKiloGramDelivery, costPerKiloGramPickup,
                foodInformationLegacy.getNutritionFacts());
    }

}
