package com.telvinor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;

import java.util.ArrayList;

/**
 * The checkout, started from the basket with the restaurant and the location of the order. It
 * prepares the order from the restaurant's cart; the checkout form (ContactFormContent) that fills
 * in and sends that order is not part of this screen yet.
 */
public class ContactFormActivity extends BaseActivity {

    private String restaurantId;
    private RestaurantListLocation restaurantListLocation;
    /**
     * The order being placed; null once it was cleared.
     */
    private Order order;

    /**
     * The extra keys must match the ones read in onCreate.
     */
    public static Intent starterIntent(@NonNull Context context,
                                       @NonNull String restaurantId,
                                       @Nullable RestaurantListLocation restaurantListLocation) {
        return new Intent(context, ContactFormActivity.class)
                .putExtra("restaurant_id", restaurantId)
                .putExtra("restaurantlist_location", restaurantListLocation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TakeawayApplication.getOrderFlowComponent().inject(this);
        if (restartApp()) {
            return;
        }
        restaurantId = getIntent().getStringExtra("restaurant_id");
        restaurantListLocation = getIntent().getParcelableExtra("restaurantlist_location");
        TakeawayLog.log("Checkout for " + restaurantId + " at " + (restaurantListLocation == null ? null : restaurantListLocation.getFormattedAddress()));

        setContentView(R.layout.activity_contact_form);
        Toolbar toolbar = findViewById(R.id.contactFormToolbar);
        toolbar.setTitle(TextProvider.get("checkout", "checkout", "title"));
        toolbar.setNavigationIcon(R.drawable.ic_action_up_white);
        toolbar.setNavigationContentDescription(TextProvider.get("accessibility", "header", "back_button"));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        prepareOrder();
    }

    /**
     * Drops the order being placed, e.g. when a payment step was cancelled, so it is prepared
     * afresh from the cart.
     */
    public void clearOrder() {
        TakeawayLog.log("Clear order");
        order = null;
        prepareOrder();
    }

    private void prepareOrder() {
        if (restaurantId == null) {
            return;
        }
        order = new Order();
        order.setRestaurantId(restaurantId);
        order.setProducts(new ArrayList<>(getDataset().getCart(restaurantId).getProductList()));
    }
}
