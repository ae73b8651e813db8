/*
 * Order-history request parameters that identify the customer by customerId: useCustomerId is
 * fixed true and identifier returns customerId.
 */
package com.telvinor.android.repositories.orderhistory.model

import com.telvinor.android.repositories.config.country.Country

data class AnonymousOrderHistoryRequestParameters(
    override val email: String,
    val customerId: String,
    override val country: Country,
) : OrderHistoryRequestParameters() {
    override val useCustomerId: Boolean = true
    override val identifier = customerId
}
