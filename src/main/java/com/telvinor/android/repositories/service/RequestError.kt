package com.telvinor.android.repositories.service

class RequestError @JvmOverloads constructor(
    val errorCode: Int,
    val message: String?,
    val throwable: Throwable? = null
)
