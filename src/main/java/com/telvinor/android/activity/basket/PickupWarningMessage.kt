/*
 * Groups a list of product price changes with a list of product availability changes.
 */
package com.telvinor.android.activity.basket

data class PickupWarningMessage(
    val productPriceChanges: List<ProductPriceChange>,
    val productAvailabilityChanges: List<ProductAvailabilityChange>
)
