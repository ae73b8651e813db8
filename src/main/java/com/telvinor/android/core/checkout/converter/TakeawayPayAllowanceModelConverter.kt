package com.telvinor.android.core.checkout.converter

/**
 * Converts the server's Takeaway Pay allowance into the checkout's model. The checkout is not part
 * of this build yet, so nothing converts with it so far.
 */
class TakeawayPayAllowanceModelConverter
