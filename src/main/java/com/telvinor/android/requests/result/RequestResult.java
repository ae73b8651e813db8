package com.telvinor.android.requests.result;

import com.telvinor.android.deprecateddata.EmergencyMessage;

/**
 * Base of every result of the XML web service: the emergency message any answer may carry and the
 * error the parser found, both null when absent.
 */
public class RequestResult {

    private EmergencyMessage emergencyMessage;
    private RequestError requestError;

    public EmergencyMessage getEmergencyMessage() {
        return emergencyMessage;
    }

    public void setEmergencyMessage(EmergencyMessage emergencyMessage) {
        this.emergencyMessage = emergencyMessage;
    }

    public RequestError getRequestError() {
        return requestError;
    }

    public void setRequestError(RequestError requestError) {
        this.requestError = requestError;
    }
}
