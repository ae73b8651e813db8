package com.telvinor.android.activity;

import android.view.View;

import com.telvinor.android.activity.dialog.OrderHistoryDialog;

class TakeawaySidebar$12 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$12(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		// The dialog is requested before the drawer closes. This does the same as
		// TakeawaySidebar$9.
		this$0.activity.showTakeawayDialog(new OrderHistoryDialog(this$0.activity), null);
		this$0.activity.closeDrawer();
	}
}
