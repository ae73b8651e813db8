/*
 * Abstract base for older dialogs that need a TakeawayActivity instead of a plain
 * FragmentActivity; it keeps that activity in its own field and leaves content and tag to
 * subclasses. onCreate runs the base setup, reports the dialog's tag for crash tracking (except
 * for TakeawayProgressDialog), and then calls initFieldAccessibility.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telvinor.android.Dataset;
import com.telvinor.android.activity.TakeawayActivity;

@Deprecated
public abstract class TakeawayDialog extends CleanedTakeawayDialog {

	protected TakeawayActivity activity;

	public TakeawayDialog(TakeawayActivity activity, String title, boolean centerTitle) {
		// Defaults to cancelable.
		this(activity, title, centerTitle, true);
	}

	public TakeawayDialog(TakeawayActivity activity, String title, boolean centerTitle, boolean cancelable) {
		super(activity, title, centerTitle, cancelable);
		
		this.activity = activity;
		this.dataset = (Dataset) activity.getApplication();
	}

	/**
	 * Unlike the four-argument form, this constructor does not assign dataset here.
	 */
	public TakeawayDialog(TakeawayActivity activity, String title, boolean centerTitle, boolean fullScreen, boolean showInFront) {
		super(activity, title, centerTitle, fullScreen, true, showInFront);

		this.activity = activity;
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!(this instanceof TakeawayProgressDialog)) {
			dataset.setCrashlyticsTracking(getTag());
		}
		
		initFieldAccessibility();
	}	

	@Override
	protected abstract View getContent();
	
	/**
	 * Does not call super and stores only the tag under "dialog", so subclasses that need more
	 * state must write it themselves.
	 */
	@Override
	public void onSaveInstanceState(Bundle outInstanceState) {		
		outInstanceState.putString("dialog", getTag()); //$NON-NLS-1$
	}

	@Override
	public void close() {
		super.close();		
	}

	@Override
	public void dismiss() {
		super.dismiss();	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * Does nothing; subclasses restore their own state.
	 */
	@Override
	public void restoreDialog(Bundle savedInstanceState) {}

	@Override
	public abstract String getTag();
}
