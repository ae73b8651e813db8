/*
 * Holds one country's configuration: numeric country code, locale, supported languages, localized
 * text tables, site and image URLs, contact and message strings, pickup availability and the
 * address autocomplete setup. Fields are filled through setters and getters return the stored
 * objects themselves, so a table or list read back is the same instance held here.
 * getAutoCompleteHelper is the only method with logic. It reads preferredAutoComplete and
 * autocompleteSettings, which must both be set for a configured helper, and builds a Google Places
 * or Nominatim helper, falling back to an unconfigured Google helper.
 */
package com.telvinor.android.data;

import com.telvinor.android.AutoCompleteHelper;
import com.telvinor.android.GooglePlaceHelper;
import com.telvinor.android.NominatimHelper;
import com.telvinor.android.activity.TakeawayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class Country {
    /**
     * Country codes are numeric strings and must be compared with equals. COUNTRY_LOCAL_VN is a
     * two-letter value kept apart from the numeric codes.
     */
    public static final String COUNTRY_LOCAL_VN = "VN";
    public static final String COUNTRYCODE_VN = "239";

    public static final String COUNTRYCODE_UK = "4";
    public static final String COUNTRYCODE_DE = "2";
    public static final String COUNTRYCODE_NL = "1";
    public static final String COUNTRYCODE_BE = "3";
    public static final String COUNTRYCODE_AT = "5";
    public static final String COUNTRYCODE_CH = "6";
    public static final String COUNTRYCODE_FR = "8";
    public static final String COUNTRYCODE_PL = "180";
    private String countrycode = null;
    private String local = null;
    private ArrayList<String> supportedLanguages = null;
    private Hashtable<String, String> country_description = null;
    private Hashtable<String, String> country_movies = null;
    private String url_name = null;
    private String site_url = null;
    private String preg_match1 = null;
    private String preg_match2 = null;
    private String preg_match3 = null;
    private String sitecode = null;
    private String email = null;
    private String twitterAccount = null;
    private String message1 = null;
    private String message2 = null;
    private String icon_url = null;
    private String logo_url = null;
    private String preferredAutoComplete = null;
    /**
     * Maps a setting name to its AutoCompleteSetting. preferredAutoComplete picks which entry
     * getAutoCompleteHelper uses, and a name with no entry counts as no configuration.
     */
    private HashMap<String,AutoCompleteSetting> autocompleteSettings = null;
    /**
     * Defaults to true, so pickup reads as enabled until setPickupEnabled(false) is called.
     */
    private boolean pickupEnabled = true;
    /**
     * Has no initializer, so getEnabledRecurringPayments returns null until a list is set.
     */
    private List<String> enabledRecurringPayments;

    public void setCountryLocal(String local) {
        this.local = local;
    }

    public String getCountryLocal() {
        return local;
    }

    public void setCountryCode(String code) {
        countrycode = code;
    }

    public String getCountryCode() {
        return countrycode;
    }

    public void setNames(Hashtable<String, String> country_description) {
        this.country_description = country_description;
    }

    public Hashtable<String, String> getNames() {
        return country_description;
    }
    
    public void setUrlName(String url_name) {
        this.url_name = url_name;
    }

    public String getUrlName() {
        return url_name;
    }
    
    public void setSiteUrl(String site_url) {
        this.site_url = site_url;
    }

    public String getSiteUrl() {
        return site_url;
    }

    public void setSiteCode(String sitecode) {
        this.sitecode = sitecode;
    }

    public String getSiteCode() {
        return sitecode;
    }
    
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    
    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }
    
    public void setPregMatch1(String preg_match1) {
        this.preg_match1 = preg_match1;
    }

    public String getPregMatch1() {
        return preg_match1;
    }
    
    public void setPregMatch2(String preg_match2) {
        this.preg_match2 = preg_match2;
    }

    public String getPregMatch2() {
        return preg_match2;
    }

    public void setPregMatch3(String preg_match3) {
        this.preg_match3 = preg_match3;
    }

    public String getPregMatch3() {
        return preg_match3;
    }
    
    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getMessage1() {
        return message1;
    }
    
    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public String getMessage2() {
        return message2;
    }
    
    public void setIconUrl(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIconUrl() {
        return icon_url;
    }
    
    public void setLogoUrl(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getLogoUrl() {
        return logo_url;
    }
    
    public void setMovies(Hashtable<String, String> country_movies) {
        this.country_movies = country_movies;
    }

    public Hashtable<String, String> getMovies() {
        return country_movies;
    }

    public void setSupportedLanguages(ArrayList<String> supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public ArrayList<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public String getPreferredAutoComplete() {
        return preferredAutoComplete;
    }

    public void setPreferredAutoComplete(String preferredAutoComplete) {
        this.preferredAutoComplete = preferredAutoComplete;
    }

    public HashMap<String,AutoCompleteSetting> getAutocompleteSettings() {
        return autocompleteSettings;
    }

    public void setAutocompleteSettings(HashMap<String,AutoCompleteSetting> autocompleteSettings) {
        this.autocompleteSettings = autocompleteSettings;
    }
    
    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public void setPickupEnabled(boolean pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }

    public List<String> getEnabledRecurringPayments() {
        return enabledRecurringPayments;
    }

    public void setEnabledRecurringPayments(List<String> enabledRecurringPayments) {
        this.enabledRecurringPayments = enabledRecurringPayments;
    }

    /**
     * Builds a new helper on every call. With preferredAutoComplete "a" and settings {"a": type
     * "nominatim"} it returns a NominatimHelper carrying that setting, while a name missing from
     * the map gives a GooglePlaceHelper with no setting.
     */
    public AutoCompleteHelper getAutoCompleteHelper(TakeawayActivity mContext){
        AutoCompleteHelper autoCompleteHelper = null;
        // The checks run left to right and stop at the first failure, so the map is only queried
        // once it is known to be non-null and non-empty and the preferred name is non-null. Any
        // failed check leads to the plain Google fallback below.
        if (getAutocompleteSettings()!=null && getAutocompleteSettings().size()>0 && getPreferredAutoComplete()!=null && getAutocompleteSettings().get(getPreferredAutoComplete())!=null){
            AutoCompleteSetting setting = getAutocompleteSettings().get(getPreferredAutoComplete());
            // Type names are matched exactly and case-sensitively. The setting's type must be
            // non-null here, since equals is called on it.
            if (setting.getType().equals("google")){
                autoCompleteHelper = new GooglePlaceHelper(mContext);
            } else if (setting.getType().equals("nominatim")){
                autoCompleteHelper = new NominatimHelper(mContext);
            } else {
                // unknown type: Google helper without the setting applied
                return new GooglePlaceHelper(mContext);
            }
            // Reached only for the google and nominatim types, because the unknown-type branch
            // returns early. The setting is applied after construction, so the helper exists
            // without it until this call.
            autoCompleteHelper.setSetting(setting);
        } else {
            // Fallback when there is no usable setting (map null or empty, or preferred name null
            // or absent from the map): a GooglePlaceHelper with no setting, the same result as an
            // unknown type.
            autoCompleteHelper = new GooglePlaceHelper(mContext);
        }
        return autoCompleteHelper;
    }
}
