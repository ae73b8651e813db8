/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet of
 * play-services-wallet), which is not served here. No wallet runs on this device: Google Pay is
 * never ready to pay, so the app offers no Google Pay and gets no masked wallet to change.
 */
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Wallet {

    private Wallet() {
    }

    /** Whether the user can pay with Google Pay on this device: never here. */
    public static boolean isReadyToPay(Context context) {
        return false;
    }

    /**
     * Lets the user pick another card for the masked wallet; the answer would come to the activity
     * with the request code. Without a wallet there is nothing to pick from.
     */
    public static void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId,
                                          int requestCode) {
    }
}
