/*
 * Completes an online payment once the activity is opened with an order. It checks the order
 * passed in the intent, shows a FinishPaymentDialog, and reads a payment id and reference from the
 * intent's URI when one is present. It then asks the server for the payment status. finishOrder
 * sends the status request. A successful result goes to processOnlinePayment, which stores the
 * order numbers, clears carts and opens SuccessActivity. An error goes to processError, which
 * loads the restaurant on a background thread and then, on the UI thread, either reports a final
 * status or schedules another finishOrder through handler. counter is shared by these calls: it is
 * set to 1 before the first request, grows on each error, and stops pending polling at
 * MAX_COUNTER.
 */
package com.telvinor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.content.AnalyticsPaymentMethodConverter;
import com.telvinor.android.activity.content.BlankContent;
import com.telvinor.android.activity.dialog.FinishPaymentDialog;
import com.telvinor.android.activity.dialog.TakeawayDialog;
import com.telvinor.android.analytics.AnalyticsPaymentStatus;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantResponse;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.user.User;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.OnlinePaymentStatusRequestParameter;
import com.telvinor.android.requests.result.OnlinePaymentStatusRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;

import javax.inject.Inject;

public class FinishPaymentActivity extends TakeawayActivity {
    /**
     * Status values compared against the last two digits of a numeric server error code in
     * processError.
     */
    public static final int EXPIRED = 3;
    public static final int CANCELLED = 5;
    public static final int PENDING = 6;
    public static final int ANDROID_PAY_EXPIRED = 7;
    /**
     * Dismiss-callback ids given to dialogs. onDialogResult switches on them to decide whether to
     * finish at once or to check the country configuration first.
     */
    public static final int DIALOG_CALLBACK_FINISH = 80;
    private static final int DIALOG_CALLBACK_NO_COUNTRY = 81;
    private static final int DIALOG_CALLBACK_STATUS_ERROR = 82;
    /**
     * Upper bound on counter for pending-status polling. Once counter reaches this value, a
     * pending status is reported as expired instead of being retried.
     */
    private static final int MAX_COUNTER = 60;
    @Inject
    protected RestaurantRepository restaurantRepository;

    Order order;
    Handler handler = new Handler();
    FinishPaymentDialog finishPaymentDialog;
    /**
     * Number of status attempts. It is 1 for the first finishOrder, rises on every error, and also
     * rises on the second-request step for method 30.
     */
    int counter;
    /**
     * Runnable currently posted to handler; cancelRequest removes it by identity.
     */
    Runnable retry = null;
    private RestaurantListLocation restaurantListLocation;
    private TakeawayDialog alertMessage;
    /**
     * Value of the URI's reference parameter, or "0" when the URI has none. It stays null if no
     * matching URI was received. It is sent with method 18 requests, and the value "1" also adds
     * the user's credentials.
     */
    private String billingAgreement;

    @Inject
    protected TrackingManager trackingManager;
    @Inject
    protected AnalyticsPaymentMethodConverter analyticsPaymentMethodConverter;

