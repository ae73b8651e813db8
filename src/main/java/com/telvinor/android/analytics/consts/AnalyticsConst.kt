package com.telvinor.android.analytics.consts

/** Names of the tracked events. */
object AnalyticsConst {
    val EVENT_SHOW_MENU = "show_menu"
    val EVENT_ADD_TO_CART = "add_to_cart"
    val EVENT_REMOVE_FROM_CART = "remove_from_cart"
    val EVENT_CLEAR_CART = "clear_cart"
    val EVENT_REACH_MOV = "reach_minimum_order_value"
    val EVENT_SHOW_ADDITIVES_ALLERGENS = "show_additives_allergens"
    val EVENT_SHOW_SIDEBAR = "show_sidebar"
    val EVENT_LOGIN = "login"
    val EVENT_REMOVE_RESTAURANT_FROM_FAVORITES = "remove_restaurant_from_favorites"
    val EVENT_ADD_RESTAURANT_TO_FAVORITES = "add_restaurant_to_favorites"
    val EVENT_SORT_RESTAURANT_LIST = "sort_restaurant_list"
    val EVENT_SELECT_CUISINE_CATEGORY = "select_cuisine_category"
    val EVENT_CHANGE_LOCATION = "change_location"
    val EVENT_SHOW_RESTAURANT_LIST = "show_restaurant_list"
    val EVENT_RESTAURANT_KEYWORD_SEARCH = "restaurant_keyword_search"
    val EVENT_CHANGE_SERVICE_VIEW_TYPE = "change_service_view_type"
    val EVENT_SWITCH_ORDER_MODE = "switch_order_mode"
    val EVENT_CHECKOUT_SIGN_IN = "checkout_sign_in"
    val EVENT_REMARKS_CLICK = "save_remarks"
    val EVENT_REMARKS_ADDED = "remarks_added"
    val EVENT_PLACE_ORDER = "place_order"
    val EVENT_PAYMENT_ERROR = "payment_error"
}
