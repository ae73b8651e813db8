package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvinor.android.R;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.deprecateddata.Order;

/**
 * Shown while FinishPaymentActivity asks the server how the order's online payment went: the
 * payment method, the status and a note on how the method reports a payment. A final status
 * brings an OK button that leaves the payment screen; a payment still pending after a while says
 * so. Closing it keeps the screen, which goes on asking.
 */
public class FinishPaymentDialog extends CleanedTakeawayDialog {

    public static final String TAG = "FINISH_PAYMENT_DIALOG";
    /**
     * How long a pending payment is awaited before the dialog says it is still pending.
     */
    private static final long PENDING_MODE_DELAY = 30000;

    private final String helpLink;
    private final Handler handler = new Handler();
    private View progress;
    private TextView status;
    private Button okButton;

    public FinishPaymentDialog(FragmentActivity activity, Order order, String helpLink) {
        super(activity, TextProvider.get("checkout", "payment", "method_" + order.getPaymentMethod()), true, true);
        this.helpLink = helpLink;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContent() {
        View content = LayoutInflater.from(activity).inflate(R.layout.finish_payment_dialog, null);
        progress = content.findViewById(R.id.paymentStatusProgress);
        status = content.findViewById(R.id.paymentStatus);
        status.setText(TextProvider.get("contact", "payment", "payment_online_status_one"));
        TextView help = content.findViewById(R.id.paymentHelp);
        help.setText(helpLink);
        help.setVisibility(helpLink.isEmpty() ? View.GONE : View.VISIBLE);
        okButton = content.findViewById(R.id.paymentStatusOkButton);
        okButton.setText(TextProvider.get("takeaway", "dialog", "ok"));
        okButton.setOnClickListener(v -> {
            close();
            activity.finish();
        });
        return content;
    }

    /**
     * The payment's final status: the checking stops and OK leaves the screen.
     */
    public void setStatusMessage(String message) {
        handler.removeCallbacksAndMessages(null);
        status.setText(message);
        progress.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the first answer that the payment is pending: unless a final status comes first,
     * the dialog says after a while that the payment is still pending.
     */
    public void startPendingModeDelay() {
        handler.postDelayed(() -> status.setText(TextProvider.get("contact", "payment", "payment_online_status_pending")),
                PENDING_MODE_DELAY);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
