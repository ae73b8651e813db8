/*
 * Carries the inputs for placing a tip payment and turns them into request-ready values. User
 * login state decides which credential is sent: a logged-in user's token, or the given clientId
 * when the user is a guest. The tip amount is kept as a BigDecimal and only exposed as whole
 * cents.
 */
package com.telvinor.android.repositories.tipping.parameters

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.user.User
import java.math.BigDecimal

data class TippingPlacePaymentParameters(
    private val user: User,
    private val country: Country,
    val clientId: String?,
    val orderId: String,
    val paymentMethodId: String,
    val bankId: String?,
    val returnUrl: String,
    private val tippingAmount: BigDecimal,
    val googlePayToken: String?
) : IRequestParameters {

    fun getInternalCountryCode(): String {
        return country.countryInternalCode
    }

    fun getSiteCode(): String {
        return country.sitecode.toString()
    }

    val email: String
        get() = user.usernameOrEmail ?: ""

    /**
     * Null values become an empty string, so a logged-in user without a token sends an empty
     * string and never falls back to clientId.
     */
    val tokenOrClientId: String
        get() = if (user.isLoggedIn) user.token ?: "" else clientId ?: ""

    /**
     * Both characters must be present: "10:15-123" gives DATE_AND_ORDER_NUMBER, while "ABC123" or
     * "10:15" gives ORDER_ID.
     */
    fun getOrderIdType(): OrderIdType {
        return if (orderId.contains(":") && orderId.contains("-")) OrderIdType.DATE_AND_ORDER_NUMBER else OrderIdType.ORDER_ID
    }

    val useCustomerId: Boolean
        get() = !user.isLoggedIn

    fun getTippingCents(): Int {
        // For example, 2.50 becomes 250. A value such as 2.505 (250.5 cents), or a value too large
        // for Int, throws ArithmeticException instead of rounding.
        return tippingAmount.movePointRight(2).intValueExact()
    }

    enum class OrderIdType {
        ORDER_ID,
        DATE_AND_ORDER_NUMBER
    }
}
