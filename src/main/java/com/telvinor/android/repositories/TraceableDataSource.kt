package com.telvinor.android.repositories

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * A data source whose calls are named by traceKey; a failed call becomes status -1 with the
 * parsed error.
 */
interface TraceableDataSource<T> {

    val traceKey: String

    fun processWsResponse(response: Response<RequestResult>): RequestResponse<T>

    suspend fun tracedRequest(call: Deferred<Response<RequestResult>>): RequestResponse<T> =
        try {
            processWsResponse(call.await())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            RequestResponse(-1, requestError = RequestErrorParser.parse(e))
        }
}
