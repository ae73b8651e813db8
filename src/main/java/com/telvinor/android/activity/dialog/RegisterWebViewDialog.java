/*
 * Shows the web account-creation page and closes when the page navigates to the app's own URL
 * scheme. The URL is built from the current country and language codes, and the scheme resource is
 * added as a query parameter. Navigation to that scheme is caught in the WebViewClient, which
 * passes any email it carries to the sidebar for a user who is not logged in.
 */
package com.telvinor.android.activity.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;

public class RegisterWebViewDialog extends WebviewDialog {
	
	public static final String TAG = "REGISTER_WEBVIEW_DIALOG";

    public RegisterWebViewDialog(TakeawayActivity activity) {
    	super(activity, activity.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_register));
    }
    
    /**
     * Empty unless both country and language are set. The country code picks a base, unknown codes
     * use the default, and the language code goes straight into the path after the fallback.
     * Example: "5" with "vi" becomes the "5" base plus "en/createaccount/android?scheme=" and the
     * scheme string.
     */
    @Override
    protected String getUrl() {
		String url = "";
		if (dataset.getCurrentCountry() != null && dataset.getCurrentLanguage() != null) {
			String country = dataset.getCurrentCountry().getCountryCode();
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
			} else {
				url += "https://www.shop-intl.example/";
			}
			String language = dataset.getCurrentLanguage().getLanguageCode();
			if (country.equals("239") && !language.equals("en") && !language.equals("vi")) {
				// Vietnam only offers English and Vietnamese, fall back to English
				language = "en";
			} else if (!country.equals("239") && language.equals("vi")) {
				// Vietnamese is only offered for Vietnam, fall back to English
				language = "en";
			}
			url += language;
			
			url += "/createaccount/android?scheme="+activity.getString(R.string.scheme);
		}
		return url;
    }
    
    @Override
    protected WebViewClient getWebViewClient() {
    	return new WebViewClient() {
    		
    		@Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			
    		}
    		
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {	       	
    	        // Only URLs starting with the scheme resource plus "://" are handled. A logged-in
    	        // user just closes the dialog; otherwise the email query parameter goes to the
    	        // sidebar before closing.
    	        if(activity != null && url.startsWith(activity.getString(R.string.scheme)+"://")) {
    	            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
    	            	close();
    	            } else {
    	            	Bundle bundle = new Bundle();
    	            	String email = Uri.parse(url).getQueryParameter("email");
    	            	if (email != null) {
    	            		// getQueryParameter() decodes "+" as a space, so spaces are turned
    	            		// back into "+" to keep a plus sign in the local part of the address.
    	            		email = email.replace(" ", "+");
    	            	}
    	            	bundle.putString("loginName", email);
    	            	bundle.putBoolean("disableErrors", true);
    					
    					activity.getSidebar().setEmail(email);
    					
    					close();
    	            }
    	        } 

	        	// Returned in every case, so the WebView still loads the URL itself after any
	        	// handling above.
	        	return false;
    	    }
    	};
    }
    
    @Override
    public String getTag() {
    	return TAG;
    }
}
