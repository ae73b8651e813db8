package com.telvinor.android.requests.result;

/**
 * An error of a web service request: the server's error code and text, or a code the app sets
 * itself ("-2" no connection or no answer, "-3" date error). errorStart and errorEnd carry the
 * times that some errors put in their message.
 */
public class RequestError {

    private String errorCode;
    private String errorMessage;
    private String errorStart;
    private String errorEnd;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorStart() {
        return errorStart;
    }

    public void setErrorStart(String errorStart) {
        this.errorStart = errorStart;
    }

    public String getErrorEnd() {
        return errorEnd;
    }

    public void setErrorEnd(String errorEnd) {
        this.errorEnd = errorEnd;
    }
}
