/*
 * A cancelable dialog with a centered title that shows the given message above an OK button. The
 * OK button, the close button, the back key and a touch outside all end in close(), so the hosting
 * activity also stops keeping the dialog.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvinor.android.R;
import com.telvinor.android.common.TextProvider;

/**
 * Shows a notice the server sent with an answer. While it is open no other dialog replaces it.
 */
public class EmergencyDialog extends CleanedTakeawayDialog {

    public static final String TAG = "EMERGENCY_DIALOG";

    private final String message;

    public EmergencyDialog(FragmentActivity activity, String title, String message) {
        // Centered title and cancelable, so the base class shows its close button and lets the
        // back key and an outside touch close the dialog.
        super(activity, title, true, true);
        this.message = message;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContent() {
        // Inflated without a parent, because onCreate adds the returned view to the dialog's
        // frame.
        View content = LayoutInflater.from(activity).inflate(R.layout.emergency_dialog, null);
        ((TextView) content.findViewById(R.id.emergencyMessage)).setText(message);
        Button okButton = content.findViewById(R.id.emergencyOkButton);
        okButton.setText(TextProvider.get("takeaway", "dialog", "ok"));
        okButton.setOnClickListener(v -> close());
        return content;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
