package com.telvinor.android;

import android.app.Activity;

import com.telvinor.android.common.TextProvider;
import com.telvinor.android.ui.widget.TakeawayEditText;

/**
 * Accessibility descriptions for input fields.
 */
public final class AccessibilityTools {

    private AccessibilityTools() {
    }

    /**
     * Sets what a screen reader says for the field: its label, followed by the "mandatory field"
     * text when the field must be filled in. A null field (an optional field the screen does not
     * show) is skipped.
     */
    public static void setEditTextAccessibility(Activity activity, TakeawayEditText field, String label, boolean required) {
        if (field == null) {
            return;
        }
        String description = label;
        if (required) {
            description += ", " + TextProvider.get(activity, R.string.contact_page, R.string.checkout_section,
                    R.string.checkout_mandatory_field);
        }
        field.setContentDescription(description);
    }
}
