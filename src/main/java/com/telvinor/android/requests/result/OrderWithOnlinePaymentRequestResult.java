/*
 * Carries the response of an order placed with online payment as mutable fields behind plain
 * getters and setters, with no validation, conversion or derived values. The setters simply
 * overwrite, so the last value set wins. Anything the RequestResult base holds travels with these
 * fields.
 */
package com.telvinor.android.requests.result;

public class OrderWithOnlinePaymentRequestResult extends RequestResult
{
    /**
     * Starts as null, so callers must handle a null URL when none was set.
     */
    private String paymentUrl = null;
    /**
     * Defaults to false, so a result whose flag was never set reads as a non-external payment.
     */
    private boolean isExternalPayment = false;
    private String voucherUnFreeze = null;
    /**
     * Also defaults to false until set.
     */
    private boolean recurringPaymentSuccessful = false;
    /**
     * This field and the next have no initializer but still start as null by Java's default.
     */
    private String foodTrackerUrl;
    private String shareFoodTrackUrl;

    public String getPaymentUrl()
    {
        return paymentUrl;
    }

    public void setPaymentUrl(final String paymentUrl)
    {
        this.paymentUrl = paymentUrl;
    }

    public boolean isExternalPayment()
    {
        return isExternalPayment;
    }

    public void setExternalPayment(final boolean isExternalPayment)
    {
        this.isExternalPayment = isExternalPayment;
    }

    public String getVoucherUnFreeze()
    {
        return voucherUnFreeze;
    }

    public void setVoucherUnFreeze(final String voucherUnFreeze)
    {
        this.voucherUnFreeze = voucherUnFreeze;
    }

    public boolean isRecurringPaymentSuccessful()
    {
        return recurringPaymentSuccessful;
    }

    public void setRecurringPaymentSuccessful(final boolean recurringPaymentSuccessful)
    {
        this.recurringPaymentSuccessful = recurringPaymentSuccessful;
    }

    public String getFoodTrackerUrl()
    {
        return foodTrackerUrl;
    }

    public void setFoodTrackerUrl(String foodTrackerUrl)
    {
        this.foodTrackerUrl = foodTrackerUrl;
    }

    public String getShareFoodTrackUrl()
    {
        return shareFoodTrackUrl;
    }

    public void setShareFoodTrackUrl(String shareFoodTrackUrl)
    {
        this.shareFoodTrackUrl = shareFoodTrackUrl;
    }
}
