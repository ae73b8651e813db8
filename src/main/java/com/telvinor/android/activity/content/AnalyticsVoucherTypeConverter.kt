package com.telvinor.android.activity.content

import com.telvinor.android.deprecateddata.Voucher
import javax.inject.Inject

class AnalyticsVoucherTypeConverter @Inject constructor() {
    fun convert(voucher: Voucher?): String {
        // The analytics value of an order's voucher: "none" without one, its code otherwise.
        return voucher?.code ?: "none"
    }
}
