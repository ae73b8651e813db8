/*
 * Shows the current order's payment page in a WebView dialog with an address bar and a load
 * progress bar, and hands navigations that target the app back to it. getContent inflates the
 * tablet or phone layout, binds the views, then calls resetUrl, which configures the WebView,
 * installs the clients and loads the order's payment URL. The WebViewClient catches app-scheme
 * URLs and intent URLs naming this package, closes the dialog and starts FinishPaymentActivity;
 * other intent URLs are launched externally, with a store-page fallback. The shared dataset's
 * current order is cleared by close() and set again in both intercept branches.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import com.telvinor.android.R;
import com.telvinor.android.activity.FinishPaymentActivity;
import com.telvinor.android.activity.ReservePaymentActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.views.TakeawayTextView;

import java.net.URISyntaxException;

public class OnlinePaymentDialog extends TakeawayDialog {
    public static final String TAG = "ONLINE_PAYMENT_DIALOG";

    private WebView webView = null;
    private HorizontalScrollView addressHolder = null;
    private TakeawayTextView addressBar;
    private TakeawayTextView dividerLine = null;
    private ProgressBar progressBar = null;
    private Order order;
    private String url;

    /**
     * The order is taken from the dataset only when one is current; resetUrl reads its payment
     * URL, so a current order must be set before the content is built.
     */
    public OnlinePaymentDialog(ReservePaymentActivity activity, String title) {
        super(activity, title, true, true);
        if (dataset.getCurrentOrder() != null) {
            order = dataset.getCurrentOrder();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContent() {
        LayoutInflater inflater = (LayoutInflater) activity
            .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Both layouts must supply the five view ids looked up below.
        if (ContextKt.isTablet(activity)) {
            view = inflater.inflate(R.layout.online_payment_dialog_tablet, null);
        } else {
            view = inflater.inflate(R.layout.online_payment_dialog, null);
        }
        webView = (WebView) view.findViewById(R.id.webview);
        addressHolder = (HorizontalScrollView) view.findViewById(R.id.addressHolder);
        addressBar = (TakeawayTextView) view.findViewById(R.id.webviewAddress);
        dividerLine = (TakeawayTextView) view.findViewById(R.id.dividerLine);
        progressBar = (ProgressBar) view.findViewById(R.id.webviewProgress);
        // Must come after the lookups, since resetUrl uses webView, addressBar, addressHolder and
        // dividerLine.
        resetUrl();
        return view;
    }

    @Override
    public void close() {
        if (isShowing()) {
            dismiss();
        }
        dataset.setCurrentOrder(null);
        activity.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void resetUrl() {
        // Each reset reloads from the order's payment URL, replacing any URL recorded by the
        // navigation callbacks.
        url = order.getPaymentUrl().getUrl();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setPadding(0, 0, 0, 0);
        webView.setFocusable(true);
        // Clearing the cache and back history makes a reset start without pages from an earlier
        // load.
        webView.clearCache(true);
        webView.clearHistory();
        // Clients are installed before loadUrl so that the first load's progress and redirects
        // pass through them.
        setWebviewClient();
        webView.loadUrl(url);

        addressBar.setText(url);

        // payment method 18 hides the address bar
        if (order.getPaymentMethod() != null &&
            Integer.parseInt(order.getPaymentMethod()) == 18) {
            addressHolder.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the URL last set by resetUrl, shouldOverrideUrlLoading or onPageFinished.
     */
    public String getUrl() {
        return url;
    }

    private void setWebviewClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView _webView, int progress) {
                // The bar is shown again whenever a new load reports under 100, e.g. 40 shows it
                // at 40, and 100 sets full and then hides it.
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // App-bound URLs are either intent URLs carrying this app's package or URLs
                    // using the app's own scheme string.
                    if ((url.startsWith("intent://") && url.contains("package=" + activity.getPackageName())) ||
                        url.startsWith(activity.getString(R.string.scheme) + "://")) {
                        // Kept in a local so the same activity starts the next screen after
                        // close() has finished it.
                        final TakeawayActivity parentActivity = activity;
                        close();
                        // Must come after close(), which clears the current order, so it stays
                        // current while FinishPaymentActivity checks its payment.
                        dataset.setCurrentOrder(order);
                        // The location extra is read from the host activity's own launch intent,
                        // and the intercepted URL is passed as the intent's data.
                        Intent intent = FinishPaymentActivity.newIntent(parentActivity.getApplicationContext(), order, false,
                            parentActivity.getIntent().getParcelableExtra("restaurantlist_location"));
                        intent.setData(Uri.parse(url));
                        parentActivity.startActivity(intent);
                        parentActivity.overridePendingTransition(R.anim.anim_slide_in_bottom,
                            R.anim.anim_slide_out_top);
                    } else if (url.startsWith("intent://")) {
                        try {

                            // Clearing component and selector and adding CATEGORY_BROWSABLE makes
                            // the parsed intent resolve through its action, data and package only.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            activity.startActivity(intent);

                            // Only the dialog is dismissed here, not the host activity, and the
                            // order is kept current.
                            if (isShowing()) {
                                dismiss();
                            }
                            dataset.setCurrentOrder(order);
                        } catch (ActivityNotFoundException e) {
                            if (!url.contains("package=")) return true;
                            // target app not installed: open its store page
                            String packageName = (url.split("package=")[1]).split(";")[0];
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            activity.startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
                OnlinePaymentDialog.this.url = url;
                addressBar.setText(url);
                // True for URLs handled above, so the WebView loads only the others itself.
                return url.startsWith("intent://") ||
                    url.startsWith(activity.getString(R.string.scheme) + "://");
            }

            // Records the final URL after redirects, which may differ from the one passed to
            // shouldOverrideUrlLoading.
            public void onPageFinished(WebView view, String url) {
                OnlinePaymentDialog.this.url = url;
                addressBar.setText(url);
            }

            // Load errors leave the page, url and address bar as they are.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
