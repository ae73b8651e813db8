package com.telvinor.android.activity.header;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.telvinor.android.R;
import com.telvinor.android.repositories.location.model.Nominatim;

/**
 * The header of the old success page (OrderOverviewActivity): the location header with, below it,
 * the switch between delivery and pickup, which that page hides.
 */
public class SmallHeader extends TakeawayHeader {

	private View deliverySwitchButton;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.small_header, container, false);
		view.addView(super.onCreateView(inflater, view, savedInstanceState), 0);
		deliverySwitchButton = view.findViewById(R.id.headerDeliverySwitch);
		return view;
	}

	/**
	 * Puts the text and the hint in the location field, with the suggestion the text stands for
	 * (null for none).
	 */
	public void resetSearchTexts(String text, String hint, Nominatim nominatim) {
		locationText.setText(text);
		locationText.setHint(hint);
		currentNominatim = nominatim;
	}

	public void toggleDeliverySwitchButton(boolean visible) {
		deliverySwitchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
