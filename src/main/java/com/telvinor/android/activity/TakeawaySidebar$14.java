package com.telvinor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvinor.android.R;

class TakeawaySidebar$14
  implements android.view.View.OnClickListener
{

  final TakeawaySidebar this$0;

  TakeawaySidebar$14(TakeawaySidebar takeawaysidebar)
  {
    this$0 = takeawaysidebar;
  }

  public void onClick(View view)
  {
    // The drawer is closed and the info panel hidden (8 is View.GONE) before the mail app opens,
    // so the sidebar is collapsed on return.
    this$0.activity.closeDrawer();
    this$0.infoExpanded.setVisibility(8);
    Uri uri = Uri.parse((new StringBuilder("mailto:")).append(this$0.activity.getString(R.string.email_address)).toString());
    Intent intent = new Intent("android.intent.action.SENDTO");
    intent.setData(uri);
    // A chooser is always shown, even when only one mail app can handle the mailto: URI.
    this$0.startActivity(Intent.createChooser(intent, this$0.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
  }
}
