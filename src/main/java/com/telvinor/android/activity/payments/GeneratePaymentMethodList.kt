package com.telvinor.android.activity.payments

import android.util.Pair
import com.telvinor.android.R
import com.telvinor.android.repositories.config.ConfigRepository

/**
 * The checkout's payment method rows: for each method (id, name), in the same order, the icon
 * to show and the name. Credit cards have their own icon in Poland (country 180).
 */
class GeneratePaymentMethodList {

    fun from(configRepository: ConfigRepository, methods: ArrayList<Pair<Int, String>>): List<Pair<Int, String>> {
        val poland = configRepository.country.value?.countryInternalCode == "180"
        return methods.map { method -> Pair(icon(method.first, poland), method.second) }
    }

    private fun icon(id: Int, poland: Boolean): Int = when (id) {
        2 -> R.drawable.payment_pin_home_new
        3 -> R.drawable.payment_ideal_new
        4 -> R.drawable.payment_creditcard_home_new
        6 -> if (poland) R.drawable.payment_creditcard_pl else R.drawable.payment_credit_card_new
        13 -> R.drawable.payment_voucher_new
        15 -> R.drawable.payment_klarna_new
        16 -> R.drawable.payment_bancontact_new
        18 -> R.drawable.payment_paypal_new
        20 -> R.drawable.payment_bancontactathome_new
        26 -> R.drawable.ic_payment_post_finance
        30 -> R.drawable.payment_googlepay_new
        31 -> R.drawable.payment_payu_new
        else -> R.drawable.payment_cash_new
    }
}
