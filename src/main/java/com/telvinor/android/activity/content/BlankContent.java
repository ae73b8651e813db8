package com.telvinor.android.activity.content;

import android.view.View;

/**
 * The content of a screen that shows nothing of its own but its dialogs, e.g. the payment screens.
 */
public class BlankContent extends TakeawayContent {

    @Override
    public View getContentLayout() {
        return null;
    }
}
