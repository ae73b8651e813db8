package com.telvinor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.telvinor.android.R;

class TakeawaySidebar$19 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$19(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		this$0.activity.closeDrawer();
		this$0.infoExpanded.setVisibility(8);
		Uri uri = Uri.parse((new StringBuilder("mailto:")).append(this$0.activity.getString(R.string.email_address)).toString());
		// This produces a body prefix of the form "<full_name> 4.13.3 - <MANUFACTURER> <MODEL> on
		// Android <RELEASE>", followed by a blank line.
		String s = (new StringBuilder()).append(this$0.activity.getResources().getString(R.string.full_name)).append(" 4.13.3").append(" - ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" on Android ").append(Build.VERSION.RELEASE).append("\n\n").toString();
		Intent intent = new Intent("android.intent.action.SENDTO");
		intent.setData(uri);
		intent.putExtra("android.intent.extra.SUBJECT", this$0.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_subject_feedback_and));
		// The device line stays first and the localized feedback text is appended after the blank
		// line.
		intent.putExtra("android.intent.extra.TEXT", (new StringBuilder(String.valueOf(s))).append(this$0.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_feedback_body)).toString());
		this$0.startActivity(Intent.createChooser(intent, this$0.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
	}
}
