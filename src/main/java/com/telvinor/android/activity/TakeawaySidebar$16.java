package com.telvinor.android.activity;

import android.view.View;

import com.telvinor.android.activity.dialog.DisclaimerDialog;

class TakeawaySidebar$16 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$16(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		// Unlike the history and favorites buttons, this one leaves the drawer open.
		this$0.activity.showTakeawayDialog(new DisclaimerDialog(this$0.activity), null);
	}
}
