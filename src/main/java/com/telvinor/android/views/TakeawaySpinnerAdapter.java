package com.telvinor.android.views;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner's entries as texts: one layout for the chosen entry, another for the entries of the
 * open list. Both layouts are a single TextView.
 */
public class TakeawaySpinnerAdapter extends ArrayAdapter<String> {

    public TakeawaySpinnerAdapter(Context context, int selectedLayout, int dropdownLayout, List<String> options) {
        super(context, selectedLayout, options);
        setDropDownViewResource(dropdownLayout);
    }
}
