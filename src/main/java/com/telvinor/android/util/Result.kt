package com.telvinor.android.util

import com.telvinor.android.repositories.service.RequestError

/**
 * The outcome of a use case: a value, or an error message with the server error behind it, if any.
 */
sealed class Result<out T> {

    class Success<out T>(val value: T) : Result<T>()

    class Error(val message: String, requestError: RequestError? = null) : Result<Nothing>() {
        val cause: RequestError? = requestError
    }
}
