package com.telvinor.android.repositories.orderhistory.model

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.IRequestParameters

/**
 * Whose order history to load: the customer id of a guest or the token of a logged-in user,
 * named by identifier, with useCustomerId telling which of the two it is.
 */
abstract class OrderHistoryRequestParameters : IRequestParameters {
    abstract val email: String
    abstract val country: Country
    abstract val useCustomerId: Boolean
    abstract val identifier: String
}
