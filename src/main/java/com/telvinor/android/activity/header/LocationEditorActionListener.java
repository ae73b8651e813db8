/*
 * Turns a done, next or enter key press in the header's location field into a search. A query that
 * matches the current country's lenient postcode regex clears the stored address and goes to
 * RestaurantListActivity.parsePostcode. Otherwise the listener picks the first matching suggestion
 * from the header's adapter as currentNominatim, then clicks the restaurants button so that
 * button's handler runs the search. The shared header fields are the only state, and nothing
 * happens while no current country is set.
 */
package com.telvinor.android.activity.header;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.repositories.location.model.Nominatim;
import com.telvinor.android.repositories.location.model.NominatimListDecoration;
import com.telvinor.android.repositories.location.model.PostcodeNominatim;
import com.telvinor.android.repositories.location.model.UserLocationNominatim;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LocationEditorActionListener implements TextView.OnEditorActionListener
{
    final TakeawayHeader header;

    LocationEditorActionListener(TakeawayHeader header)
    {
        this.header = header;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean result = false;
        if (header.dataset.getCurrentCountry() != null)
        {
            // A hardware enter key arrives as IME_NULL with a KeyEvent; the null check covers
            // IME_NULL actions sent without an event.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                // Reset first, so a query with no matching suggestion leaves currentNominatim null
                // when the restaurants button is clicked.
                header.currentNominatim = null;

                String query = header.locationText.getText().toString();

                if (query.length() > 0)
                {
                    // Trimmed and upper-cased before matching, so " 1234 ab " is tested as "1234
                    // AB". matches() requires the whole string to fit the pattern, not just a part
                    // of it.
                    String postcodeQuery = query.trim();
                    postcodeQuery = postcodeQuery.toUpperCase(Locale.ENGLISH);

                    Pattern pattern = Pattern.compile(header.dataset.getCurrentCountry().getLenientPostcodeRegex().getPattern());
                    Matcher matcher = pattern.matcher(postcodeQuery);
                    if (matcher.matches())
                    {
                        //clear previously selected address
                        header.dataset.setCurrentFormattedAddress(null);
                        header.dataset.setCurrentStreet(null);
                        header.dataset.setCurrentCity(null);
                        header.dataset.setSelectedLatitude(0d);
                        header.dataset.setSelectedLongitude(0d);
                        header.dataset.setCurrentHouseNumber(null);
                        // Only RestaurantListActivity parses the postcode; other hosts just get
                        // the cleared address fields, and in both cases the suggestion search
                        // below is skipped.
                        if (header.activity instanceof RestaurantListActivity) ((RestaurantListActivity) header.activity).parsePostcode(postcodeQuery, false);
                        return false;
                    }
                }

                // If the query is empty, the postcode step is skipped and "" is contained in every
                // string, so the first eligible suggestion is picked.
                for (int i = 0; i < header.nominatimAdapter.getCount(); i++)
                {
                    Nominatim nominatim = header.nominatimAdapter.getItem(i);
                    // Null items from the adapter are skipped.
                    if (nominatim != null)
                    {
                        String formattedAddress = (nominatim.getFormattedAddress() != null ? nominatim.getFormattedAddress() : "");
                        formattedAddress = formattedAddress.toLowerCase(Locale.ENGLISH);

                        // Only PostcodeNominatim has a postcode; other types compare against ""
                        // and so match on the formatted address alone.
                        String postcode = (nominatim instanceof PostcodeNominatim ? ((PostcodeNominatim) nominatim).getPostcode() : "");
                        postcode = postcode.toLowerCase(Locale.ENGLISH);

                        query = query.toLowerCase(Locale.ENGLISH);

                        // User-location and list-decoration entries are never chosen. The
                        // comparison is a case-insensitive substring test: "berlin" matches an
                        // address "Alexanderplatz, Berlin".
                        if (!(nominatim instanceof UserLocationNominatim) && !(nominatim instanceof NominatimListDecoration) && (formattedAddress.contains(query) || postcode.contains(query)))
                        {
                            header.currentNominatim = nominatim;
                            break;
                        }
                    }
                }

                // Click the 'restaurants' button
                header.showRestaurantsButton.performClick();
            }
        }
        // Always false, so the listener never reports the action as consumed and the default IME
        // handling still runs.
        return result;
    }
}
