/*
 * Opens the colofon page in a web view, building its URL from the dataset's current country and
 * language.
 */
package com.telvinor.android.activity.dialog;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;

public class ColofonDialog extends WebviewDialog {
	
	public static final String TAG = "COLOFON_DIALOG";
	
	private static final String GB_CF = "en/colofon?stripMe";
	private static final String NL_CF = "nl/colofon?stripMe";
	private static final String DE_CF = "de/impressum?stripMe";
	private static final String PL_CF = "polityka-prywatnosci";
	private static final String FR_CF = "fr/colofon?stripMe";
	private static final String VI_CF = "vi/colofon?stripMe";
	public static final String COLOFON = "colofon";

	public ColofonDialog(TakeawayActivity activity) {
		super(activity, activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_colofon));
	}

	/**
	 * Returns an empty string when country or language is missing. Otherwise the country internal
	 * code picks a base URL, and unlisted codes fall to a default base. Code "180" returns a
	 * complete address at once and skips the language. The ISO language then picks the path: "nl",
	 * "de", "fr" and "vi" have their own, and any other, such as "pl", gets the English one.
	 * Example: code "3" with "vi" has "vi" replaced by "en", so the URL is the "3" base plus
	 * "en/colofon?stripMe".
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
				return "https://m.shop-pl.example/polityka-prywatnosci";
			} else {
				url += "https://www.shop-intl.example/";
			}
			// Language is read only after the country branch, so the "180" early return never
			// reads getIso().
			String language = dataset.getCurrentLanguage().getIso();
			if (country.equals("239") && !language.equals("en") && !language.equals("vi")) {
				// Vietnam only offers English and Vietnamese, fall back to English
				language = "en";
			} else if (!country.equals("239") && language.equals("vi")) {
				// Vietnamese is only offered for Vietnam, fall back to English
				language = "en";
			}
			if (language.equals("nl")) {
				url += NL_CF;
			} else if (language.equals("de")) {
				url += DE_CF;
			} else if (language.equals("fr")) {
				url += FR_CF;
			} else if (language.equals("vi")) {
				url += VI_CF;
			} else {
				url += GB_CF;
			}
		}
		
		return url;
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
}
