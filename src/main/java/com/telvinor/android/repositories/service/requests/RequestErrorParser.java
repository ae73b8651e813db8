/*
 * Maps a request failure to a RequestError whose code depends on the exception type. Each branch
 * keeps the localized message and the original throwable.
 */
package com.telvinor.android.repositories.service.requests;

import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.service.RequestError;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

public class RequestErrorParser {
    /**
     * HTTP errors keep their real status code. SSL failures map to the date error type, and
     * socket, unknown-host and timeout failures map to the connection error type. Anything else,
     * including null-free unknown types, gets the unspecified code.
     */
    public static RequestError parse(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            return new RequestError(httpException.code(), throwable.getLocalizedMessage(), throwable);
        } else if (throwable instanceof SSLException) {
            return new RequestError(RequestErrorType.DATE_ERROR.getValue(), throwable.getLocalizedMessage(), throwable);
        } else if (throwable instanceof SocketException || throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            return new RequestError(RequestErrorType.CONNECTION_ERROR.getValue(), throwable.getLocalizedMessage(), throwable);
        } else {
            return new RequestError(RequestErrorType.UNSPECIFIED_ERROR.getValue(), throwable.getLocalizedMessage(), throwable);
        }
    }
}
