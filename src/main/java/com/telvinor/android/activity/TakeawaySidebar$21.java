package com.telvinor.android.activity;

import android.view.View;

class TakeawaySidebar$21 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$21(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		this$0.activity.closeDrawer();
	}
}
