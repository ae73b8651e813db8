package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.common.TextProvider;

/**
 * Shows that a request is running: a spinner with a text, and a cancel button when a cancel
 * listener is given. Only a dialog with that listener can be closed by the user.
 */
public class TakeawayProgressDialog extends TakeawayDialog {

    public static final String TAG = "PROGRESS_DIALOG";

    private final String text;
    private final View.OnClickListener cancelListener;

    public TakeawayProgressDialog(TakeawayActivity activity, String title, String text, View.OnClickListener cancelListener) {
        super(activity, title, true, cancelListener != null);
        this.text = text;
        this.cancelListener = cancelListener;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContent() {
        View content = LayoutInflater.from(activity).inflate(R.layout.progress_dialog, null);
        ((TextView) content.findViewById(R.id.progressText)).setText(text);
        Button cancelButton = content.findViewById(R.id.progressCancelButton);
        if (cancelListener != null) {
            cancelButton.setText(TextProvider.get("takeaway", "dialog", "cancel"));
            cancelButton.setOnClickListener(v -> {
                close();
                cancelListener.onClick(v);
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        return content;
    }

    /**
     * The request behind the dialog goes on while the screen is paused, so the dialog comes back
     * when the screen resumes.
     */
    public boolean showOnResume() {
        return true;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
