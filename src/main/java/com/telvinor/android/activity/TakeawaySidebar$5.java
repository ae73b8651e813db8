package com.telvinor.android.activity;

import android.view.View;

import com.telvinor.android.activity.dialog.RegisterDialog;

class TakeawaySidebar$5 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$5(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		// The drawer stays open while the registration dialog is shown.
		this$0.activity.showTakeawayDialog(new RegisterDialog(this$0.activity), null);
	}
}
