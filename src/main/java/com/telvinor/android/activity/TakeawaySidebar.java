package com.telvinor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.activity.dialog.ColofonDialog;
import com.telvinor.android.activity.dialog.DisclaimerDialog;
import com.telvinor.android.activity.dialog.FavoriteDialog;
import com.telvinor.android.activity.dialog.OrderHistoryDialog;
import com.telvinor.android.activity.dialog.TutorialDialog;
import com.telvinor.android.activity.sidebar.CreateAccountActivity;
import com.telvinor.android.activity.sidebar.ForgotPasswordActivity;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.user.UserInfo;

/**
 * The part of the drawer that its click handlers (LogoutClickListener and the others, nested
 * below) use: the activity hosting the drawer, the Dataset and the info and settings panels,
 * which open and close under their headers. RedesignedSidebar joins the handlers to its entries
 * through bind. The log-in fields and the account typed into them belong to the old sidebar's own
 * log-in form, which the drawer does not have (it opens LoginActivity), so they stay unset.
 */
public class TakeawaySidebar {

	final TakeawayActivity activity;
	final Dataset dataset;
	final View infoExpanded;
	final View settingsExpanded;
	EditText loginName;
	EditText loginPassword;
	UserInfo userInfo;

	public TakeawaySidebar(TakeawayActivity activity, View infoExpanded, View settingsExpanded) {
		this.activity = activity;
		this.dataset = (Dataset) activity.getApplication();
		this.infoExpanded = infoExpanded;
		this.settingsExpanded = settingsExpanded;
	}

	/**
	 * Gives each entry its handler: log out, create an account, favourites, order history, the
	 * info and settings headers, feedback and customer service mails, terms and colophon.
	 */
	public void bind(View logout, View createAccount, View favorites, View orderHistory, View info, View settings,
			View feedback, View customerService, View disclaimer, View colofon) {
		logout.setOnClickListener(new LogoutClickListener(this));
		createAccount.setOnClickListener(new CreateAccountClickListener(this));
		favorites.setOnClickListener(new FavoritesClickListener(this));
		orderHistory.setOnClickListener(new OrderHistoryClickListener(this));
		info.setOnClickListener(new InfoClickListener(this));
		settings.setOnClickListener(new SettingsClickListener(this));
		feedback.setOnClickListener(new FeedbackClickListener(this));
		customerService.setOnClickListener(new CustomerServiceClickListener(this));
		disclaimer.setOnClickListener(new DisclaimerClickListener(this));
		colofon.setOnClickListener(new ColofonClickListener(this));
	}

