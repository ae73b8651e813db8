/*
 * Abstract base for place autocompletion that holds a host activity, a dataset and an autocomplete
 * setting. Subclasses implement three lookups: by place id, by a resolved result, and by a
 * free-text location.
 */
package com.telvinor.android;

import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.AutoCompleteSetting;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.NominatimResult;

public abstract class AutoCompleteHelper {

	protected TakeawayActivity activity;
	protected Dataset dataset;
	private AutoCompleteSetting setting;

	/**
	 * Drops the activity and dataset references; the setting is left as it was.
	 */
	public void destroy() {
		activity = null;
		dataset = null;
	}

	public abstract void placeRequest(String placeId);

	public abstract void placeDetailRequest(NominatimResult place);

	public abstract void singlePlaceRequest(String location);

	public AutoCompleteSetting getSetting() {
		return setting;
	}

	public void setSetting(AutoCompleteSetting setting) {
		this.setting = setting;
	}
}
