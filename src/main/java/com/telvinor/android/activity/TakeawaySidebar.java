package com.telvinor.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvinor.android.Dataset;
import com.telvinor.android.repositories.user.UserInfo;

/**
 * The part of the drawer that its click handlers (TakeawaySidebar$3 and the others, each a class
 * of its own) use: the activity hosting the drawer, the Dataset and the info and settings panels,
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
		logout.setOnClickListener(new TakeawaySidebar$3(this));
		createAccount.setOnClickListener(new TakeawaySidebar$5(this));
		favorites.setOnClickListener(new TakeawaySidebar$8(this));
		orderHistory.setOnClickListener(new TakeawaySidebar$9(this));
		info.setOnClickListener(new TakeawaySidebar$7(this));
		settings.setOnClickListener(new TakeawaySidebar$10(this));
		feedback.setOnClickListener(new TakeawaySidebar$19(this));
		customerService.setOnClickListener(new TakeawaySidebar$20(this));
		disclaimer.setOnClickListener(new TakeawaySidebar$16(this));
		colofon.setOnClickListener(new TakeawaySidebar$17(this));
	}

	/** Opens the info (0) or settings (1) panel, or closes it when it is open. */
	void toggleExpandedView(int index) {
		View panel = index == 0 ? infoExpanded : settingsExpanded;
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	void startActivity(Intent intent) {
		activity.startActivity(intent);
	}
}
