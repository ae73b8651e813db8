package com.telvinor.android.activity.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;

import com.telvinor.android.Dataset;
import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.common.TextProvider;

/**
 * Base of the app's own dialogs: a frame with an optional title and close button around the view
 * that getContent() builds. The activity that hosts a dialog keeps track of it by its tag and
 * rebuilds it from the state written by onSaveInstanceState.
 */
public abstract class CleanedTakeawayDialog extends AppCompatDialog {

    protected FragmentActivity activity;
    protected Dataset dataset;

    /** Null or empty hides the title bar text. */
    protected String title;
    protected boolean centerTitle;
    /** Fills the screen instead of floating over it. */
    protected boolean fullScreen;
    /** Can be closed by the close button, the back key or a touch outside. */
    protected boolean cancelable;
    /** Dims the screen behind the dialog. */
    protected boolean showInFront;

    protected TextView dialogHeader;
    protected AppCompatImageButton dialogCloseButton;

    public CleanedTakeawayDialog(FragmentActivity activity, String title, boolean centerTitle, boolean cancelable) {
        this(activity, title, centerTitle, false, cancelable, true);
    }

    public CleanedTakeawayDialog(FragmentActivity activity, String title, boolean centerTitle, boolean fullScreen,
            boolean cancelable, boolean showInFront) {
        super(activity, R.style.Theme_Takeaway_Dialog);
        this.activity = activity;
        this.dataset = (Dataset) activity.getApplication();
        this.title = title;
        this.centerTitle = centerTitle;
        this.fullScreen = fullScreen;
        this.cancelable = cancelable;
        this.showInFront = showInFront;
    }

    /**
     * The dialog's own view, placed below the title; null leaves the frame empty.
     */
    protected abstract View getContent();

    /**
     * The name the hosting activity knows the dialog by, e.g. "PASSWORD_DIALOG".
     */
    public abstract String getTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeaway_dialog);

        dialogHeader = findViewById(R.id.dialogHeader);
        dialogCloseButton = findViewById(R.id.dialogCloseButton);

        if (title == null || title.isEmpty()) {
            dialogHeader.setVisibility(View.GONE);
        } else {
            dialogHeader.setText(title);
            dialogHeader.setGravity(centerTitle ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        }

        View content = getContent();
        if (content != null) {
            ((FrameLayout) findViewById(R.id.dialogContent)).addView(content);
        }

        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable && !fullScreen);
        if (cancelable) {
            dialogCloseButton.setOnClickListener(v -> close());
        } else {
            dialogCloseButton.setVisibility(View.GONE);
        }

        Window window = getWindow();
        if (window != null) {
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Floating dialogs take nine tenths of the screen width.
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                window.setLayout((int) (metrics.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (showInFront) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        initFieldAccessibility();
    }

    /**
     * Called after a show() with the state saved before the activity was recreated, or null for a
     * new dialog. The base keeps no state of its own beyond the tag.
     */
    public void restoreDialog(Bundle savedInstanceState) {
    }

    /**
     * Writes the tag under "dialog", by which the hosting activity knows which dialog to rebuild.
     */
    public void onSaveInstanceState(Bundle outInstanceState) {
        outInstanceState.putString("dialog", getTag());
    }

    /**
     * Closes the dialog on the user's request, and the hosting activity stops keeping it, so it is
     * not shown again when the activity resumes. Subclasses add what closing means for them.
     */
    public void close() {
        dismiss();
        LegacyTools.getInstance().dismissTakeawayDialog(activity);
    }

    /**
     * The back key and a touch outside close the dialog like its close button.
     */
    @Override
    public void cancel() {
        close();
    }

    /**
     * Sets what screen readers say for the dialog's controls; subclasses add their fields.
     */
    protected void initFieldAccessibility() {
        dialogCloseButton.setContentDescription(
                TextProvider.get("accessibility", "general", "close_button") + ". "
                        + TextProvider.get("accessibility", "general", "close_hint"));
    }
}
