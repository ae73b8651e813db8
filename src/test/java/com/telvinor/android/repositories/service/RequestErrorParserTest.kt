/*
 * Checks how RequestErrorParser.parse turns a throwable into an error code: an HTTP error keeps
 * its status, and transport failures get a RequestErrorType value.
 */
package com.telvinor.android.repositories.service

import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

class RequestErrorParserTest {

    /**
     * Only the errorCode of the parsed error is compared.
     */
    private fun code(error: Throwable) = RequestErrorParser.parse(error).errorCode

    @Test
    fun httpErrorsKeepTheirStatusAndTransportErrorsGetAType() {
        assertEquals(503, code(HttpException(Response.error<Any>(503, ResponseBody.create(null, "")))))
        // An SSL handshake failure maps to DATE_ERROR, a failed host lookup and a timeout both map
        // to CONNECTION_ERROR, and any other exception maps to UNSPECIFIED_ERROR.
        assertEquals(RequestErrorType.DATE_ERROR.value, code(SSLHandshakeException("certificate not yet valid")))
        assertEquals(RequestErrorType.CONNECTION_ERROR.value, code(UnknownHostException("nl-cdn.example")))
        assertEquals(RequestErrorType.CONNECTION_ERROR.value, code(SocketTimeoutException()))
        assertEquals(RequestErrorType.UNSPECIFIED_ERROR.value, code(IllegalStateException()))
    }
}
