/*
 * Defines the string keys under which activities and fragments put and read values in Bundles and
 * Intent extras, so the writing side and the reading side share one spelling.
 */
package com.telvinor.android.activity

/* This class holds bundle key constants */
object BundleConst {
    const val RESTAURANT_NAME = "restaurant_name"

    const val RESTAURANT_LOGO_URL = "restaurant_logo_url"

    const val RESTAURANT_RATING = "restaurant_rating"

    const val RESTAURANT_RATING_COUNT = "restaurant_rating_count"

    const val RESTAURANT_ID = "restaurant_id"

    const val COUNTRY_LANGUAGE = "country_language"

    const val COUNTRY_ISO = "country_iso"

    const val POSTCODE = "postcode"

    const val ORDER_MODE = "ordermode"

    const val LOCATION = "restaurantlist_location"

    const val LANGUAGE = "language"

    const val POLYGON_STATUS = "polygon_status"

    /**
     * The value carries an "extra_" prefix that the name lacks, so matching on the literal name
     * text would fail.
     */
    const val IS_POSTCODE_CHANGED = "extra_is_postcode_changed"

    const val REORDER = "extra_is_reorder"

    const val ORDER = "extra_order"

    const val PRODUCT_WARNING_PRICE_CHANGES = "prices_changed"

    const val PRODUCT_WARNING_AVAILABILITY_CHANGES = "availability_changed"

    const val REORDER_BASKET = "order_list"

    const val REORDER_ERROR = "show_reorder_error"

    /**
     * This value alone is camelCase, so it must be read through the constant.
     */
    const val GEO_POSTCODE_TAG = "isGeoPostcode"

    const val FAVORITE_POSITION = "favorite_item_position"

    const val LAYOUT_MANAGER_STATE_KEY = "layout_manager_state"

    /**
     * The chosen filter and its list position are stored under separate keys and are read back
     * together.
     */
    const val SELECTED_CUISINE_FILTER_KEY = "selected_cuisine_filter"
    const val SELECTED_CUISINE_FILTER_POSITION_KEY = "selected_cuisine_filter_position"

    const val INTENT_EXTRAS = "intent_extras"
}
