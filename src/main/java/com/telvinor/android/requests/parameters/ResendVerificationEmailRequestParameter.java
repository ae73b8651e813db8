package com.telvinor.android.requests.parameters;

/**
 * The values of "resendverificationemail": the e-mail address to verify, the country's internal
 * and site codes and the language of the e-mail.
 */
public class ResendVerificationEmailRequestParameter extends RequestParameter {

    private String email;
    private String countryCode;
    private String siteCode;
    private String languageCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
