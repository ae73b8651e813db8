/*
 * Shared helpers for data sources. requestXml awaits a Retrofit call and turns HTTP failures,
 * server errors, emergency notices and thrown exceptions into one RequestResponse. It uses the two
 * convert methods for the legacy error and notice models.
 */
package com.telvinor.android.repositories.service

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.model.requestresult.EmergencyMessageLegacy
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import retrofit2.Response

interface DataSourceAbstract {

    fun convertRequestError(error: RequestErrorLegacy): RequestError =
        RequestError(error.errorCode, error.errorMessage)

    /**
     * A null id becomes "", and a null title or message becomes "". If two texts share a language,
     * associate keeps the last one.
     */
    fun convertEmergencyMessage(message: EmergencyMessageLegacy): EmergencyMessage =
        EmergencyMessage(
            message.id ?: "",
            message.texts.associate { it.language to (it.title ?: "") },
            message.texts.associate { it.language to (it.message ?: "") }
        )

    /**
     * Awaits an XML answer. A failed call, network or parsing, gives status -1 with the parsed
     * error; an answer gives its status, the error and notice the server sent, and the answer
     * converted when it is of the expected type and carries neither.
     */
    suspend fun <R : RequestResult, T> requestXml(
        call: Deferred<Response<RequestResult>>,
        type: Class<R>,
        convert: (R) -> T?
    ): RequestResponse<T> =
        try {
            val response = call.await()
            // A non-2xx answer carries only the code and the raw error body, with no headers.
            if (!response.isSuccessful) {
                RequestResponse(response.code(), errorBody = response.errorBody())
            } else {
                // A null body fails this cast and throws, and the catch below turns that into
                // status -1.
                val result = response.body() as RequestResult
                val requestError = result.requestError?.let { convertRequestError(it) }
                val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
                // If an error or notice is present, or the type differs, data stays null.
                // isSuccessful is then false even with HTTP 200.
                val data = if (requestError == null && emergencyMessage == null && type.isInstance(result)) {
                    convert(type.cast(result)!!)
                } else {
                    null
                }
                RequestResponse(response.code(), data, null, requestError, emergencyMessage, response.headers())
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of becoming a -1
            // response.
            if (t is CancellationException) throw t
            TakeawayLog.log(t)
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }
}
