/*
 * Shows the order history in a full-screen, cancelable dialog. getContent() takes
 * OrderHistoryViewModel from the activity's store, fills a RecyclerView through
 * OrderHistoryAdapter from getOrderHistory(), and swaps the list for an empty-state view driven by
 * getEmptyState(). Both LiveData are observed with the activity as owner, so dismiss() has to
 * remove those observers itself. Tapping an order starts RestaurantListActivity with the order's
 * restaurant, mode and address, then closes the dialog.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.language.LanguageRepository;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.location.model.PostcodeRestaurantListLocation;
import com.telvinor.android.repositories.orderhistory.model.HistoryDeliveryOrder;
import com.telvinor.android.repositories.orderhistory.model.HistoryOrder;
import com.telvinor.android.ui.widget.TakeawayEmptyStateView;
import com.telvinor.orderhistory.Error;
import com.telvinor.orderhistory.Loading;
import com.telvinor.orderhistory.NoOrders;
import com.telvinor.orderhistory.OrderHistoryAdapter;
import com.telvinor.orderhistory.OrderHistoryViewModel;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * The user's past orders (OrderHistoryViewModel), page by page, newest first: a guest's by the
 * device's client ids, a logged-in user's by the login. Tapping an order orders there again: the
 * restaurant list opens at the order's address and mode and opens its restaurant.
 */
public class OrderHistoryDialog extends CleanedTakeawayDialog {

    public static final String TAG = "ORDER_HISTORY_DIALOG";

    @Inject
    LanguageRepository languageRepository;

    private OrderHistoryViewModel viewModel;

    public OrderHistoryDialog(TakeawayActivity activity) {
        // Centered title, full screen, cancelable and dimmed behind. Being full screen also stops
        // a touch outside from closing it.
        super(activity, TextProvider.get("takeaway", "sidebar", "order_history_button"), true, true, true, true);
        // The feature component injects languageRepository before getContent() reads the current
        // language.
        TakeawayApplication.getFeatureComponent().inject(this);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContent() {
        View content = LayoutInflater.from(activity).inflate(R.layout.order_history_dialog, null);
        RecyclerView list = content.findViewById(R.id.orderHistoryList);
        TakeawayEmptyStateView emptyState = content.findViewById(R.id.orderHistoryEmptyState);

        // Scoped to the activity, not the dialog, so opening the dialog again in the same activity
        // gets the same view model along with whatever it already holds.
        viewModel = ViewModelProviders.of(activity, TakeawayApplication.getFeatureComponent().viewModelFactory())
                .get(OrderHistoryViewModel.class);
        Country country = viewModel.getCountry();
        // The adapter gets the country's ISO code, the country's default language and the current
        // language. The tap callback returns Unit.INSTANCE because the adapter's Kotlin function
        // type expects Unit.
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(country.getIsoCode(), country.getDefaultLanguage(),
                languageRepository.getCurrentLanguage(), order -> {
                    reorder(order);
                    return Unit.INSTANCE;
                });
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        // The activity is the lifecycle owner here, so these observers would outlive the dialog if
        // dismiss() did not remove them.
        viewModel.getOrderHistory().observe(activity, adapter::submitList);
        viewModel.getEmptyState().observe(activity, state -> {
            // Null and Loading keep the list visible with the empty state hidden; any other state
            // hides the list and shows the empty-state view.
            list.setVisibility(state == null || state == Loading.INSTANCE ? View.VISIBLE : View.GONE);
            emptyState.setVisibility(state == null || state == Loading.INSTANCE ? View.GONE : View.VISIBLE);
            if (state == NoOrders.INSTANCE) {
                emptyState.setTitle("orders", "empty_state", "no_orders_title");
                emptyState.setMessage("orders", "empty_state", "no_orders_message");
                emptyState.setButtonText("orders", "empty_state", "close");
                emptyState.setOnButtonClickListener(view -> {
                    close();
                    return Unit.INSTANCE;
                });
            } else if (state instanceof Error) {
                Error error = (Error) state;
                emptyState.setTitle("orders", "empty_state", "error_title");
                // The error's own message is preferred, with the default error text used only when
                // it is null. The button then runs the error's retry instead of closing.
                emptyState.setMessage(error.getMessage() != null ? error.getMessage()
                        : TextProvider.get("orders", "empty_state", "error_message"));
                emptyState.setButtonText("orders", "empty_state", "retry");
                emptyState.setOnButtonClickListener(view -> {
                    error.getRetry().invoke();
                    return Unit.INSTANCE;
                });
            }
        });
        viewModel.init();
        return content;
    }

    private void reorder(HistoryOrder order) {
        // Any order that is not a HistoryDeliveryOrder reorders as pickup. The cast picks
        // putExtra's Parcelable overload over the Serializable one that every enum also matches.
        Intent intent = new Intent(activity, RestaurantListActivity.class)
                .putExtra("restaurant_id", order.getRestaurantId())
                .putExtra("order_mode", (Parcelable) (order instanceof HistoryDeliveryOrder ? OrderMode.DELIVERY : OrderMode.PICKUP))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only a postcode-based location passes its postcode; other location kinds add no location
        // extra.
        if (order.getLocation() instanceof PostcodeRestaurantListLocation) {
            intent.putExtra("postcode", ((PostcodeRestaurantListLocation) order.getLocation()).getPostcode());
        }
        // Street and house number are sent only for delivery orders, so a pickup reorder carries
        // no customer address.
        if (order instanceof HistoryDeliveryOrder) {
            intent.putExtra("order_street", order.getCustomerStreet())
                    .putExtra("order_housenr", order.getCustomerHouseNumber());
        }
        activity.startActivity(intent);
        close();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // viewModel stays null until getContent() has run, so a dialog dismissed before onCreate
        // has no observers to remove.
        if (viewModel != null) {
            viewModel.getOrderHistory().removeObservers(activity);
            viewModel.getEmptyState().removeObservers(activity);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
