/*
 * Reacts to a choice in the Vietnam district spinner. Once districts are loaded, it checks the
 * spinner entry against the dataset's district at the same position, stores it as
 * selectedVietnamDistrict and starts a district search if a city is already chosen. In every case
 * it refreshes the spinner's accessibility description with the shown district name.
 */
package com.telvinor.android.activity.header;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.telvinor.android.R;

class VietnamDistrictItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    final TakeawayHeader header;

    VietnamDistrictItemSelectedListener(TakeawayHeader header)
    {
        this.header = header;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        if (header.isVietnamDistrictLoaded)
        {
            // The name check at the same index keeps the adapter and the dataset in step. If they
            // differ, or the index is past the dataset's list, nothing is stored or searched.
            if (header.vietnamDistrictAdapter.getCount() > 0 && header.dataset.getVietnamDistricts() != null && header.dataset.getVietnamDistricts().size() > pos && header.vietnamDistrictAdapter.getItem(pos).equals(header.dataset.getVietnamDistricts().get(pos).getNodeName()))
            {
                // We need to check if this is really a new selection
                header.selectedVietnamDistrict = header.dataset.getVietnamDistricts().get(pos);

                if (header.selectedVietnamCity != null)
                {
                    // The search is called with false and an empty string as its last two
                    // arguments.
                    header.activity.searchForVietnamDistrict(header.selectedVietnamCity, header.selectedVietnamDistrict, false, "");
                }
            }
        }
        // A Pair item shows its second value, which must be a String or the cast throws; other
        // items use toString, and no selection gives "".
        String selectedDistrictName = header.vietnamDistrictSpinner.getSelectedItem() == null ? "" :
                (header.vietnamDistrictSpinner.getSelectedItem() instanceof Pair<?,?> ? (String) ((Pair<?,?>)header.vietnamDistrictSpinner.getSelectedItem()).second : header.vietnamDistrictSpinner.getSelectedItem().toString());
        header.vietnamDistrictSpinner.setContentDescription(header.activity.getString(R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_district_button) + ", " + selectedDistrictName +
                ". " + header.activity.getString(R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_district_hint));
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
