/*
 * Fills a spinner with rows that pair an optional image with a text label. Each item's first value
 * names the image source and its second value is the label. getView and getDropDownView both hand
 * off to getCustomView, differing only in the layout they inflate. Rows are reused through a view
 * holder kept in each row's tag.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.Dataset;

import java.util.ArrayList;

public class TakeawayImageSpinnerAdapter extends ArrayAdapter<Pair<String, String>> {

    private TakeawayActivity activity;
    private ArrayList<Pair<String, String>> items;
    private int layout;
    private int dropdownLayout;

    public TakeawayImageSpinnerAdapter(TakeawayActivity context, int selectedLayout, int dropdownLayout,
                                       ArrayList<Pair<String, String>> objects) {
        super(context, selectedLayout, R.id.spinnerContentText, objects);
        activity = context;
        items = objects;
        this.layout = selectedLayout;
        this.dropdownLayout = dropdownLayout;
    }

    /**
     * Inflates and tags a new row only when no recycled row is supplied; a recycled row is assumed
     * to carry an ImageSpinnerViewHolder as its tag.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent, int layout) {

        View row = convertView;
        ImageSpinnerViewHolder holder;

        if(row == null) {
            holder = new ImageSpinnerViewHolder();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layout, null);

            holder.spinnerImage = (ImageView) row.findViewById(R.id.spinnerContentImage);
            holder.spinnerContentText = (TakeawayTextView) row.findViewById(R.id.spinnerContentText);
            row.setTag(holder);
        }
        else {
            holder = (ImageSpinnerViewHolder) row.getTag();
        }

        String imageSource = items.get(position).first;
        if(imageSource != null && imageSource.length() > 0) {
            try {
                // A source made only of digits is read as a drawable resource id; anything that
                // fails to parse falls into the URL branch below.
                int resource = Integer.parseInt(imageSource);
                holder.spinnerImage.setImageDrawable(
                        VectorDrawableCompat.create(activity.getResources(),resource,null));
            }
            catch(NumberFormatException nfe) {
                // Only http URLs are handed to the downloader, and one ending in "?timestamp="
                // with nothing after it is skipped; any other non-numeric string leaves the image
                // view unchanged.
                if(imageSource.startsWith("http://") && !imageSource.endsWith("?timestamp="))
                {
                    // load receives only the view, so the tag built here is what carries the URL
                    // to the downloader.
                    holder.spinnerImage.setTag(activity.getDataset().getTagFactory().build(imageSource, activity));
                    activity.getDataset().getImageDownloader().load(holder.spinnerImage);
                }
            }
            catch (Resources.NotFoundException nfe)
            {
                // A missing resource is only logged, and the image view is still made visible
                // below.
                Dataset.log("Resources.NotFoundException:" + nfe);
            }
            holder.spinnerImage.setVisibility(View.VISIBLE);
        }
        else
            holder.spinnerImage.setVisibility(View.GONE);

        holder.spinnerContentText.setText(items.get(position).second);

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, this.dropdownLayout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, this.layout);
    }

    /**
     * Caches the two child views of an inflated row, so reused rows skip findViewById.
     */
    public static class ImageSpinnerViewHolder
    {
        ImageView spinnerImage;
        TakeawayTextView spinnerContentText;
    }
}
