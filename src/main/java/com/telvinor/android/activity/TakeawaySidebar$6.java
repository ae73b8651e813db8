package com.telvinor.android.activity;

import android.view.View;

import com.telvinor.android.activity.sidebar.ForgotPasswordActivity;

class TakeawaySidebar$6 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$6(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		// The name is passed as typed, without trimming; the form fills its e-mail field with it.
		this$0.startActivity(ForgotPasswordActivity.starterIntent(this$0.activity, this$0.loginName.getText().toString()));
	}
}
