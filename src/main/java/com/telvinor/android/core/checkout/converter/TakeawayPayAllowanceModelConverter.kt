package com.telvinor.android.core.checkout.converter

/**
 * Converts the server's Takeaway Pay allowance into the checkout's model. UserModule hands it to
 * CheckoutViewModel, which converts nothing with it.
 */
class TakeawayPayAllowanceModelConverter
