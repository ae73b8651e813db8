package com.telvinor.android.activity;

import android.view.View;
import android.widget.Toast;

import com.telvinor.android.R;
import com.telvinor.android.data.UserInfo;

class TakeawaySidebar$4 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$4(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		boolean flag;
		// Both fields must be non-empty as typed. The name is trimmed only after this check.
		if (this$0.loginName.getText().toString().length() > 0 && this$0.loginPassword.getText().toString().length() > 0)
		{
			flag = true;
		}
		else
		{
			flag = false;
		}
		if (flag)
		{
			this$0.userInfo = new UserInfo();
			this$0.userInfo.setUserName(this$0.loginName.getText().toString().trim());
			this$0.userInfo.setPassword(this$0.loginPassword.getText().toString());
			// The social token is cleared and the social type is set to 0, so this is a plain
			// password login.
			this$0.userInfo.setSocialToken(null);
			this$0.userInfo.setSocialType(0);
            this$0.activity.loginUser(this$0.userInfo, true);
			// The password field is cleared as soon as the request is handed off, whatever the
			// result. The name stays filled in.
			this$0.loginPassword.setText("");
		}
		else
		{
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this$0.activity, this$0.activity.getString(R.string.takeaway_page, new Object[] {
				Integer.valueOf(R.string.login_dialog_section), Integer.valueOf(R.string.login_login_failed)
			}), 0).show();
		}
	}
}
