package com.telvinor.android.requests.result;

/**
 * A valid voucher: its name and its value as the server wrote it (e.g. "5.00").
 */
public class CheckVoucherRequestResult extends RequestResult {

    private String voucherName;
    private String voucherValue;

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getVoucherValue() {
        return voucherValue;
    }

    public void setVoucherValue(String voucherValue) {
        this.voucherValue = voucherValue;
    }
}
