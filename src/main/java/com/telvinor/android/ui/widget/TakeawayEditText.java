package com.telvinor.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvinor.android.common.TextProvider;
import com.telvinor.android.ui.R;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An input field with its label above, an error line below that shows while the field is marked
 * in error, and an optional link beside the label (e.g. "forgot password"). The label, hint and
 * link texts can be named in the layout by TextProvider names.
 */
public class TakeawayEditText extends LinearLayout {

    private final TextView label;
    private final EditText input;
    private final TextView error;
    private final TextView link;
    @Nullable
    private TextWatcher textChangedListener;

    public TakeawayEditText(Context context) {
        this(context, null);
    }

    public TakeawayEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeawayEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.takeaway_edit_text, this);
        label = findViewById(R.id.takeawayEditTextLabel);
        input = findViewById(R.id.takeawayEditTextInput);
        error = findViewById(R.id.takeawayEditTextError);
        link = findViewById(R.id.takeawayEditTextLink);

        android.content.res.TypedArray values = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TakeawayEditText, 0, 0);
        try {
            String labelText = text(values, R.styleable.TakeawayEditText_labelPage, R.styleable.TakeawayEditText_labelSection, R.styleable.TakeawayEditText_labelString);
            if (labelText != null) {
                setLabel(labelText);
            }
            String hintText = text(values, R.styleable.TakeawayEditText_hintPage, R.styleable.TakeawayEditText_hintSection, R.styleable.TakeawayEditText_hintString);
            if (hintText != null) {
                setHint(hintText);
            }
            String linkText = text(values, R.styleable.TakeawayEditText_linkPage, R.styleable.TakeawayEditText_linkSection, R.styleable.TakeawayEditText_linkString);
            if (linkText != null) {
                link.setText(linkText);
            }
            if (values.hasValue(R.styleable.TakeawayEditText_android_inputType)) {
                input.setInputType(values.getInt(R.styleable.TakeawayEditText_android_inputType, input.getInputType()));
            }
        } finally {
            values.recycle();
        }
    }

    /**
     * The TextProvider text named by the three attributes, or null when one of them is missing.
     */
    @Nullable
    private static String text(android.content.res.TypedArray values, int page, int section, int key) {
        String pageName = values.getString(page);
        String sectionName = values.getString(section);
        String keyName = values.getString(key);
        if (pageName == null || sectionName == null || keyName == null) {
            return null;
        }
        return TextProvider.get(pageName, sectionName, keyName);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setText(String text) {
        input.setText(text);
    }

    public String getLabel() {
        return label.getText().toString();
    }

    /**
     * An empty label hides the label line.
     */
    public void setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The label named by its TextProvider names.
     */
    public void setLabel(String page, String section, String key) {
        setLabel(TextProvider.get(page, section, key));
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    @Nullable
    public TextWatcher getTextChangedListener() {
        return textChangedListener;
    }

    /**
     * Replaces the listener set before, so a field reports to one listener only.
     */
    public void setTextChangedListener(@Nullable TextWatcher listener) {
        if (textChangedListener != null) {
            input.removeTextChangedListener(textChangedListener);
        }
        textChangedListener = listener;
        if (listener != null) {
            input.addTextChangedListener(listener);
        }
    }

    /**
     * Shows or hides the error line; the field is drawn in its error state meanwhile.
     */
    public void setErrorEnabled(boolean enabled) {
        error.setVisibility(enabled ? VISIBLE : GONE);
        input.setActivated(enabled);
    }

    public void setErrorText(String text) {
        error.setText(text);
    }

    /**
     * The error text named by its TextProvider names.
     */
    public void setErrorText(String page, String section, String key) {
        setErrorText(TextProvider.get(page, section, key));
    }

    /**
     * The error text named by the string resources of its TextProvider names.
     */
    public void setErrorText(int page, int section, int key) {
        setErrorText(page, section, key, null);
    }

    /**
     * As setErrorText(int, int, int), with each key of replacements replaced by its value.
     */
    public void setErrorText(int page, int section, int key, @Nullable Map<String, String> replacements) {
        String text = TextProvider.get(getContext(), page, section, key);
        if (replacements != null) {
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                text = text.replace(replacement.getKey(), replacement.getValue());
            }
        }
        setErrorText(text);
    }

    /**
     * Shows the link and reports its taps.
     */
    public void setOnLinkClickListener(final Function0<Unit> listener) {
        link.setVisibility(VISIBLE);
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.invoke();
            }
        });
    }

    /**
     * Puts the cursor at the given position of the text.
     */
    public void setSelection(int index) {
        input.setSelection(index);
    }

    /**
     * Focuses the input and shows the keyboard for it.
     */
    public void focus() {
        input.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The listener hears the input gaining and losing focus, with the input as the view.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        input.setOnFocusChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
    }

    /**
     * Focus goes to the input.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return input.requestFocus(direction, previouslyFocusedRect);
    }
}
