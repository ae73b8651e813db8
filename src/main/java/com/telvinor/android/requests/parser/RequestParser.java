package com.telvinor.android.requests.parser;

import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

import java.io.IOException;

import org.xml.sax.InputSource;

/**
 * Reads the answer of one request into its result, or into an error when the server answered
 * with one.
 */
public interface RequestParser {

    /**
     * Reads the whole answer. An answer that cannot be read sets an error instead of throwing;
     * only a failure of the stream itself throws.
     */
    void parse(InputSource source) throws IOException;

    /** The error of the request, or null when the answer holds a result. */
    RequestError getError();

    void setError(RequestError error);

    RequestResult getResult();
}
