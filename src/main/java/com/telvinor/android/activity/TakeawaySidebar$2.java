package com.telvinor.android.activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.repositories.user.UserInfo;

class TakeawaySidebar$2 implements FacebookCallback<LoginResult>
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$2(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	/**
	 * A cancelled login does nothing, and the sidebar state is left as it was.
	 */
	public void onCancel()
	{
	}

	public void onError(FacebookException facebookexception)
	{
		// An error is only logged, and no message is shown to the user.
		TakeawayLog.log((new StringBuilder("FB Login Error ")).append(facebookexception.getMessage()).toString());
	}

	public void onSuccess(LoginResult loginresult)
	{
		// Only the social type and token are set, and no user name or password is set. The login
		// form in TakeawaySidebar$4 sets social type 0 instead.
		UserInfo userinfo = new UserInfo();
		userinfo.setSocialType(1);
		userinfo.setSocialToken(loginresult.getAccessToken().getToken());
		// The account is stored as the user to log in, whom loginUser reads.
		this$0.activity.userRepository.update(userinfo.toUser());
        this$0.activity.loginUser(true);
	}
}
