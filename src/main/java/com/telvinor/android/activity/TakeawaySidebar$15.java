package com.telvinor.android.activity;

import android.content.Intent;
import android.view.View;

import com.telvinor.android.R;

class TakeawaySidebar$15 implements android.view.View.OnClickListener
{

	final TakeawaySidebar this$0;

	TakeawaySidebar$15(TakeawaySidebar takeawaysidebar)
	{
		this$0 = takeawaysidebar;
	}

	public void onClick(View view)
	{
		this$0.activity.closeDrawer();
		// 8 is View.GONE. The panel is hidden before the new activity starts, so it is collapsed
		// on return.
		this$0.infoExpanded.setVisibility(8);
		Intent intent = new Intent(this$0.activity.getApplicationContext(), YoutubePlayerActivity.class);
		this$0.startActivity(intent);
		// This must follow startActivity so that the slide animation applies to this transition.
		this$0.activity.overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
	}
}
