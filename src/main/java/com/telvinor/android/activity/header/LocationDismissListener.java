/*
 * Runs when the location autocomplete dropdown closes, and passes null to the activity's
 * cancelLocationRequest.
 */
package com.telvinor.android.activity.header;

import android.widget.AutoCompleteTextView;

class LocationDismissListener implements AutoCompleteTextView.OnDismissListener
{
    final TakeawayHeader header;

    LocationDismissListener(TakeawayHeader header)
    {
        this.header = header;
    }

    @Override
    public void onDismiss()
    {
        // Cancel any pending location request
        header.activity.cancelLocationRequest(null);
    }
}
