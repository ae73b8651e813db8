/*
 * The tip payment states the app knows, matched by their upper-cased names.
 */
package com.telvinor.android.repositories.tipping.paymentstatus.result

enum class TippingPaymentStatusEnum {
    SUCCESS,
    PENDING,
    FAILED,
    CANCELLED
}
