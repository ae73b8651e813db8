/*
 * Header for RestaurantListActivity that changes two TakeawayHeader behaviours based on the
 * activity's discount mode. Both overrides cast the activity to RestaurantListActivity, so this
 * header only works inside that activity.
 */
package com.telvinor.android.activity.header;

import android.app.Activity;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;

public class RestaurantListHeader extends TakeawayHeader
{
  @Override
  public void callback(boolean close)
  {
    // In discount mode, only close=true calls reach the parent; with close=false the call is
    // dropped. Outside discount mode, every call is passed on.
    if (((RestaurantListActivity) activity).isInDiscountMode())
    {
      if(close)
      {
        super.callback(close);
      }
    }
    else
    {
      super.callback(close);
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  public void setSmallLogo()
  {
    // Skipped while the activity is finishing or the fragment is detached, since getResources
    // needs an attached fragment.
    if (!activity.isFinishing() && isAdded())
    {
      if (((RestaurantListActivity) activity).isInDiscountMode())
      {
        super.setSmallLogo();
      }
      else
      {
        // Outside discount mode, the logo is fixed and clicking it does nothing.
        smallLogoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        smallLogoImage.setOnClickListener(null);
      }
    }
  }
}
