/*
 * Shows a payment summary for a masked wallet: the total, the first payment description and the
 * wallet email, plus two buttons. Placing the order confirms the purchase on the hosting
 * ContactFormActivity. Changing asks Wallet to pick another masked wallet. Both buttons first turn
 * off clearOrder. Any dismiss() that runs while clearOrder is still true clears the order on that
 * activity, so closing the dialog any other way drops the order. The activity must be a
 * ContactFormActivity or the casts fail.
 */
package com.telvinor.android.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;
import com.telvinor.android.R;
import com.telvinor.android.activity.ContactFormActivity;
import com.telvinor.android.activity.TakeawayActivity;

public class AndroidPayDialog extends TakeawayDialog {

    public static final String TAG = "ANDROID_PAY_DIALOG";
    private MaskedWallet mMaskedWallet;
    private GoogleApiClient mGoogleApiClient;
    private String totalPrice;
    /**
     * Starts true and only the two buttons set it false; dismiss() reads it to decide whether to
     * clear the order.
     */
    private boolean clearOrder = true;

    public AndroidPayDialog(TakeawayActivity activity, String title, MaskedWallet mMaskedWallet, GoogleApiClient mGoogleApiClient, String totalPrice, boolean cancelable) {
        super(activity, title, cancelable);
        this.mMaskedWallet = mMaskedWallet;
        this.mGoogleApiClient = mGoogleApiClient;
        this.totalPrice = totalPrice;
    }

    @Override
    protected View getContent() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View androidView = inflater.inflate(R.layout.android_pay_dialog, null);

        androidView.findViewById(R.id.place_order_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared before close() so that a dismiss() during or after closing keeps the
                // order for the purchase confirmed below.
                clearOrder = false;
                close();

                ((ContactFormActivity) activity).confirmAndroidPayPurchase();
            }
        });

        androidView.findViewById(R.id.changeButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flag reset as the place-order button, so switching wallets keeps the
                // current order; 1002 is passed through as the request code.
                clearOrder = false;
                close();
                // Let the user change the selected masked wallet
                Wallet.changeMaskedWallet(mGoogleApiClient, mMaskedWallet.getGoogleTransactionId(), mMaskedWallet.getMerchantTransactionId(), 1002);
            }
        });

        setValues(androidView);

        return androidView;
    }

    @Override
    public void dismiss() {
        if (clearOrder) {
            ((ContactFormActivity)activity).clearOrder();
        }
        super.dismiss();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void setValues(View v) {
        TextView textTotalAmountField = (TextView) v.findViewById(R.id.textTotalAmountField);
        // The resource text has its "$total" placeholder removed, so a label such as "Total:
        // $total" becomes "Total: ", and the amount goes in the separate textTotalAmount view.
        String totalAmount = activity.getString(R.string.takeaway_page, R.string.order_history_dialog_section, R.string.order_history_dialog_total).replace("$total", "");
        textTotalAmountField.setText(totalAmount);

        TextView textTotalAmount = (TextView) v.findViewById(R.id.textTotalAmount);
        textTotalAmount.setText(totalPrice);

        TextView textCard = (TextView) v.findViewById(R.id.cardID);
        // Only the first entry of the payment descriptions array is shown.
        textCard.setText(mMaskedWallet.getPaymentDescriptions()[0]);

        TextView textMail = (TextView) v.findViewById(R.id.mailID);
        textMail.setText(mMaskedWallet.getEmail());
    }
}
