/*
 * Builds display-ready restaurant cards from repository list items and filters a card list by
 * cuisine. RestaurantListCard is a sealed type with two kinds of card: a data-less Skeleton and a
 * Restaurant card. toCardList sends each item through toCard. toCard makes one pass over opening
 * status and order mode and, in that same pass, fills both the list of icon/text detail rows and a
 * single spoken accessibility string. All wording comes from keyed TextProvider lookups whose
 * "$name" placeholders are replaced with formatted values.
 */
package com.telvinor.android.core.restaurantlist

import com.telvinor.android.asCurrencyString
import com.telvinor.android.asDistanceString
import com.telvinor.android.asRatingString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.restaurantlist.RestaurantListCard.Restaurant
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Consumers can match exhaustively on the two subclasses, because the sealed hierarchy allows no
 * other card kinds.
 */
sealed class RestaurantListCard {

    /**
     * A plain class with no fields, so two Skeleton instances compare by identity rather than by
     * value.
     */
    class Skeleton : RestaurantListCard()

    /**
     * cuisineString holds readable sub-cuisine text, while cuisines holds the ids that filter
     * matches against, and contentDescription is the full accessibility sentence assembled in
     * toCard.
     */
    data class Restaurant(
        val id: String,
        val name: String,
        val logoUrl: String,
        val badge: Badge?,
        val cuisineString: String,
        val cuisines: List<Int>,
        val ratingStars: Float,
        val ratingText: String,
        val details: List<Detail>,
        val contentDescription: String,
    ) : RestaurantListCard() {

        /**
         * toCard sets at most one badge, with FAVORITE taking priority over NEW and NEW over TIP.
         */
        enum class Badge {
            FAVORITE,
            NEW,
            TIP,
        }

        /**
         * hasRedColor is set to true only for the closed-status row built in toCard.
         */
        data class Detail(
            val icon: Icon,
            val text: String,
            val hasRedColor: Boolean = false,
        ) {

            /**
             * In toCard, CLOCK marks opening or timing rows, BIKE delivery cost, BAG minimum
             * order, ARROW distance, MARKER address and BOXED_ARROW promotion.
             */
            enum class Icon {
                CLOCK,
                BIKE,
                BAG,
                MARKER,
                ARROW,
                BOXED_ARROW,
            }
        }
    }
}

fun RestaurantList.toCardList(
    country: Country,
    language: Language,
    orderMode: OrderMode
): List<Restaurant> {
    // mapTo fills and returns the new ArrayList, keeping the source order.
    return mapTo(
        ArrayList(),
        {
            return@mapTo it.toCard(country, language, orderMode)
        }
    )
}

/**
 * Throws IllegalStateException when orderMode is DELIVERY_AND_PICKUP, so callers must resolve a
 * single mode first; the opening-status lookup still runs before that throw.
 */
