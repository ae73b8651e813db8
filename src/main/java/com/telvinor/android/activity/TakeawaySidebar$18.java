package com.telvinor.android.activity;

import android.view.View;

import com.telvinor.android.activity.dialog.TutorialDialog;

class TakeawaySidebar$18 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$18(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		// The drawer stays open while this dialog is shown.
		this$0.activity.showTakeawayDialog(new TutorialDialog(this$0.activity), null);
	}
}
