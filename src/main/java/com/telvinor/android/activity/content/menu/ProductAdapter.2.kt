package com.telvinor.android.activity.content.menu

import androidx.recyclerview.widget.DiffUtil
import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.externals.Tools
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.MeasureUnit
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.Category
import com.telvinor.android.repositories.menu.model.FoodInformation
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.restaurant.model.LegalInfo
import java.math.BigDecimal

val productDiffCallback: DiffUtil.ItemCallback<MenuViewType> = object : DiffUtil.ItemCallback<MenuViewType>() {

    // Different concrete types are never the same item, so DiffUtil treats a type change as a
    // removal plus an insertion.
    override fun areItemsTheSame(oldItem: MenuViewType, newItem: MenuViewType): Boolean = when {
        // Product groups are identified by their default size id. Two groups that both lack a
        // default size compare equal here, because null == null.
        oldItem is ProductGroup && newItem is ProductGroup -> oldItem.defaultSize?.id == newItem.defaultSize?.id
        oldItem is Category && newItem is Category -> oldItem.id == newItem.id
        oldItem is LegalInfo && newItem is LegalInfo -> oldItem.info == newItem.info
        else -> false
    }

    // Called only after areItemsTheSame returned true. It relies on the item classes' own equals,
    // so any field left out of equals will not trigger a rebind.
    override fun areContentsTheSame(oldItem: MenuViewType, newItem: MenuViewType): Boolean =
            oldItem == newItem
}

fun getSidedishChoiceAccessibilityDescription(
        name: String,
        price: BigDecimal,
        infoWarningCD: String,
        excludedFromMinimum: Boolean,
        country: Country,
        language: Language
): String {
    // The price is first formatted as currency for the country and language, then converted into a
    // form suited to screen readers.
    val formattedPrice = Tools.toAccessibilityPrice(asCurrencyString(
            value = price,
            isoCode = country.isoCode,
            defaultLanguage = country.defaultLanguage,
            localeLanguage = language
    ))

    // The parts are joined in this order: unselected label, name, price, warning text, and the
    // minimum-order exclusion note only when excludedFromMinimum is true.
    return "${TextProvider.get("accessibility", "general", "unselected")}: $name, $formattedPrice. $infoWarningCD, ${if (excludedFromMinimum) TextProvider.get("menu", "menu", "minimum_exclusion") else ""}"
}

/**
 * Builds two parallel texts: first a visual one, second an accessibility one. Both apply the same
 * conditions in the same order, so they list the same facts. Null or non-positive values add
 * nothing, and if nothing applies both strings are empty.
 */
