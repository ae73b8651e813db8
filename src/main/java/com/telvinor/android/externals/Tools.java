package com.telvinor.android.externals;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.telvinor.android.R;
import com.telvinor.android.common.TextProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small static helpers shared by old and new screens.
 */
public final class Tools {

    /**
     * Currency signs as they appear in formatted prices, with the currency they stand for. Longer
     * signs come first so that "zł" is not read as part of another sign.
     */
    private static final Map<String, String> CURRENCY_SIGNS = new LinkedHashMap<>();

    static {
        CURRENCY_SIGNS.put("CHF", "CHF");
        CURRENCY_SIGNS.put("lei", "RON");
        CURRENCY_SIGNS.put("zł", "PLN");
        CURRENCY_SIGNS.put("лв", "BGN");
        CURRENCY_SIGNS.put("€", "EUR");
        CURRENCY_SIGNS.put("£", "GBP");
        CURRENCY_SIGNS.put("$", "USD");
    }

    private Tools() {
    }

    /**
     * The text encoded for a URL's query (UTF-8, a space as "+").
     */
    public static String urlEncode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * The title of the loading dialog, in the current language.
     */
    public static String getTitle(Activity activity) {
        return TextProvider.get(activity, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_loading_title);
    }

    /**
     * A text of the "takeaway/dialog" screen, named by the string resource of its key.
     */
    public static String getMessage(Activity activity, int messageKey) {
        return TextProvider.get(activity, R.string.takeaway_page, R.string.dialog_section, messageKey);
    }

    /**
     * Density-independent pixels in pixels of the given display, rounded.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * True for null, "" and text of only white space.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A formatted price as a screen reader should say it: the currency sign is replaced by the
     * currency's name in the device language. For example "€ 12,50" becomes "12,50 Euro".
     */
    public static String toAccessibilityPrice(String price) {
        if (price == null) {
            return null;
        }
        for (Map.Entry<String, String> sign : CURRENCY_SIGNS.entrySet()) {
            if (price.contains(sign.getKey())) {
                String amount = price.replace(sign.getKey(), " ").trim().replaceAll("\\s+", " ");
                return amount + " " + Currency.getInstance(sign.getValue()).getDisplayName(Locale.getDefault());
            }
        }
        return price.trim();
    }
}
