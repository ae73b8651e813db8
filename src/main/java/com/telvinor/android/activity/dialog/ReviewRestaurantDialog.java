package com.telvinor.android.activity.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;

public class ReviewRestaurantDialog extends TakeawayDialog {
    public static final String TAG = "REVIEW_RESTAURANT_DIALOG";

    private WebView webView;
    private String url;

    /**
     * The title is always "Rate restaurant", whatever the caller passes.
     */
    public ReviewRestaurantDialog(TakeawayActivity activity, String url) {
        super(activity, "Rate restaurant", true, false);
        this.url = url;
    }

    @Override
    protected View getContent() {
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.rate_restaurant_dialog, null);

        // Pans the window so the focused form field stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        webView = (WebView) dialogLayout.findViewById(R.id.webview);

        String urlToUse = "http://mobile.dev.example/vote.php?key=YOUR_VOTE_KEY&appmode&social&s=thuisbezorgd";

        // A null or empty url falls back to the default address above.
        if (url != null && !url.isEmpty()) {
            urlToUse = url;
        }

        webView.loadUrl(urlToUse);

        //without this line, the webview won't always correctly focus on forms and won't take input from the user
        webView.requestFocus(View.FOCUS_DOWN);

        //without this line, Javascript will be disabled which might interfere with the review form
        webView.getSettings().setJavaScriptEnabled(true);

        return dialogLayout;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
