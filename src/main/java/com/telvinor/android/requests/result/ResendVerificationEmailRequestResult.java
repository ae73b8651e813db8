package com.telvinor.android.requests.result;

/**
 * Whether the server sent the verification e-mail again.
 */
public class ResendVerificationEmailRequestResult extends RequestResult {

    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
