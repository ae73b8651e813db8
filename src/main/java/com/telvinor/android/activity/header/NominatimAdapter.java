/*
 * Supplies rows for a location autocomplete dropdown from a shared list, fullList, which is also
 * handed to ArrayAdapter. When the country's autocomplete helper setting asks for it, one footer
 * row with the provider logo is appended after the items. Item rows show plain results,
 * geolocation rows with a spinner or location icon, and bold "message" rows. The filter ignores
 * the typed text and republishes a copy of the current list. Writes to fullList lock on the list
 * because filtering runs on a background thread.
 */
package com.telvinor.android.activity.header;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.Country;
import com.telvinor.android.data.NominatimResult;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;

public class NominatimAdapter extends ArrayAdapter<NominatimResult>
{
  private final static int TYPE_ITEM = 0;
  private final static int TYPE_FOOTER = 1;
  
  private ArrayFilter filter;
  private TakeawayActivity activity;
  private ArrayList<NominatimResult> fullList;

  public NominatimAdapter(TakeawayActivity activity, ArrayList<NominatimResult> fullList)
  {
    super(activity, R.layout.takeaway_nominatim_item, fullList);
    this.activity = activity;
    this.fullList = fullList;
  }

  /**
   * Returns false unless the country, its autocomplete helper and that helper's setting are all
   * non-null; then the setting's getShowPoweredBy value decides.
   */
  private boolean showGoogleLogo()
  {
    final Country currentCountry = activity.getDataset().getCurrentCountry();
    boolean result = false;

    // Show logo only if the API is active
    if (currentCountry != null && currentCountry.getAutoCompleteHelper(activity) != null
        && currentCountry.getAutoCompleteHelper(activity).getSetting() != null)
    {
      result = currentCountry.getAutoCompleteHelper(activity).getSetting().getShowPoweredBy();
    }

    return result;
  }
  
  @Override
  public int getCount()
  {
    // Three results with the logo shown give a count of 4, and position 3 is the footer.
    return fullList.size() + (showGoogleLogo() ? 1 : 0);
  }
  
  @Override
  public int getViewTypeCount()
  {
    // One view type is enough without the logo, because getItemViewType returns TYPE_FOOTER only
    // for positions at or past the list size.
    return (showGoogleLogo() ? 2 : 1);
  }
  
  @Override
  public int getItemViewType(int position)
  {
    return (position < fullList.size() ? TYPE_ITEM : TYPE_FOOTER);
  }
  
  @Override
  public NominatimResult getItem(int position)
  {
    // Returns null for the footer position, which getView and isEnabled rely on to tell the footer
    // apart.
    return (position >= fullList.size() ? null : fullList.get(position));
  }
  
  @Override
  public void clear()
  {
    // These overrides change fullList directly and send no change notification; publishResults or
    // the caller must trigger the refresh.
    synchronized (fullList)
    {
      fullList.clear();
    }
  }
  
  @Override
  public void add(NominatimResult nominatimResult)
  {
    synchronized (fullList)
    {
      fullList.add(nominatimResult);
    }
  }
  
  /**
   * The position must lie within 0 to the list size, or ArrayList throws.
   */
  public void add(int position, NominatimResult nominatimResult)
  {
    synchronized (fullList)
    {
      fullList.add(position, nominatimResult);
    }
  }
  
