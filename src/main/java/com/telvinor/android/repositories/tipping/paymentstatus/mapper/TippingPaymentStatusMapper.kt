/*
 * Matches the status text of a tip payment answer, in any case, against the names of
 * TippingPaymentStatusEnum.
 */
package com.telvinor.android.repositories.tipping.paymentstatus.mapper

import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatus
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatusEnum
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatusResult
import java.util.Locale
import javax.inject.Inject

class TippingPaymentStatusMapper @Inject constructor() {

    /**
     * Null when the answer has no status or one this app doesn't know.
     */
    fun mapToTippingPaymentStatus(result: TippingPaymentStatusResult): TippingPaymentStatus? {
        // Locale.ROOT keeps the match independent of the device language; under a Turkish locale
        // "pending" would otherwise become "PENDİNG" and match nothing.
        val name = result.status?.toUpperCase(Locale.ROOT) ?: return null
        // Unlike valueOf, an unknown text such as "refunded" gives null instead of throwing.
        return TippingPaymentStatusEnum.values().firstOrNull { it.name == name }?.let { TippingPaymentStatus(it) }
    }
}