fun RestaurantListItem.toCard(
    country: Country,
    language: Language,
    orderMode: OrderMode
): Restaurant {
    val details = ArrayList<Restaurant.Detail>()
    val restaurantAccessibility = StringBuilder()

    // Only the first true flag is spoken, in the same priority order used for the badge, so a
    // favorite that is also new is announced only as favorite.
    when {
        isFavorite -> {
            restaurantAccessibility.append(TextProvider.get("restaurants", "restaurant", "favorite"))
            restaurantAccessibility.append(". ")
        }
        isNew -> {
            restaurantAccessibility.append(TextProvider.get("restaurants", "restaurant", "new"))
            restaurantAccessibility.append(". ")
        }
        isTip -> {
            restaurantAccessibility.append(TextProvider.get("restaurants", "restaurant", "tip"))
            restaurantAccessibility.append(". ")
        }
    }

    // The result is limited to 3 sub-cuisines and is reused both in the spoken text and as the
    // card's cuisineString.
    val cuisines = getSubCuisinesText(language, 3)

    restaurantAccessibility.append(name)
    restaurantAccessibility.append(". ")
    restaurantAccessibility.append(cuisines)
    restaurantAccessibility.append(".")

    // A star value of exactly zero is treated as "no rating" rather than spoken as zero stars.
    if (ratingStars == 0f) {
        restaurantAccessibility.append(TextProvider.get("accessibility", "review", "no_rating"))
        restaurantAccessibility.append(". ")
    } else {
        // The "#.#" pattern keeps at most one decimal and uses the default locale's separator; for
        // example 4.0f becomes "4" and 3.75f becomes "3.8".
        val rating =
            TextProvider.get("accessibility", "restaurant_list", "rating")
                .replace(
                    "\$stars",
                    DecimalFormat("#.#").format(ratingStars)
                )

        restaurantAccessibility.append(rating)
        restaurantAccessibility.append(", ")
        restaurantAccessibility.append(
            TextProvider.get(
                "menu",
                "review",
                "total_reviews"
            ).replace("\$number", ratingCount.toString())
        )
        restaurantAccessibility.append(". ")
    }

    // The status depends on the order mode, so the same restaurant can be open for one mode and
    // closed or preorder for the other.
    when (getOpeningStatus(orderMode)) {
        OpeningStatus.PREORDER -> {
            // The opening time is parsed as hours, minutes and seconds and reformatted without
            // seconds, so "18:30:00" becomes "18:30"; Locale.ENGLISH keeps the digits independent
            // of the device locale.
            val preorderFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
            val openingS = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            // A blank time or a ParseException yields null, which selects the generic preorder
            // wording below instead of a timed one.
            val openingTimeS =
                if (getOpeningTime(orderMode).isNullOrBlank()) {
                    null
                } else {
                    try {
                        openingS.format(preorderFormat.parseObject(getOpeningTime(orderMode)))
                    } catch (e: ParseException) {
                        null
                    }
                }

            if (openingTimeS == null) {
                details.add(
                    Restaurant.Detail(
                        Restaurant.Detail.Icon.CLOCK,
                        TextProvider.get("restaurants", "restaurant", "preorder")
                    )
                )

                restaurantAccessibility.append(
                    TextProvider.get(
                        "accessibility",
                        "restaurant_list",
                        "order_ahead_unknown"
                    )
                )
                restaurantAccessibility.append(". ")
            } else {
                details.add(
                    Restaurant.Detail(
                        Restaurant.Detail.Icon.CLOCK,
                        TextProvider.get(
                            "restaurants",
                            "restaurant",
                            "preorder_time_abbrev"
                        ).replace("\$time", openingTimeS)
                    )
                )

                restaurantAccessibility.append(
                    TextProvider.get(
                        "accessibility",
                        "restaurant_list",
                        "order_ahead"
                    ).replace("\$time", openingTimeS)
                )
                restaurantAccessibility.append(". ")
            }
        }

        // An open restaurant gets a row only for delivery, and no spoken text here; for delivery
        // the time is spoken later in the delivery branch.
        OpeningStatus.OPEN -> {
            if (orderMode == OrderMode.DELIVERY) {
                details.add(
                    Restaurant.Detail(
                        Restaurant.Detail.Icon.CLOCK,
                        TextProvider.get(
                            "restaurants",
                            "restaurant",
                            "minutes_abbreviation"
                        ).replace("\$", "$estimatedDeliveryTime ")
                    )
                )
            }
        }

        // This row is the only one created with the red flag set.
        OpeningStatus.CLOSED -> {
            details.add(
                Restaurant.Detail(
                    Restaurant.Detail.Icon.CLOCK,
                    TextProvider.get("restaurants", "restaurant", "closed"),
                    true
                )
            )

            restaurantAccessibility.append(
                TextProvider.get("accessibility", "restaurant_list", "closed")
            )
            restaurantAccessibility.append(". ")
        }
        else -> {
        }
    }

    when (orderMode) {
        OrderMode.DELIVERY -> {
            // Formatted once and reused for both the detail row and the spoken delivery cost.
            val costsAbbrev = minimumDeliveryCosts.asCurrencyString(
                country.isoCode,
                country.defaultLanguage,
                language
            )

            details.add(
                Restaurant.Detail(
                    Restaurant.Detail.Icon.BIKE,
                    if (minimumDeliveryCosts.compareTo(BigDecimal.ZERO) == 0) {
                        TextProvider.get("basket", "basket", "free")
                    } else {
                        costsAbbrev
                    }
                )
            )

            restaurantAccessibility.append(
                TextProvider.get(
                    "accessibility",
                    "restaurant_list",
                    "average_delivery_time"
                ).replace("\$minutes", estimatedDeliveryTime.toString())
            )
            restaurantAccessibility.append(". ")

            // Delivery cost is spoken only when strictly positive; zero already shows "free" in
            // the row.
            if (minimumDeliveryCosts > BigDecimal.ZERO) {
                restaurantAccessibility.append(", ")

                restaurantAccessibility.append(
                    TextProvider.get("accessibility", "restaurant_list", "delivery_costs").replace(
                        "\$costs",
                        costsAbbrev
                    )
                )
                restaurantAccessibility.append(". ")
            }

            // The minimum-order row and its spoken text appear only for a positive amount, with
            // the row text formed as label, space, amount.
            if (minimumOrderCosts > BigDecimal.ZERO) {
                val minimumOrderCostsFormatted =
                    minimumOrderCosts.asCurrencyString(
                        country.isoCode,
                        country.defaultLanguage,
                        language
                    )
                details.add(
                    Restaurant.Detail(
                        Restaurant.Detail.Icon.BAG,
                        "${TextProvider.get(
                            "menu",
                            "header",
                            "minimum_costs"
                        )} $minimumOrderCostsFormatted"
                    )
                )

                restaurantAccessibility.append(", ")

                restaurantAccessibility.append(
                    TextProvider.get(
                        "accessibility",
                        "restaurant_list",
                        "minimum_order_amount"
                    ).replace("\$costs", minimumOrderCostsFormatted)
                )
                restaurantAccessibility.append(". ")
            }
        }

        OrderMode.PICKUP -> {
            // The distance row is always added, but it is spoken only when the distance is
            // positive.
            val formattedDistance = distance.asDistanceString(language)

            details.add(
                Restaurant.Detail(
                    Restaurant.Detail.Icon.ARROW,
                    formattedDistance
                )
            )

            if (distance > 0) {
                restaurantAccessibility.append(formattedDistance)
                restaurantAccessibility.append(". ")
            }

            // The address row is added even when the address is blank, while the spoken address is
            // skipped for blank text.
            details.add(
                Restaurant.Detail(
                    Restaurant.Detail.Icon.MARKER,
                    address.formattedAddress
                )
            )

            address.formattedAddress.takeIf { it.isNotBlank() }?.let {
                restaurantAccessibility.append(
                    TextProvider.get(
                        "accessibility",
                        "checkout",
                        "address_button"
                    )
                )

                restaurantAccessibility.append(", ")
                restaurantAccessibility.append(it)
                restaurantAccessibility.append(". ")
            }
        }

        OrderMode.DELIVERY_AND_PICKUP -> {
            throw IllegalStateException("delivery type should not be DELIVERY_AND_PICKUP")
        }
        else -> {
        }
    }

    // Added after all status and mode rows, so when present the promoted row is always the last
    // detail.
    if (isPromoted()) {
        details.add(
            Restaurant.Detail(
                Restaurant.Detail.Icon.BOXED_ARROW,
                TextProvider.get("restaurants", "restaurant", "promoted")
            )
        )
    }

    // The local cuisines is the text, and this.cuisines is the id list; ratingText is built from
    // the review count, not the stars.
    return Restaurant(
        id,
        name,
        logoImageUrl,
        if (isFavorite) Restaurant.Badge.FAVORITE else if (isNew) Restaurant.Badge.NEW else if (isTip) Restaurant.Badge.TIP else null,
        cuisines,
        this.cuisines,
        ratingStars,
        ratingCount.asRatingString(language),
        details,
        restaurantAccessibility.toString()
    )
}

/**
 * CUISINE_ALL keeps every card, Skeletons included, while any other cuisine keeps only Restaurant
 * cards whose id list contains cuisine.id. The result is a new mutable list, and the name
 * overloads the standard filter by parameter type.
 */
fun List<RestaurantListCard>.filter(cuisine: Cuisine) =
    filterTo(mutableListOf()) { restaurantListCard: RestaurantListCard ->
        if (cuisine == Cuisine.CUISINE_ALL) {
            true
        } else {
            (restaurantListCard as? Restaurant)?.let {
                it.cuisines?.contains(cuisine.id) ?: false
            } ?: false
        }
    }