  /**
   * The position must hold an existing entry, or ArrayList.set throws.
   */
  public void replace(int position, NominatimResult nominatimResult)
  {
    synchronized (fullList)
    {
      fullList.set(position, nominatimResult);
    }
  }
  
  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }
  
  @Override
  public boolean isEnabled(int position)
  {
    boolean result = false;
    
    // We must check we are still inside the list
    if (position < getCount())
    {
      NominatimResult nominatimResult = getItem(position);
      // A geolocation row is enabled only after a fix: latitude 0 and longitude 0 means the
      // location is still being looked up, so the row stays disabled.
      if (nominatimResult != null && nominatimResult.isGeoLocation())
      {
        result = nominatimResult.getLatitude() != 0 || nominatimResult.getLongitude() != 0;
      }
      else if (nominatimResult == null || !nominatimResult.getType().equals("message"))
      {
        result = true;
      }
    }
    return result;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    NominatimHolder holder = null;
    View result = convertView;
    int type = getItemViewType(position);
    
    if (result == null)
    {
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      switch (type)
      {
        case TYPE_ITEM:
          if (activity.isTablet())
          {
            result = inflater.inflate(R.layout.takeaway_nominatim_item_tablet, null);
          }
          else
          {
            result = inflater.inflate(R.layout.takeaway_nominatim_item, null);
          }

          // Only item rows get a holder in their tag. Footer rows have none, so holder stays null
          // for them and is used only when the type is not TYPE_FOOTER.
          result.setWillNotCacheDrawing(true);

          holder = new NominatimHolder();
          holder.nominatimLayout = (LinearLayout) result.findViewById(R.id.nominatimItem);
          holder.nominatimText = (TakeawayTextView) result.findViewById(R.id.nominatim_text);
          holder.locationProgress = (ProgressBar) result.findViewById(R.id.locationProgressBar);
          holder.locationImage = (ImageView) result.findViewById(R.id.locationImage);
          result.setTag(holder);
          break;
        case TYPE_FOOTER:
          result = inflater.inflate(R.layout.takeaway_nominatim_google_item, null);
          break;
      }
    }
    else
    {
      // The result can't be null here
      holder = (NominatimHolder) result.getTag();
    }
    
    if (type != TYPE_FOOTER)
    {
      NominatimResult nominatimResult = getItem(position);
      if (nominatimResult != null)
      {
        if (nominatimResult.isGeoLocation())
        {
          holder.nominatimText.setTypeface(null, Typeface.NORMAL);
          // Both coordinates at zero give the searching text with the progress bar shown, matching
          // the disabled state in isEnabled.
          if (nominatimResult.getLatitude() == 0 && nominatimResult.getLongitude() == 0)
          {
            // Still trying to get GPS status
            holder.nominatimText.setText(activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_search_message));
            holder.locationProgress.setVisibility(View.VISIBLE);
            holder.locationImage.setVisibility(View.GONE);
          }
          else
          {
            holder.nominatimText.setText(nominatimResult.getFormattedAddress());
            holder.locationProgress.setVisibility(View.GONE);
            holder.locationImage.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (nominatimResult.getType().equals("message"))
          {
            holder.nominatimText.setTypeface(null, Typeface.BOLD);
            holder.nominatimText.setText(activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_google_no_results));
          }
          else
          {
            holder.nominatimText.setTypeface(null, Typeface.NORMAL);
            holder.nominatimText.setText(nominatimResult.getFormattedAddress());
          }
          holder.locationProgress.setVisibility(View.GONE);
          holder.locationImage.setVisibility(View.GONE);
        }
        // The description joins the row text, a GPS label for geolocation rows, and a fixed hint.
        // A plain address gives "text, . hint".
        result.setContentDescription(holder.nominatimText.getText().toString() + ", " + (nominatimResult.isGeoLocation() ? activity.getString(R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_gps_location) : "") +
                ". " + activity.getString(R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_cell_hint));
      }
    }
    
    return result;
  }

  @Override
  public Filter getFilter()
  {
    if (filter == null)
    {
      // Created lazily once and reused for every later filter request.
      filter = new ArrayFilter();
    }
    return filter;
  }
  
  private class ArrayFilter extends Filter
  {
    // Run on a background thread
    @Override
    protected FilterResults performFiltering(CharSequence prefix)
    {
      // The prefix is not used: each run returns a copy of the full list, so the dropdown shows
      // every current entry.
      FilterResults filterResults = new FilterResults();

      ArrayList<NominatimResult> values;
      
      synchronized (fullList)
      {
        // The copy is taken under the lock so a concurrent add or clear on the UI thread cannot
        // change the list mid-copy.
        values = new ArrayList<NominatimResult>(fullList);
      }
      values = new ArrayList<NominatimResult>(values);

      filterResults.values = values;
      filterResults.count = values.size();
      
      return filterResults;
    }

    // Runs on the UI thread
    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults filterResults)
    {
      synchronized (fullList)
      {
        // clear() locks fullList again, which is fine because Java monitors are reentrant. The
        // list is emptied and refilled with the filter's copy.
        clear();

        if (filterResults.values != null)
        {
          fullList.addAll((ArrayList<NominatimResult>) filterResults.values);
        }
      }
      // call notifyDataSetChanged if the filter results has any Object
      if (filterResults.count > 0)
      {
        notifyDataSetChanged();
      }
      // call notifyDataSetInvalidated otherwise
      else
      {
        notifyDataSetInvalidated();
      }
    }
  }

  /**
   * Caches the item row's child views so recycled rows skip findViewById.
   */
  static class NominatimHolder
  {
    LinearLayout nominatimLayout;
    TakeawayTextView nominatimText;
    ProgressBar locationProgress;
    ImageView locationImage;
  }
}
