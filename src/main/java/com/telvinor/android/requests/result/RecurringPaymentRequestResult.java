package com.telvinor.android.requests.result;

/**
 * Whether the server carried out the action on the stored payment method.
 */
public class RecurringPaymentRequestResult extends RequestResult {

    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
