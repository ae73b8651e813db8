/*
 * A mutable holder for an online payment status request, with every value a String that is null
 * until set. Which of googlePayToken and saveReference applies depends on the payment method, but
 * this class accepts any combination and leaves that choice to the code that sends the request.
 * userName and credentials identify the paying account.
 */
package com.telvinor.android.requests.parameters;

/**
 * The values of an online payment status request: the method's status call (paymentMethodString)
 * and number, the payment's id, and per method the Google Pay token or the saved reference with
 * the account.
 */
public class OnlinePaymentStatusRequestParameter extends RequestParameter {

    /**
     * The name of the method's status call, separate from the method's number below.
     */
    private String paymentMethodString;
    private String uniquePaymentId;
    /**
     * The method's number, held as a String and not as an int.
     */
    private String paymentMethod;
    private String googlePayToken;
    /**
     * The saved reference used together with userName and credentials.
     */
    private String saveReference;
    private String userName;
    private String credentials;

    public String getPaymentMethodString() {
        return paymentMethodString;
    }

    public void setPaymentMethodString(String paymentMethodString) {
        this.paymentMethodString = paymentMethodString;
    }

    public String getUniquePaymentId() {
        return uniquePaymentId;
    }

    public void setUniquePaymentId(String uniquePaymentId) {
        this.uniquePaymentId = uniquePaymentId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getGooglePayToken() {
        return googlePayToken;
    }

    public void setGooglePayToken(String googlePayToken) {
        this.googlePayToken = googlePayToken;
    }

    public String getSaveReference() {
        return saveReference;
    }

    public void setSaveReference(String saveReference) {
        this.saveReference = saveReference;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
