/*
 * Converts Retrofit XML responses into either an error result or a parsed object before falling
 * back to the stock SimpleXML converter. Each response body is read once into a string, and every
 * later step works from that string. A blank body becomes a RequestResult carrying error 500
 * "EMPTY_RESPONSE". XML that validates as RequestErrorLegacy is wrapped in a RequestResult.
 * Anything else is read as parsedClass, and only if both reads fail does the wrapped converter
 * handle it. All returns are unchecked casts, so the caller's declared type must accept whatever
 * object comes back.
 */
package com.telvinor.android.repositories.service;

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class GenericXMLParserFactory extends Converter.Factory {

    final Converter.Factory factory;

    /**
     * Target class tried at the second parse step, whatever response type Retrofit asked for.
     */
    final Class parsedClass;

    public GenericXMLParserFactory(Class parsedClass) {
        this.factory = SimpleXmlConverterFactory.create();
        this.parsedClass = parsedClass;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only response bodies are customised, and the wrapped converter is built for the declared
        // type so it can serve as the last fallback.
        return new ResponseBodyConverter<>(this.factory.responseBodyConverter(type, annotations, retrofit));
    }

    private class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private Converter<ResponseBody, T> responseBodyConverter;

        public ResponseBodyConverter(Converter<ResponseBody, T> responseBodyConverter) {
            this.responseBodyConverter = responseBodyConverter;
        }

        @Override
        public T convert(ResponseBody responseBody) throws IOException {
            // string() consumes the body, so every later step reuses responseString and rebuilds
            // bodies from it.
            String responseString = responseBody.string();
            // Whitespace-only bodies count as empty too.
            if (responseString.trim().isEmpty()) {
                RequestErrorLegacy error = new RequestErrorLegacy();
                error.setErrorCode(500);
                error.setErrorMessage("EMPTY_RESPONSE");

                RequestResult requestResult = new RequestResult();
                requestResult.setRequestError(error);

                return (T) requestResult;
            }

            MediaType mediaType = responseBody.contentType();
            try (ResponseBody bufferedBody = ResponseBody.create(mediaType, responseString)) {
                Serializer xmlSerializer = new Persister();
                try {
                    // Any failure to validate or read as an error, such as malformed XML, is
                    // swallowed so parsing can go on to the next step.
                    if (xmlSerializer.validate(RequestErrorLegacy.class, responseString)) {
                        RequestErrorLegacy error = xmlSerializer.read(RequestErrorLegacy.class, bufferedBody.charStream());
                        RequestResult requestResult = new RequestResult();
                        requestResult.setRequestError(error);

                        return (T) requestResult;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // Passing false turns off strict mode, so XML elements or attributes the class
                    // doesn't map are ignored instead of failing the read.
                    Object generatedObject = xmlSerializer.read(parsedClass, bufferedBody.charStream(), false);
                    return (T) generatedObject;
                } catch (Exception ex) {
                }
            }

            // Neither an error nor the parsed class: fall back to the default converter
            responseBody = ResponseBody.create(mediaType, responseString);
            // The original body is already consumed, so a fresh one with the same media type is
            // handed to the delegate.
            return this.responseBodyConverter.convert(responseBody);
        }
    }
}
