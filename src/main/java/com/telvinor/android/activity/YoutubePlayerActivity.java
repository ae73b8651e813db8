package com.telvinor.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the old sidebar's video screen (TakeawaySidebar.VideoClickListener), which played
 * its video with the YouTube player SDK. That SDK is not served here and the tree names no video,
 * so the screen is the player's empty black frame; the back key closes it.
 */
public class YoutubePlayerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout player = new FrameLayout(this);
		player.setBackgroundColor(Color.BLACK);
		setContentView(player);
	}
}
