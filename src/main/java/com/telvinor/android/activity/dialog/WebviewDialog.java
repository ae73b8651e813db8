/*
 * Base class for dialogs that show one web page in a WebView with a loading bar. getContent
 * inflates a phone or tablet layout, wires the WebView to its two clients and applies the
 * settings. restoreDialog then either restores a saved WebView state or loads the subclass's
 * getUrl through ServerSetting. onSaveInstanceState writes that state into the bundle
 * restoreDialog later reads. Subclasses supply only getUrl and getTag, and the tag also selects
 * special link handling for the colofon dialog.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.repositories.service.ServerSetting;

public abstract class WebviewDialog extends TakeawayDialog
{
  /**
   * Base addresses that subclasses join with a relative path in getUrl; TermsDialog, for one,
   * returns PL plus its path.
   */
  protected static final String PL = "https://m.food-pl.example/";
  protected static final String AT = "https://www.food-at.example/";
  protected static final String DE = "https://m.food-de.example/";
  protected static final String BE = "https://www.food-eu.example/belgium/";
  protected static final String NL = "https://www.food-nl.example/";
  protected static final String GB = "https://www.food-eu.example/";
  protected static final String CH = "https://www.food-ch.example/";
  protected static final String FR = "https://www.food-fr.example/";
  protected static final String VN = "https://www.food-vn.example/";

  /**
   * Set only in getContent; restoreDialog and onSaveInstanceState dereference it without a check,
   * so getContent must have run before either of them.
   */
  protected WebView webView;
  protected ProgressBar progressBar;

  /**
   * Passes both flags as true to the four-argument TakeawayDialog constructor, while the other
   * constructor forwards its own flags to the five-argument form.
   */
  public WebviewDialog(TakeawayActivity activity, String title)
  {
    super(activity, title, true, true);
  }

  public WebviewDialog(TakeawayActivity activity, String title, boolean fullscreen, boolean showInFront)
  {
    super(activity, title, true, fullscreen, showInFront);
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected View getContent()
  {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View result;
    // Tablets get their own layout; both layouts must contain the webview and loading ids, or the
    // casts below yield null views.
    if (ContextKt.isTablet(activity))
    {
      result = inflater.inflate(R.layout.webview_dialog_tablet, null);
    }
    else
    {
      result = inflater.inflate(R.layout.webview_dialog, null);
    }

    webView = (WebView) result.findViewById(R.id.webview);
    progressBar = (ProgressBar) result.findViewById(R.id.loading);
    // Both clients are attached here, before any page is loaded in restoreDialog, so progress and
    // link handling apply from the first load.
    webView.setWebViewClient(getWebViewClient());
    webView.setWebChromeClient(getWebChromeClient());

    // Remove white border from the overlay
    webView.setPadding(0,0,0,0);

    webView.setFocusable(true);

    WebSettings webSettings = webView.getSettings();
    setWebSettings(webSettings);

    // When the activity reports accessibility as enabled, the root, WebView and progress bar are
    // all hidden from accessibility services.
    if (activity.isAccessibilityEnabled())
    {
      ViewCompat.setImportantForAccessibility(result, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
      ViewCompat.setImportantForAccessibility(webView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
      ViewCompat.setImportantForAccessibility(progressBar, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    return result;
  }

  protected WebViewClient getWebViewClient()
  {
    final WebviewDialog webViewDialog = this;
    return new WebViewClient()
    {
      @Override
      public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
      {
        // Errors are shown only as a short toast carrying the WebView's description text; the
        // dialog stays open.
        Toast.makeText(webViewDialog.activity, description, Toast.LENGTH_SHORT).show();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
          boolean result = false;

          // Only the dialog tagged COLOFON_DIALOG intercepts links; every other dialog returns
          // false, so WebView loads all navigation itself.
          if (webViewDialog.getTag().equals("COLOFON_DIALOG"))
          {
              final String COLOFON_KEYWORD = "colofon";
              // Links leaving the colofon page are opened in the browser
              if (!url.contains(COLOFON_KEYWORD))
              {
                  // Returning true stops WebView from loading the link. For example, a URL without
                  // "colofon" closes the dialog and goes to an ACTION_VIEW intent, while a colofon
                  // URL stays in the dialog.
                  result = true;
                  close();

                  Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                  browserIntent.setData(Uri.parse(url));
                  activity.startActivity(browserIntent);
              }
          }

          return result;
      }

      public void onLoadResource(WebView webview, String url){}
    };
  }

  @SuppressWarnings("ConstantConditions")
  protected WebChromeClient getWebChromeClient()
  {
    return new WebChromeClient()
    {
      public void onProgressChanged(WebView webView, int progress)
      {
        // A progress of 40 with the bar GONE makes it visible, and 100 or more hides it again; the
        // GONE check avoids redundant visibility calls on each update.
        if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE)
        {
          progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        if (progress >= 100)
        {
          progressBar.setVisibility(ProgressBar.GONE);
        }
      }
    };
  }

  @Override
  public void restoreDialog(Bundle savedInstanceState)
  {
    super.restoreDialog(savedInstanceState);
    
    // Check to cover the case when the Activity is recreated but the WebView is active
    if (activity != null)
    {
      // A non-null bundle restores the WebView's saved history and page instead of reloading. A
      // null bundle starts a fresh load, with getUrl passed to both ServerSetting.rewrite and
      // ServerSetting.headers.
      if (savedInstanceState != null)
      {
        webView.restoreState(savedInstanceState);
      }
      else
      {
        webView.loadUrl(ServerSetting.rewrite(getUrl()), ServerSetting.headers(getUrl()));
      }
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Writes the WebView state into the same bundle that restoreDialog later reads.
    webView.saveState(outState);
  }

  protected void setWebSettings(WebSettings webSettings)
  {
    webSettings.setDomStorageEnabled(true);
    // JavaScript and DOM storage are enabled for the loaded pages, with wide viewport and built-in
    // zoom for mobile layouts.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setUseWideViewPort(true);
	// setSavePassword is deprecated from SDK version 18 on
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      // Devices from API 18 on skip this call entirely.
      webSettings.setSavePassword(false);
    }
  }
  
  /**
   * The returned tag is also compared against COLOFON_DIALOG in shouldOverrideUrlLoading.
   */
  public abstract String getTag();
  protected abstract String getUrl();
}
