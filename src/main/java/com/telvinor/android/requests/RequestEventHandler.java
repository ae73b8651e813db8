package com.telvinor.android.requests;

import android.app.Activity;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.requests.parser.RequestParser;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Class for services that needs callbacks to either notify that the request has finished successfully or that an error has occurred.
 * Note that this handler will be called by a RequestHelper and executed in a background thread so any access to UI components and/or the main activity should be done by calling activity.runOnUiThread(YourRunnable);
 */
public abstract class RequestEventHandler {
    /**
     * May be null. Then every method below does nothing, including handleParser, so neither
     * onResult nor onError is ever called.
     */
    private Activity activity;

    public RequestEventHandler(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void onResult(RequestResult result);
    public abstract void onError(RequestError error);

    public void showProgressDialog() {
        if(activity != null) {
            // Have to run this in the UI thread, this method will probably be called from a different thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LegacyTools.getInstance().showProgressDialog(activity, Tools.getTitle(activity), Tools.getMessage(activity, R.string.dialog_loading_message), null);
                }
            });
        }
    }

    public void dismissProgressDialog() {
        if(activity != null) {
            // Have to run this in the UI thread, this method will probably be called from a different thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LegacyTools.getInstance().dismissProgressDialog(activity);
                }
            });
        }
    }

    /**
     * Exactly one callback runs, on the UI thread. A non-null parser error wins over any result,
     * so a parser with an error set never reaches onResult.
     */
    public void handleParser(final RequestParser parser) {
        if(activity != null) {
            // Have to run this in the UI thread, this method will probably be called from a different thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The parser is read on the UI thread after the worker has finished filling
                    // it.
                    if(parser.getError() != null) {
                        onError(parser.getError());
                    } else {
                        onResult(parser.getResult());
                    }
                }
            });
        }
    }
}
