package com.telvinor.android.repositories.service

import com.telvinor.android.repositories.cleanup.model.requestresult.EmergencyMessageLegacy
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy

interface DataSourceAbstract {

    fun convertRequestError(error: RequestErrorLegacy): RequestError =
        RequestError(error.errorCode, error.errorMessage)

    fun convertEmergencyMessage(message: EmergencyMessageLegacy): EmergencyMessage =
        EmergencyMessage(
            message.id ?: "",
            message.texts.associate { it.language to (it.title ?: "") },
            message.texts.associate { it.language to (it.message ?: "") }
        )
}