fun FoodInformation.getFoodWarningInfo(orderMode: OrderMode, country: Country, language: Language): Pair<String, String> {
    val warningInfo = StringBuilder()
    val warningInfoAllergen = StringBuilder()
    // The visual caffeine text switches key when either additive code is present. The
    // accessibility text below always uses "aa_caffeine".
    val caffeineTranslationKey = if (additives?.contains("new_10_1") == true || additives?.contains("new_10_2") == true) "aa_caffeine" else "aa_caffeine_basic"
    caffeine?.let { caffeine ->
        warningInfo.appendFoodWarningInfo(
                newTextCondition = caffeine.toDouble() > 0,
                newText = TextProvider.get("menu", "info", caffeineTranslationKey)
                    .replace("\$Caffeine", "${caffeine.toDouble()}")
        )
        warningInfoAllergen.appendFoodWarningInfo(
            newTextCondition = caffeine.toDouble() > 0,
            newText = TextProvider.get("accessibility", "menu", "aa_caffeine")
                .replace("\$Caffeine", "${caffeine.toDouble()}")
        )
    }
    alcoholPerVolume?.let { alcoholPerVolume ->
        warningInfo.appendFoodWarningInfo(
                newTextCondition = alcoholPerVolume.toDouble() > 0,
                newText = TextProvider.get("menu", "info", "aa_alcohol")
                    .replace("\$Percentage", "${alcoholPerVolume.toDouble()}")
        )
        warningInfoAllergen.appendFoodWarningInfo(
            newTextCondition = alcoholPerVolume.toDouble() > 0,
            newText = TextProvider.get("accessibility", "menu", "aa_alcohol")
                .replace("\$Percentage", "${alcoholPerVolume.toDouble()}")
        )
    }
    depositAmount?.let { depositAmount ->
        warningInfo.appendFoodWarningInfo(
                newTextCondition = depositAmount > BigDecimal.ZERO,
                newText = TextProvider.get("menu", "info", "aa_deposit")
                    .replace(
                        "\$DepositCost", asCurrencyString(
                        value = depositAmount,
                        isoCode = country.isoCode,
                        defaultLanguage = country.defaultLanguage,
                        localeLanguage = language
                    )
                    )
        )
        warningInfoAllergen.appendFoodWarningInfo(
            newTextCondition = depositAmount > BigDecimal.ZERO,
            newText = TextProvider.get("accessibility", "menu", "aa_deposit")
                .replace(
                    "\$DepositCost", asCurrencyString(
                    value = depositAmount,
                    isoCode = country.isoCode,
                    defaultLanguage = country.defaultLanguage,
                    localeLanguage = language
                )
                )
        )
    }
    // Volume and price-per-litre lines appear only for litre-based products. Any other unit, apart
    // from kilograms below, gets neither volume nor per-unit price.
    if (unit == MeasureUnit.LITER) {
        unitAmount?.let { unitAmount ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = unitAmount.toDouble() > 0,
                    newText = TextProvider.get("menu", "info", "vol_in_litre").replace("\$Vol", "${unitAmount.toDouble()}")
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = unitAmount.toDouble() > 0,
                newText = TextProvider.get("accessibility", "menu", "vol_in_litre").replace("\$Vol", "${unitAmount.toDouble()}")
            )
        }

        // Only the price matching the current order mode is shown, so delivery and pickup never
        // both appear.
        deliveryPricePerUnit?.let { deliveryPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get("menu", "info", "aa_price_per_litre").replace(
                            "\$PricePerLitre", asCurrencyString(
                            value = deliveryPricePerUnit,
                            isoCode = country.isoCode,
                            defaultLanguage = country.defaultLanguage,
                            localeLanguage = language
                    )
                    )
            )
            // Accessibility variants pass the formatted price through toAccessibilityPrice, while
            // the visual text keeps the plain currency string.
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get("accessibility", "menu", "aa_price_per_litre").replace(
                        "\$PricePerLitre", Tools.toAccessibilityPrice(asCurrencyString(
                    value = deliveryPricePerUnit,
                    isoCode = country.isoCode,
                    defaultLanguage = country.defaultLanguage,
                    localeLanguage = language
                ))
                )
            )
        }
        pickupPricePerUnit?.let { pickupPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get("menu", "info", "aa_price_per_litre_pickup").replace(
                            "\$PricePerLitre", asCurrencyString(
                            value = pickupPricePerUnit,
                            isoCode = country.isoCode,
                            defaultLanguage = country.defaultLanguage,
                            localeLanguage = language
                    )
                    )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get("accessibility", "menu", "aa_price_per_litre_pickup").replace(
                        "\$PricePerLitre", Tools.toAccessibilityPrice(asCurrencyString(
                    value = pickupPricePerUnit,
                    isoCode = country.isoCode,
                    defaultLanguage = country.defaultLanguage,
                    localeLanguage = language
                ))
                )
            )
        }
    }

    // Kilogram amounts are shown in grams, e.g. 0.25 kg gives "250.0".
    if (unit == MeasureUnit.KILOGRAM) {
        unitAmount?.let { unitAmount ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = unitAmount.toDouble() > 0,
                    newText = TextProvider.get("menu", "info", "weight_volume_in_gram").replace("\$Weight", "${unitAmount.toDouble() * 1000}")
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = unitAmount.toDouble() > 0,
                newText = TextProvider.get("accessibility", "menu", "weight_volume_in_gram").replace("\$Weight", "${unitAmount.toDouble() * 1000}")
            )
        }

        deliveryPricePerUnit?.let { deliveryPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get(
                            "menu",
                            "info",
                            "price_per_kg_delivery"
                    )
                            .replace(
                                    "\$PriceDelivery", asCurrencyString(
                                    value = deliveryPricePerUnit,
                                    isoCode = country.isoCode,
                                    defaultLanguage = country.defaultLanguage,
                                    localeLanguage = language
                            )
                            )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get(
                    "accessibility",
                    "menu",
                    "price_per_kg_delivery"
                )
                    .replace(
                        "\$PriceDelivery", Tools.toAccessibilityPrice(asCurrencyString(
                        value = deliveryPricePerUnit,
                        isoCode = country.isoCode,
                        defaultLanguage = country.defaultLanguage,
                        localeLanguage = language
                    ))
                    )
            )
        }
        pickupPricePerUnit?.let { pickupPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get(
                            "menu",
                            "info",
                            "price_per_kg_pickup"
                    )
                            .replace("\$PickupPrice", asCurrencyString(
                                    value = pickupPricePerUnit,
                                    isoCode = country.isoCode,
                                    defaultLanguage = country.defaultLanguage,
                                    localeLanguage = language
                            )
                            )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get(
                    "accessibility",
                    "menu",
                    "price_per_kg_pickup"
                )
                    .replace("\$PickupPrice", Tools.toAccessibilityPrice(asCurrencyString(
                        value = pickupPricePerUnit,
                        isoCode = country.isoCode,
                        defaultLanguage = country.defaultLanguage,
                        localeLanguage = language
                    ))
                    )
            )
        }
    }
    // The first value is for display and the second is for accessibility.
    return Pair(warningInfo.toString(), warningInfoAllergen.toString())
}

/**
 * Appends only when newTextCondition is true, inserting " - " only between pieces, so "A" and "B"
 * give "A - B" with no leading separator. It returns the same builder.
 */
private fun StringBuilder.appendFoodWarningInfo(newTextCondition: Boolean, newText: String): StringBuilder {
    return this.apply {
        if (newTextCondition) {
            if (this.isNotEmpty()) {
                append(" - ")
            }
            append(newText)
        }
    }
}
