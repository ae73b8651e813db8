package com.telvinor.android.activity;

import android.os.Bundle;
import android.view.View;

import com.telvinor.android.activity.dialog.PasswordDialog;

class TakeawaySidebar$6 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$6(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		Bundle bundle = new Bundle();
		// The name is passed as typed, without trimming, and only when it is non-empty.
		if (this$0.loginName.getText().toString().length() > 0)
		{
			bundle.putString("fieldValue", this$0.loginName.getText().toString());
		}
		// This flag is always set, whether or not a name was passed.
		bundle.putBoolean("disableErrors", true);
		this$0.activity.showTakeawayDialog(new PasswordDialog(this$0.activity, com.telvinor.android.activity.dialog.PasswordDialog.Mode.FORGOT), bundle);
	}
}
