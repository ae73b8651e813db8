package com.telvinor.android.util

import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.enums.OrderMode

/**
 * The name of the order mode as the delivery/pickup switch shows it, e.g. "Pickup".
 */
fun OrderMode.getTitle(): String =
    TextProvider.get("takeaway", "header", if (this == OrderMode.PICKUP) "pickup" else "delivery")
