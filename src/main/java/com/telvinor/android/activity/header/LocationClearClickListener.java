/*
 * Clears the header's location text to an empty string and hides the clear button itself, so it
 * reappears only when shown elsewhere.
 */
package com.telvinor.android.activity.header;

import android.view.View;

class LocationClearClickListener implements View.OnClickListener
{
    final TakeawayHeader header;

    LocationClearClickListener(TakeawayHeader header)
    {
        this.header = header;
    }

    @Override
    public void onClick(View v)
    {
        header.setLocationText("");
        header.locationTextClear.setVisibility(View.GONE);
    }
}
