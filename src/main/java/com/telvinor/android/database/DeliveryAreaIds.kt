package com.telvinor.android.database

/**
 * The id a stored delivery area gets in the form the servers use now, the parent postcode (e.g.
 * "1017" in the Netherlands): the id itself when it already looks like a postcode (matches
 * lenientPostcodeRegex, when given), else the parent postcode found in the old id, else the one
 * found in the postcode stored with it, else null, which drops the area.
 */
internal fun migrateDeliveryAreaId(
    deliveryAreaId: String,
    postcode: String?,
    parentPostcodeRegex: Regex,
    lenientPostcodeRegex: Regex?
): String? {
    if (lenientPostcodeRegex?.matches(deliveryAreaId) == true) {
        return deliveryAreaId
    }
    return parentPostcodeRegex.find(deliveryAreaId)?.value
        ?: postcode?.let { parentPostcodeRegex.find(it.replace(" ", ""))?.value }
}
