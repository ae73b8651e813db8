package com.telvinor.android.analytics

/** The payment method of an order as the analytics events name it. */
enum class AnalyticsPaymentMethod(val value: String) {
    PIN_AT_HOME("pin_at_home"),
    CASH("cash"),
    IDEAL("ideal"),
    CREDIT_CARD_AT_DOOR("credit_card_at_door"),
    CREDIT_CARD("credit_card"),
    KLARNA("klarna"),
    MISTER_CASH("mister_cash"),
    PAYPAL("paypal"),
    GOOGLE_PAY("google_pay"),
    PAY_U("payu"),
    VOUCHER("voucher"),
    BANCONTACT("bancontact"),
    POSTFINANCE("postfinance"),
    TAKEAWAY_PAY("takeaway_pay"),
    NOT_SELECTED("not_selected")
}
