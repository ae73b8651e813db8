package com.telvinor.android.core.restaurantlist

/**
 * Sealed, so an exhaustive `when` over cards needs exactly the Skeleton and Restaurant branches.
 */
sealed class RestaurantListCard {

    /**
     * A plain class, not an object or data class, so two Skeleton instances are never equal;
     * equality is by identity.
     */
    class Skeleton : RestaurantListCard()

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

        enum class Badge {
            FAVORITE,
            NEW,
            TIP,
        }

        /**
         * hasRedColor defaults to false unless a caller sets it.
         */
        data class Detail(
            val icon: Icon,
            val text: String,
            val hasRedColor: Boolean = false,
        ) {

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
