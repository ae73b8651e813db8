package com.telvinor.android.activity.dialog;

import android.view.View;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;

/**
 * Stand-in for the old sidebar's tutorial (TakeawaySidebar.TutorialClickListener). The tree holds
 * none of its pages, so the dialog shows its title only and closes like the others.
 */
public class TutorialDialog extends TakeawayDialog {

	public static final String TAG = "TUTORIAL_DIALOG";

	public TutorialDialog(TakeawayActivity activity) {
		super(activity, activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_tutorial), true);
	}

	@Override
	protected View getContent() {
		return null;
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
