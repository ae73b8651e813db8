/*
 * Order-history request parameters that identify the customer by token: useCustomerId is fixed
 * false and identifier returns token.
 */
package com.telvinor.android.repositories.orderhistory.model

import com.telvinor.android.repositories.config.country.Country

data class LoggedInOrderHistoryRequestParameters(
    override val email: String,
    val token: String,
    override val country: Country,
) : OrderHistoryRequestParameters() {
    override val useCustomerId = false
    override val identifier: String = token
}
