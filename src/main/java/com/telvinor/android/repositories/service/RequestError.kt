package com.telvinor.android.repositories.service

class RequestError @JvmOverloads constructor(
    val errorCode: Int,
    val message: String?,
    val throwable: Throwable? = null
) {
    /** The opening time that errors about closed services name in their message, when given. */
    var startMessage: String? = null

    /** The closing time that errors about closed services name in their message, when given. */
    var endMessage: String? = null
}
