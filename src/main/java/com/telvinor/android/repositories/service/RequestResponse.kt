package com.telvinor.android.repositories.service

import okhttp3.Headers
import okhttp3.ResponseBody

/**
 * Outcome of one server call: the HTTP status (-1 when none was received), the converted body
 * when the call succeeded, and any error or emergency message the server sent.
 */
class RequestResponse<out T>(
    val statusCode: Int,
    val successBody: T? = null,
    val errorBody: ResponseBody? = null,
    val requestError: RequestError? = null,
    val emergencyMessage: EmergencyMessage? = null,
    val headers: Headers? = null
) {
    val isSuccessful: Boolean
        get() = statusCode in 200..299 && successBody != null

    /** The same outcome with body in place of the converted body. */
    fun <R> withBody(body: R?): RequestResponse<R> =
        RequestResponse(statusCode, body, errorBody, requestError, emergencyMessage, headers)
}
