/*
 * Handles a click on the layout-mode control using the same branching as the country click. With
 * no current country it does nothing. Country "239" dismisses the keyboard and sets layout mode 2,
 * and every other country focuses the location text field.
 */
package com.telvinor.android.activity.header;

import android.view.View;

class LayoutModeClickListener implements View.OnClickListener
{
    final TakeawayHeader header;

    LayoutModeClickListener(TakeawayHeader header)
    {
        this.header = header;
    }

    @Override
    public void onClick(View v)
    {
        if (header.dataset.getCurrentCountry() != null)
        {
            // "239" is Vietnam, which uses its own layout mode
            if (!header.dataset.isCountry("239"))
            {
                header.focusLocationText();
            }
            else
            {
                header.activity.dismissKeyboard();
                header.setLayoutMode(2, true);
            }
        }
    }
}
