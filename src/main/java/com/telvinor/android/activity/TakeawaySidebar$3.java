package com.telvinor.android.activity;

import android.view.View;

class TakeawaySidebar$3 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$3(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
        // Logout runs first, and then both expandable panels collapse (8 is View.GONE).
        this$0.activity.logoutUser();
		this$0.infoExpanded.setVisibility(8);
		this$0.settingsExpanded.setVisibility(8);
	}
}