    /**
     * Builds the launch intent. The extra keys here must match those read in onCreate and
     * processOnlinePayment.
     */
    public static Intent newIntent(Context context, Order order, boolean isReOrder, RestaurantListLocation listLocation) {
        return new Intent(context, FinishPaymentActivity.class).putExtra("extra_order", order).putExtra("extra_is_reorder", isReOrder).putExtra("restaurantlist_location", listLocation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TakeawayApplication.getOrderFlowComponent().inject(this);
        restaurantListLocation = getIntent().getParcelableExtra("restaurantlist_location");
        order = (Order) getIntent().getSerializableExtra("extra_order");

        // Without an order there is nothing to confirm, so the activity closes. layoutLoaded still
        // checks for a null order separately.
        if (order == null) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows a kept alert that is no longer visible. dismissTakeawayDialog clears the field,
        // so an alert the user dismissed is not shown again.
        if (alertMessage != null && !alertMessage.isShowing()) {
            alertMessage.show();
        }
    }

    @Override
    protected void initContent() {
        content = new BlankContent();
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);
        boolean showAlert = false;

        TakeawayLog.log("Finish Payment screen opened.");

        // A missing country and a missing or empty payment method lead to the same error dialog.
        // Its dismissal is routed to DIALOG_CALLBACK_NO_COUNTRY.
        if (configRepository.getCountry().getValue() == null) {
            showAlert = true;
        } else if (order == null || order.getPaymentMethod() == null || order.getPaymentMethod().length() <= 0) {
            showAlert = true;
        }
        if (showAlert) {
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
            AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
            dialog.setMessage("checkout", "payment", "online_order_missing_error");
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.setDismissCallback(DIALOG_CALLBACK_NO_COUNTRY);
            dialog.show();
        } else {
            String link = "";
            // Maps the numeric payment method to the contact-page link shown in the dialog; an
            // unlisted method keeps the empty link. The method string is parsed as an int here and
            // in finishOrder.
            switch (Integer.parseInt(order.getPaymentMethod())) {
                case 3:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_ideal);
                    break;
                case 6:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_creditcard);
                    break;
                case 15:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_klarna);
                    break;
                case 16:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_mrcash);
                    break;
                case 18:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_paypal);
                    break;
                case 26:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_post_finance);
                    break;
                case 30:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_google_pay);
                    break;
                case 31:
                    link = getString(R.string.contact_page, R.string.payment_section, R.string.payment_payu);
                    break;
            }
            finishPaymentDialog = new FinishPaymentDialog(this, order, link);
            finishPaymentDialog.show();

            // Payment id and reference delivered through the app's URI scheme
            Intent intent = getIntent();
            if (intent.getData() != null) {
                Uri uriData = intent.getData();
                // Accepts the app's own scheme directly, or an intent URI whose fragment contains
                // "scheme=" followed by that scheme.
                if (uriData.getScheme().equals(getString(R.string.scheme)) || (uriData.getScheme().equals("intent") && uriData.getFragment().contains("scheme=" + getString(R.string.scheme)))) {
                    // Method 26 carries its payment id in the orderID parameter; every other
                    // method uses ec.
                    if (Integer.parseInt(order.getPaymentMethod()) == 26) {
                        order.setUniquePaymentId(uriData.getQueryParameter("orderID"));
                    } else {
                        order.setUniquePaymentId(uriData.getQueryParameter("ec"));
                    }
                    billingAgreement = uriData.getQueryParameter("reference") == null ? "0"
                            : uriData.getQueryParameter("reference");
                }
            }

            // && binds tighter than ||, so polling starts when a payment id is present or when the
            // method is 30, which sends a token instead. Otherwise the error dialog closes the
            // activity via DIALOG_CALLBACK_FINISH.
            if (order.getUniquePaymentId() != null && order.getUniquePaymentId().length() > 0 || Integer.parseInt(order.getPaymentMethod()) == 30) {
                counter = 1;
                finishOrder();
            } else {
                TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
                AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
                dialog.setMessage("checkout", "payment", "online_order_missing_error");
                AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
                dialog.setDismissCallback(DIALOG_CALLBACK_FINISH);
                dialog.show();
            }
        }
    }

    @Override
    public void onDialogResult(int id, @Nullable Bundle result) {
        boolean showAlert = false;

        // FINISH and STATUS_ERROR just close the activity. NO_COUNTRY first checks the config and
        // calls activityOutofDate when either the country list or the country is still null.
        switch (id) {
            case DIALOG_CALLBACK_FINISH:
            case DIALOG_CALLBACK_STATUS_ERROR:
                closeTakeawayDialog();
                finish();
                break;
            case DIALOG_CALLBACK_NO_COUNTRY:
                closeTakeawayDialog();

                if (configRepository.getCountryList().getValue() == null) {
                    showAlert = true;
                } else if (configRepository.getCountry().getValue() == null) {
                    showAlert = true;
                }
                if (showAlert) {
                    activityOutofDate();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Builds the status request from the order's payment id and method, adds the server-side
     * method name for each method, and sends it. An unlisted method returns without sending, so no
     * callback fires and polling stops there.
     */
    final void finishOrder() {
        TakeawayLog.log("Send order status request WS start.");

        OnlinePaymentStatusRequestParameter params = new OnlinePaymentStatusRequestParameter();
        params.setUniquePaymentId(order.getUniquePaymentId());
        params.setPaymentMethod(order.getPaymentMethod());

        switch (Integer.parseInt(order.getPaymentMethod())) {
            case 3:
                params.setPaymentMethodString("idealmobiel");
                break;
            case 6:
                params.setPaymentMethodString("creditcardmobiel");
                break;
            case 16:
                params.setPaymentMethodString("mrcashmobiel");
                break;
            case 26:
                params.setPaymentMethodString("postfinancestatus");
                break;
            case 18:
                params.setPaymentMethodString("paypalmobiel");
                params.setSaveReference(billingAgreement);
                // logged in user and reference is set send validation parameters
                if (billingAgreement != null && billingAgreement.equals("1")) {
                    User user = userRepository.getUser();
                    params.setUserName(user.getUsernameOrEmail());
                    params.setCredentials(user.getCredentials());
                }
                break;
            case 15:
                params.setPaymentMethodString("sofortmobiel");
                break;
            case 30:
                // Only the first request (counter 1) carries the token from the intent extra; the
                // follow-up request sends an empty token.
                params.setGooglePayToken(counter == 1 ? getIntent().getStringExtra("google_pay_token") : "");
                params.setPaymentMethodString("androidpaymobiel");
                break;
            case 31:
                params.setPaymentMethodString("payumobiel");
                break;
            default:
                return;
        }

        dataset.getRequestHelper().sendOnlinePaymentStatusRequest(params, new RequestEventHandler(this) {
            @Override
            public void onResult(RequestResult result) {
                TakeawayLog.log("Send order status request WS result received.");

                processEmergencyMessage(result.getEmergencyMessage());
                // Method 30 makes two requests. The first result raises counter from 1 to 2 and
                // resends without the token, and only the second result is processed. Errors do
                // not take this path.
                if (order.getPaymentMethod().equals(String.valueOf(30)) && counter == 1) {
                    counter += 1;
                    finishOrder();
                } else {
                    processOnlinePayment(result);
                }
            }

            @Override
            public void onError(RequestError error) {
                // Errors are logged together with the request parameters, then classified in
                // processError.
                TakeawayLog.log(new Throwable(error.getErrorMessage() + " " + params.getParameters()));
                TakeawayLog.log("Send order status request WS request error with code: " + error.getErrorCode());

                processError(error);
            }
        });
    }

    /**
     * Counts the failed attempt, then fetches the restaurant with a blocking call on a new thread
     * so the UI thread is not held. All dialog and status updates run back on the UI thread. A
     * missing restaurant ends with the generic failure dialog, whose dismissal finishes the
     * activity.
     */
    public void processError(RequestError error) {
        counter += 1;

        new Thread() {
            @Override
            public void run() {
                Restaurant restaurant = null;

                RestaurantResponse response = restaurantRepository.getBlocking(new RestaurantParameters(order.getRestaurantId(), configRepository.getCurrentLanguage())).getSuccessBody();
                if (response != null) {
                    restaurant = response.getRestaurant();
                }

                final Restaurant restaurantFinal = restaurant;
                runOnUiThread(() -> {
                    if (restaurantFinal == null) {
                        TakeawayAlertDialog dialog = new TakeawayAlertDialog(FinishPaymentActivity.this);
                        AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
                        dialog.setMessage("checkout", "payment", "online_status_three");
                        AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
                        dialog.setDismissCallback(DIALOG_CALLBACK_STATUS_ERROR);
                        dialog.show();
                        finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_three));
                        return;
                    }

                    // errorCode stays -1 when the server code is not numeric. That falls to the
                    // default FAILED branch, with the method taken from the order.
                    int errorCode = -1;
                    int paymentMethod;
                    try {
                        // The numeric code packs method and status together. For "1805", 1805 /
                        // 100 gives method 18 and 1805 % 100 gives 5, which is CANCELLED.
                        paymentMethod = Integer.parseInt(error.getErrorCode()) / 100;
                        errorCode = Integer.parseInt(error.getErrorCode()) % 100;
                    } catch (NumberFormatException ex) {
                        paymentMethod = Integer.parseInt(order.getPaymentMethod());
                    }
                    switch (errorCode) {
                        case EXPIRED:
                        case ANDROID_PAY_EXPIRED:
                            finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_two));
                            trackPaymentError(paymentMethod, AnalyticsPaymentStatus.EXPIRED);
                            break;
                        case CANCELLED:
                            finishPaymentDialog.setStatusMessage(
                                    getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_four));
                            trackPaymentError(paymentMethod, AnalyticsPaymentStatus.CANCELLED);
                            break;
                        case PENDING:
                            // Retries while counter is below MAX_COUNTER. Starting from 1, errors
                            // bring counter to 2, 3 and so on, and the pending reply that raises
                            // it to 60 is reported as expired instead.
                            if (counter < FinishPaymentActivity.MAX_COUNTER) {
                                retry = new Runnable() {
                                    @Override
                                    public void run() {
                                        finishOrder();
                                    }
                                };
                                // retry and handler are replaced together, so cancelRequest always
                                // targets the latest scheduled retry.
                                handler = new Handler();
                                // request for status is repeated after 10 seconds, 15 for payment method 31
                                handler.postDelayed(retry, paymentMethod == 31 ? 15000 : 10000);
                                // Runs only when counter has just become 2, which for a
                                // single-request method is the first pending reply.
                                if (counter == 2) {
                                    finishPaymentDialog.startPendingModeDelay();
                                }
                            } else {
                                finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_two));
                                trackPaymentError(paymentMethod, AnalyticsPaymentStatus.EXPIRED);
                            }
                            break;
                        default:
                            finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_three));
                            trackPaymentError(paymentMethod, AnalyticsPaymentStatus.FAILED);
                            break;
                    }
                });
            }
        }.start();
    }

    /**
     * Converts the numeric method to its analytics value and records a payment-error event with
     * the given status.
     */
    final void trackPaymentError(Integer paymentMethod, AnalyticsPaymentStatus paymentStatus) {
        String paymentMethodStringValue = analyticsPaymentMethodConverter.convert(paymentMethod).getValue();
        trackingManager.trackPaymentError(AnalyticsConst.INSTANCE.getEVENT_PAYMENT_ERROR(), paymentMethodStringValue, paymentStatus);
    }

    /**
     * Handles a successful status. The result is cast to OnlinePaymentStatusRequestResult, so
     * callers must pass that type.
     */
    public void processOnlinePayment(RequestResult result) {
        if (finishPaymentDialog != null && finishPaymentDialog.isShowing()) {
            finishPaymentDialog
                    .setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_success));
        }

        String cid = ((OnlinePaymentStatusRequestResult) result).getCid();
        String orderNumber = ((OnlinePaymentStatusRequestResult) result).getOrderNumber();
        String orderID = ((OnlinePaymentStatusRequestResult) result).getOrderId();
        String clientId = ((OnlinePaymentStatusRequestResult) result).getClientId();

        order.setOrderNumber(orderNumber);
        order.setCid(cid);
        order.setOrderId(orderID);

        // The returned client id is stored only when none is saved yet, a country is set and the
        // user is not logged in.
        if ((clientIdsRepository.getClientId() == null || clientIdsRepository.getClientId().length() == 0)
                && configRepository.getCountry().getValue() != null &&
                !userRepository.getUser().isLoggedIn()) {
            clientIdsRepository.setClientId(clientId);
        }

        TakeawayLog.log("Process online payment success.Open Success screen.");
        // Carts are cleared before SuccessActivity opens, so the paid order is not left in the
        // cart.
        dataset.clearCarts();

        accengageHelper.updateAccengageProfile();

        Intent intent = SuccessActivity.newIntent(getApplicationContext(), order,
                getIntent().getBooleanExtra("extra_is_reorder", false), restaurantListLocation);
        startActivity(intent);

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        // Unlike the check above, this call has no null guard, so this path expects
        // finishPaymentDialog to have been created in layoutLoaded.
        finishPaymentDialog.dismiss();
    }

    public void cancelRequest() {
        // removes a pending status request, if any
        if (retry != null) {
            handler.removeCallbacks(retry);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a scheduled retry so finishOrder does not run after the activity is destroyed.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void dismissTakeawayDialog() {
        super.dismissTakeawayDialog();
        alertMessage = null;
    }

    @Override
    public void onBackPressed() {
        // While the payment dialog is showing, back only closes it. Otherwise polling is cancelled
        // before the default back handling runs.
        if (finishPaymentDialog != null && finishPaymentDialog.isShowing()) {
            finishPaymentDialog.close();
        } else {
            cancelRequest();
            super.onBackPressed();
        }
    }
}