	/** Opens the info (0) or settings (1) panel, or closes it when it is open. */
	void toggleExpandedView(int index) {
		View panel = index == 0 ? infoExpanded : settingsExpanded;
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	static class FacebookLoginCallback implements FacebookCallback<LoginResult>
	{

		final TakeawaySidebar sidebar;

		FacebookLoginCallback(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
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
			TakeawayLog.log("FB Login Error " + facebookexception.getMessage());
		}

		public void onSuccess(LoginResult loginresult)
		{
			// Only the social type and token are set, and no user name or password is set. The login
			// form in LoginClickListener sets social type 0 instead.
			UserInfo userinfo = new UserInfo();
			userinfo.setSocialType(1);
			userinfo.setSocialToken(loginresult.getAccessToken().getToken());
			// The account is stored as the user to log in, whom loginUser reads.
			sidebar.activity.userRepository.update(userinfo.toUser());
			sidebar.activity.loginUser(true);
		}
	}

	static class LogoutClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		LogoutClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// Logout runs first, and then both expandable panels collapse.
			sidebar.activity.logoutUser();
			sidebar.infoExpanded.setVisibility(View.GONE);
			sidebar.settingsExpanded.setVisibility(View.GONE);
		}
	}

	static class LoginClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		LoginClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// Both fields must be non-empty as typed. The name is trimmed only after this check.
			if (sidebar.loginName.getText().toString().length() > 0 && sidebar.loginPassword.getText().toString().length() > 0)
			{
				sidebar.userInfo = new UserInfo();
				sidebar.userInfo.setUserName(sidebar.loginName.getText().toString().trim());
				sidebar.activity.userRepository.setPassword(sidebar.loginPassword.getText().toString());
				// The social token is cleared and the social type is set to 0, so this is a plain
				// password login.
				sidebar.userInfo.setSocialToken(null);
				sidebar.userInfo.setSocialType(0);
				// The account is stored as the user to log in, whom loginUser reads with the password.
				sidebar.activity.userRepository.update(sidebar.userInfo.toUser());
				sidebar.activity.loginUser(true);
				// The password field is cleared as soon as the request is handed off, whatever the
				// result. The name stays filled in.
				sidebar.loginPassword.setText("");
			}
			else
			{
				Toast.makeText(sidebar.activity, sidebar.activity.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class CreateAccountClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		CreateAccountClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The drawer stays open while the registration dialog is shown.
			sidebar.activity.startActivity(CreateAccountActivity.starterIntent(sidebar.activity, null));
		}
	}

	static class ForgotPasswordClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		ForgotPasswordClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The name is passed as typed, without trimming; the form fills its e-mail field with it.
			sidebar.startActivity(ForgotPasswordActivity.starterIntent(sidebar.activity, sidebar.loginName.getText().toString()));
		}
	}

	static class InfoClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		InfoClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// Index 0 selects this button's expandable section.
			sidebar.toggleExpandedView(0);
		}
	}

	static class FavoritesClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		FavoritesClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The dialog is requested before the drawer closes, the same as SecondFavoritesClickListener.
			sidebar.activity.showTakeawayDialog(new FavoriteDialog(sidebar.activity), null);
			sidebar.activity.closeDrawer();
		}
	}

	static class OrderHistoryClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		OrderHistoryClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The dialog is requested before the drawer closes, the same as SecondOrderHistoryClickListener.
			sidebar.activity.showTakeawayDialog(new OrderHistoryDialog(sidebar.activity), null);
			sidebar.activity.closeDrawer();
		}
	}

	static class SettingsClickListener implements View.OnClickListener
	{

		SettingsClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// Index 1 is this button's slot; the indices 0, 1 and 2 are used by InfoClickListener, SettingsClickListener
			// and ThirdPanelClickListener.
			sidebar.toggleExpandedView(1);
		}

		final TakeawaySidebar sidebar;
	}

	static class ThirdPanelClickListener implements View.OnClickListener
	{

		ThirdPanelClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// Index 2 goes to the same toggleExpandedView that InfoClickListener and SettingsClickListener call with 0
			// and 1.
			sidebar.toggleExpandedView(2);
		}

		final TakeawaySidebar sidebar;
	}

	static class SecondOrderHistoryClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		SecondOrderHistoryClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The dialog is requested before the drawer closes. This does the same as
			// OrderHistoryClickListener.
			sidebar.activity.showTakeawayDialog(new OrderHistoryDialog(sidebar.activity), null);
			sidebar.activity.closeDrawer();
		}
	}

	static class SecondFavoritesClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		SecondFavoritesClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The dialog is requested before the drawer closes. This does the same as
			// FavoritesClickListener.
			sidebar.activity.showTakeawayDialog(new FavoriteDialog(sidebar.activity), null);
			sidebar.activity.closeDrawer();
		}
	}

	static class MailClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		MailClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The drawer is closed and the info panel hidden before the mail app opens, so the
			// sidebar is collapsed on return.
			sidebar.activity.closeDrawer();
			sidebar.infoExpanded.setVisibility(View.GONE);
			Uri uri = Uri.parse("mailto:" + sidebar.activity.getString(R.string.email_address));
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(uri);
			// A chooser is always shown, even when only one mail app can handle the mailto: URI.
			sidebar.startActivity(Intent.createChooser(intent, sidebar.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
		}
	}

	static class VideoClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		VideoClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			sidebar.activity.closeDrawer();
			// The panel is hidden before the new activity starts, so it is collapsed on return.
			sidebar.infoExpanded.setVisibility(View.GONE);
			Intent intent = new Intent(sidebar.activity.getApplicationContext(), YoutubePlayerActivity.class);
			sidebar.startActivity(intent);
			// This must follow startActivity so that the slide animation applies to this transition.
			sidebar.activity.overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
		}
	}

	static class DisclaimerClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		DisclaimerClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// Unlike the history and favorites buttons, this one leaves the drawer open.
			sidebar.activity.showTakeawayDialog(new DisclaimerDialog(sidebar.activity), null);
		}
	}

	static class ColofonClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		ColofonClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The drawer stays open while this dialog is shown.
			sidebar.activity.showTakeawayDialog(new ColofonDialog(sidebar.activity), null);
		}
	}

	static class TutorialClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		TutorialClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			// The drawer stays open while this dialog is shown.
			sidebar.activity.showTakeawayDialog(new TutorialDialog(sidebar.activity), null);
		}
	}

	static class FeedbackClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		FeedbackClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			sidebar.activity.closeDrawer();
			sidebar.infoExpanded.setVisibility(View.GONE);
			Uri uri = Uri.parse("mailto:" + sidebar.activity.getString(R.string.email_address));
			// This produces a body prefix of the form "<full_name> 4.13.3 - <MANUFACTURER> <MODEL> on
			// Android <RELEASE>", followed by a blank line.
			String s = sidebar.activity.getResources().getString(R.string.full_name) + " 4.13.3" + " - " + Build.MANUFACTURER + " " + Build.MODEL + " on Android " + Build.VERSION.RELEASE + "\n\n";
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, sidebar.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_subject_feedback_and));
			// The device line stays first and the localized feedback text is appended after the blank
			// line.
			intent.putExtra(Intent.EXTRA_TEXT, s + sidebar.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_feedback_body));
			sidebar.startActivity(Intent.createChooser(intent, sidebar.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
		}
	}

	static class CustomerServiceClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		CustomerServiceClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			sidebar.activity.closeDrawer();
			sidebar.infoExpanded.setVisibility(View.GONE);
			// The drawer is already closed and the panel hidden, even if no mail is sent here.
			Country country = sidebar.dataset.getCurrentCountry();
			// With no current country there is no address, so the click ends without opening anything.
			if (country != null)
			{
				// Unlike the feedback button, the recipient comes from the country data and not from a
				// string resource.
				Uri uri = Uri.parse("mailto:" + country.getCustomerSupportEmail());
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, sidebar.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_subject_cs_and));
				sidebar.startActivity(Intent.createChooser(intent, sidebar.activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
			}
		}
	}

	static class CloseClickListener implements View.OnClickListener
	{

		final TakeawaySidebar sidebar;

		CloseClickListener(TakeawaySidebar sidebar)
		{
			this.sidebar = sidebar;
		}

		public void onClick(View view)
		{
			sidebar.activity.closeDrawer();
		}
	}
}
