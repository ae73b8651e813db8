package com.telvinor.android.activity;

import android.view.View;

import com.telvinor.android.activity.sidebar.CreateAccountActivity;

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
		this$0.activity.startActivity(CreateAccountActivity.starterIntent(this$0.activity, null));
	}
}
