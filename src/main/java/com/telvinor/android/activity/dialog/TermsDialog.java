/*
 * Shows a terms or privacy page inside a WebviewDialog. The constructor stores a relative path,
 * and getUrl always joins it to the PL base, so RULES_URL loads PL + "regulamin#!".
 */
package com.telvinor.android.activity.dialog;

import com.telvinor.android.activity.TakeawayActivity;

public class TermsDialog extends WebviewDialog
{
  public static final String TAG = "TERMS_DIALOG";

  public static final String RULES_URL = "regulamin#!";
  public static final String PRIVACY_URL = "polityka-prywatnosci";

  private String url;

  public TermsDialog(TakeawayActivity activity, String url, String title)
  {
    super(activity, title);
    this.url = url;
  }

  @Override
  protected String getUrl()
  {
    return PL + url;
  }

  @SuppressWarnings("MethodDoesntCallSuperMethod")
  @Override
  public String getTag()
  {
    return TAG;
  }
}
