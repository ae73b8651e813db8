package com.telvinor.android.activity;

import android.os.Bundle;

import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.content.BlankContent;
import com.telvinor.android.activity.dialog.OnlinePaymentDialog;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.deprecateddata.Order;

/**
 * The payment page of an order reserved for online payment (the dataset's current order, with the
 * page's address), started by the checkout with the order's location (extra
 * restaurantlist_location). The page shows in an OnlinePaymentDialog: its return to the app opens
 * FinishPaymentActivity, closing it goes back to the checkout.
 */
public class ReservePaymentActivity extends TakeawayActivity<BlankContent> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TakeawayApplication.getOrderFlowComponent().inject(this);
    }

    @Override
    protected void initContent() {
        content = new BlankContent();
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);
        Order order = dataset.getCurrentOrder();
        if (order == null || order.getPaymentUrl() == null) {
            finish();
            return;
        }
        showTakeawayDialog(new OnlinePaymentDialog(this, TextProvider.get("checkout", "payment", "method_" + order.getPaymentMethod())),
                savedInstanceState);
    }
}
