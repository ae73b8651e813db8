/*
 * Opens the terms page in a web view, with a URL built from the dataset's current country and
 * language the same way as the colofon dialog.
 */
package com.telvinor.android.activity.dialog;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;

public class DisclaimerDialog extends WebviewDialog {

	public static final String TAG = "DISCLAIMER_DIALOG";
	
	private static final String GB_DC = "en/terms-of-use?stripMe";
	private static final String NL_DC = "nl/algemene-voorwaarden?stripMe";
	private static final String DE_DC = "de/agb?stripMe";
	private static final String PL_DC = "regulamin#";
	private static final String FR_DC = "fr/conditions-d-utilisation?stripMe";
	private static final String VI_DC = "vi/dieu-khoan-su-dung?stripMe";

    public DisclaimerDialog(TakeawayActivity activity) {
    	super(activity, activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_disclaimer));
    }
    
    /**
     * Yields "" unless both country and language are set. The internal country code selects the
     * base, "180" short-circuits to a full address, and any unlisted code uses the default base.
     * Example: code "2" with ISO "de" gives the "2" base followed by "de/agb?stripMe". Code "239"
     * with "de" first falls back to "en" and gets "en/terms-of-use?stripMe".
     */
    @Override
    protected String getUrl() {
		String url = "";
		if (dataset.getCurrentCountry() != null && dataset.getCurrentLanguage() != null) {
			String country = dataset.getCurrentCountry().getCountryInternalCode();
			if (country.equals("1")) {
				url += "https://www.shop-nl.example/";
			} else if (country.equals("2")) {
				url += "https://m.shop-de.example/";
			} else if (country.equals("3")) {
				url += "https://www.shop-intl.example/belgium/";
			} else if (country.equals("5")) {
				url += "https://www.shop-at.example/";
			} else if (country.equals("6")) {
				url += "https://www.shop-ch.example/";
			} else if (country.equals("8")) {
				url += "https://www.shop-fr.example/";
			} else if (country.equals("239")) {
				url += "https://www.shop-vn.example/";
			} else if (country.equals("180")) {
				return "https://m.shop-pl.example/regulamin#";
			} else {
				url += "https://www.shop-intl.example/";
			}
			String language = dataset.getCurrentLanguage().getIso();
			if (country.equals("239") && !language.equals("en") && !language.equals("vi")) {
				// Vietnam only offers English and Vietnamese, fall back to English
				language = "en";
			} else if (!country.equals("239") && language.equals("vi")) {
				// Vietnamese is only offered for Vietnam, fall back to English
				language = "en";
			}
			// Only "nl", "de", "fr" and "vi" map to their own paths; every other ISO code, after
			// the fallback above, uses the English terms path.
			if (language.equals("nl")) {
				url += NL_DC;
			} else if (language.equals("de")) {
				url += DE_DC;
			} else if (language.equals("fr")) {
				url += FR_DC;
			} else if (language.equals("vi")) {
				url += VI_DC;
			} else {
				url += GB_DC;
			}
		}
		
		return url;
    }
    
    @Override
    public String getTag() {
    	return TAG;
    }
}
