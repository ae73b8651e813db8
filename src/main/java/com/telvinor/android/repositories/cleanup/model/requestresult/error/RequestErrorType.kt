/*
 * Five named request error codes, each stored as a negative value.
 */
package com.telvinor.android.repositories.cleanup.model.requestresult.error

enum class RequestErrorType(val value: Int) {
    UNSPECIFIED_ERROR(-100),
    CONNECTION_ERROR(-101),
    DATE_ERROR(-102),
    MENU_INVALID(-103),
    TOKEN_INVALID(-104)
}
