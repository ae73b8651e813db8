package com.telvinor.android.activity;

import android.view.View;

class TakeawaySidebar$7 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$7(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		// Index 0 selects this button's expandable section.
		this$0.toggleExpandedView(0);
	}
}
