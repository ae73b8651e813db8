package com.telvinor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvinor.android.R;
import com.telvinor.android.repositories.config.country.Country;

class TakeawaySidebar$20 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$20(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		this$0.activity.closeDrawer();
		this$0.infoExpanded.setVisibility(8);
		// The drawer is already closed and the panel hidden, even if no mail is sent here.
		Country country = this$0.dataset.getCurrentCountry();
		// With no current country there is no address, so the click ends without opening anything.
		if (country != null)
		{
			// Unlike the feedback button, the recipient comes from the country data and not from a
			// string resource.
			Uri uri = Uri.parse((new StringBuilder("mailto:")).append(country.getCustomerSupportEmail()).toString());
			Intent intent = new Intent("android.intent.action.SENDTO");
			intent.setData(uri);
			intent.putExtra("android.intent.extra.SUBJECT", this$0.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_subject_cs_and));
			this$0.startActivity(Intent.createChooser(intent, this$0.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
		}
	}
}
