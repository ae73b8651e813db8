package com.telvinor.android.requests;

import com.telvinor.android.requests.parser.RequestParser;

/**
 * A parser for the answers of the XML web service; XMLRequestHelper pairs one with each request.
 */
public interface RequestAnswerParser extends RequestParser {
}
