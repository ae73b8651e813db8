/*
 * Base fragment for the old screens' header, subclassed by SmallHeader, which places this view at
 * the top of its own layout. onAttach takes the host TakeawayActivity and the application's
 * Dataset and injects the tracker. onCreateView then finds the views, gives the location field and
 * the district spinner empty adapters, and hands each listener this header. The fields are
 * package-private, so classes in this package, such as SmallHeader, read and set locationText and
 * currentNominatim directly. setLayoutMode switches between the two inputs.
 */
package com.telvinor.android.activity.header;

import android.content.Context;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.repositories.location.model.Nominatim;

import javax.inject.Inject;

/**
 * The old screens' header: a location field with its suggestions, a clear button and a button
 * that shows the restaurants, or in Vietnam (layout mode 2) a district picker. onCreateView
 * registers the header's listeners (CountryClickListener and the others, each a class of its own)
 * on its views.
 */
public abstract class TakeawayHeader extends Fragment {

	/**
	 * Set in onAttach. A fragment is attached before its view is created, so the adapters built in
	 * onCreateView have a context.
	 */
	TakeawayActivity<?> activity;
	Dataset dataset;

	@Inject
	TrackingManager trackingManager;

	/** The suggestion the typed text was matched to; null when none was. */
	Nominatim currentNominatim;

	View locationLayout;
	AutoCompleteTextView locationText;
	View locationTextClear;
	ArrayAdapter<Nominatim> nominatimAdapter;
	View showRestaurantsButton;

	VietnamDeliveryArea selectedVietnamCity;
	VietnamDeliveryArea selectedVietnamDistrict;
	boolean isVietnamDistrictLoaded;
	ArrayAdapter<String> vietnamDistrictAdapter;
	Spinner vietnamDistrictSpinner;

	protected TakeawayHeader() {
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// These casts throw ClassCastException when the host is not a TakeawayActivity or the
		// application is not a Dataset.
		activity = (TakeawayActivity<?>) context;
		dataset = (Dataset) activity.getApplication();
		// trackingManager stays null until this injection runs.
		TakeawayApplication.getOrderFlowComponent().inject(this);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to the container here; the caller adds the returned view
		// itself, as SmallHeader does at index 0.
		View view = inflater.inflate(R.layout.takeaway_header, container, false);
		locationLayout = view.findViewById(R.id.headerLocationLayout);
		locationText = view.findViewById(R.id.headerLocationText);
		locationTextClear = view.findViewById(R.id.headerLocationClear);
		showRestaurantsButton = view.findViewById(R.id.headerShowRestaurants);
		vietnamDistrictSpinner = view.findViewById(R.id.headerVietnamDistrict);

		// The adapter starts empty, and the dropdown shows each Nominatim through its toString.
		nominatimAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line);
		locationText.setAdapter(nominatimAdapter);
		vietnamDistrictAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
		vietnamDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vietnamDistrictSpinner.setAdapter(vietnamDistrictAdapter);

		// The country view is needed only for this listener, so no field keeps it.
		view.findViewById(R.id.headerCountry).setOnClickListener(new CountryClickListener(this));
		locationLayout.setOnClickListener(new LayoutModeClickListener(this));
		locationTextClear.setOnClickListener(new LocationClearClickListener(this));
		locationText.setOnDismissListener(new LocationDismissListener(this));
		locationText.setOnEditorActionListener(new LocationEditorActionListener(this));
		vietnamDistrictSpinner.setOnTouchListener(new VietnamCityTouchListener(this));
		vietnamDistrictSpinner.setOnItemSelectedListener(new VietnamDistrictItemSelectedListener(this));
		return view;
	}

	public void focusLocationText() {
		activity.showKeyboard(locationText);
	}

	/** Mode 2 shows the Vietnam district picker, any other mode the location field. */
	public void setLayoutMode(int mode, boolean animate) {
		// Records the current layout so that the visibility changes below animate.
		if (animate) {
			TransitionManager.beginDelayedTransition((ViewGroup) getView());
		}
		// Exactly one input is shown. Mode 2 hides the location field and shows the spinner; any
		// other mode, such as 0, does the reverse.
		locationLayout.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
		vietnamDistrictSpinner.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only the text changes; currentNominatim keeps its old match, whereas
	 * SmallHeader.resetSearchTexts sets both.
	 */
	public void setLocationText(String text) {
		locationText.setText(text);
	}
}
