/*
 * Handles touches on the Vietnam city control. On finger release it clears any selected district,
 * then either asks the user to choose a city first or starts loading the delivery area of the
 * selected city. In the second case it records a restaurant-list analytics event. City lookup goes
 * through the header's shared dataset, and all other touch actions pass through.
 */
package com.telvinor.android.activity.header;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telvinor.android.R;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.data.VietnamDeliveryArea;

class VietnamCityTouchListener implements View.OnTouchListener
{
    final TakeawayHeader header;

    VietnamCityTouchListener(TakeawayHeader header)
    {
        this.header = header;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Clean selection, user interacted with drop down
            header.selectedVietnamDistrict = null;
            if (header.selectedVietnamCity == null)
            {
                Toast.makeText(header.activity, header.activity.getString(R.string.takeaway_page, R.string.header_section, R.string.header_select_vietnam_city), Toast.LENGTH_SHORT).show();
                // Returning true consumes the touch, so the view's own handling is skipped until a
                // city is chosen.
                return true;
            }
            else
            {
                if (header.dataset.getVietnamCities() != null)
                {
                    for (VietnamDeliveryArea city : header.dataset.getVietnamCities())
                    {
                        // The city is matched by node id against the dataset's list, so a selected
                        // city missing from that list leads to no request and returns false.
                        if (city.getNodeId().equals(header.selectedVietnamCity.getNodeId()))
                        {
                            header.activity.getVietnamDeliveryArea(city);
                            header.trackingManager.trackRestaurantListPage(AnalyticsConst.INSTANCE.getEVENT_SHOW_RESTAURANT_LIST(), header.activity.getCurrentAddress());
                            return true;
                        }
                    }
                }
            }
        }
        // Other actions, and a release with no matching city, are not consumed and reach the
        // view's default handling.
        return false;
    }
}
