/*
 * Stand-in for the masked wallet of the Google Pay wallet library (see Wallet): the card and
 * e-mail address the user chose in the wallet, which hands it to the app. No wallet runs here, so
 * none is ever handed over.
 */
package com.google.android.gms.wallet;

public final class MaskedWallet {

    private String googleTransactionId;
    private String merchantTransactionId;
    private String[] paymentDescriptions;
    private String email;

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    /** The chosen cards as the wallet describes them, e.g. "Visa •••• 1234". */
    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public String getEmail() {
        return email;
    }
}
