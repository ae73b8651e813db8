/*
 * Holds page URLs in a SparseArray keyed by integer type, with named getters for colophon,
 * disclaimer and privacy policy. addUrl stores a URL per type, and hasValidUrls reports whether
 * the needed entries are present and non-empty.
 */
package com.telvinor.android.deprecateddata;

import android.util.SparseArray;

public class CountryURLs {

    public static final int TYPE_COLOPHON = 1;
    public static final int TYPE_DISCLAIMER = 2;
    public static final int TYPE_PRIVACY_POLICY = 3;

    private final SparseArray<String> countryURLs = new SparseArray<>();

    public String getColophonURL() {
        return countryURLs.get(TYPE_COLOPHON);
    }

    public String getDisclaimerURL() {
        return countryURLs.get(TYPE_DISCLAIMER);
    }

    public String getPrivacyPolicyURL() {
        return countryURLs.get(TYPE_PRIVACY_POLICY);
    }

    /**
     * Colophon and disclaimer are always required, others only when listed; e.g. with no privacy
     * URL stored, hasValidUrls() is true but hasValidUrls(TYPE_PRIVACY_POLICY) is false.
     */
    public boolean hasValidUrls(int... extraOptionalIds) {
        if (getColophonURL() == null || getColophonURL().isEmpty()) return false;
        if (getDisclaimerURL() == null || getDisclaimerURL().isEmpty()) return false;
        if (extraOptionalIds != null) {
            for (int i = 0; i < extraOptionalIds.length; i++) {
                if (countryURLs.get(extraOptionalIds[i]) == null || countryURLs.get(extraOptionalIds[i]).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adding the same type again replaces the earlier URL.
     */
    public void addUrl(int type, String url) {
        countryURLs.put(type, url);
    }
}
