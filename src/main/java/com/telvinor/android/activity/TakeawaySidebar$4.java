package com.telvinor.android.activity;

import android.view.View;
import android.widget.Toast;

import com.telvinor.android.R;
import com.telvinor.android.repositories.user.UserInfo;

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
			this$0.activity.userRepository.setPassword(this$0.loginPassword.getText().toString());
			// The social token is cleared and the social type is set to 0, so this is a plain
			// password login.
			this$0.userInfo.setSocialToken(null);
			this$0.userInfo.setSocialType(0);
			// The account is stored as the user to log in, whom loginUser reads with the password.
			this$0.activity.userRepository.update(this$0.userInfo.toUser());
            this$0.activity.loginUser(true);
			// The password field is cleared as soon as the request is handed off, whatever the
			// result. The name stays filled in.
			this$0.loginPassword.setText("");
		}
		else
		{
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this$0.activity, this$0.activity.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), 0).show();
		}
	}
}
