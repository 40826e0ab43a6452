/*
 * Lists downloaded series for offline use; each row shows a decoded title on alternating stripes
 * with a red remove icon. Tapping that icon asks the download service to delete the series'
 * directory, keyed by the title shown in the row. setData replaces the list, which the count and
 * item overrides follow, and setDataAt changes one entry; both redraw.
 */
package com.vallazo.android.lac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

public class OfflineSeriesListViewAdapter extends ArrayAdapter<VideoCategoryItem> {
	public int layoutResourceId;    
    public Context context;
    public Resources resources;

    public ArrayList<VideoCategoryItem> data = new ArrayList<VideoCategoryItem>();
    public static final String TAG = "OfflineSeriesListViewA";

    /**
     * ctxt must be an Activity, because getView casts it to get its layout inflater; data must be
     * non-null, since its size is logged at once.
     */
    public OfflineSeriesListViewAdapter(Context ctxt, int resource, ArrayList<VideoCategoryItem> data, Resources res) {
        super(ctxt, resource, data);
        this.layoutResourceId = resource;
        this.context = ctxt;
        this.data = data;
        this.resources = res;
        
        Log.i(TAG, "data length "+data.size());
    }

    /**
     * Returns the position of the first item whose getId() equals item's by ==, or -1; it searches
     * the list that setData last set.
     */
    public int getIndexOf(VideoCategoryItem item) {
        for (int position = 0; position < data.size(); position++) {
        	VideoCategoryItem comp = data.get(position);
            if (item.getId() == comp.getId()) {
                return position;
            }
        }
        return -1;
    }

    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View row = convertView;
        final ViewHolder holder;
        
        if(row == null)
        {
            // This a new view we inflate the new layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
            holder = new ViewHolder();
            
            holder.seriesTitle = (TextView) row.findViewById(R.id.title);
            holder.seriesRow = (LinearLayout) row.findViewById(R.id.linearLayout);
            holder.seriesRemoveIcon = (ImageView) row.findViewById(R.id.removeIcon);

            row.setTag(holder);                        
        }
        else
        {
            // View recycled !
            holder = (ViewHolder) row.getTag();
        }        

		// A position at or past the end, such as 3 for a list of 3, returns the row unbound
		// instead of throwing.
		if (position >= data.size()) {
			return row;
		}		

        // Retrieve the item
        final VideoCategoryItem item = data.get(position);
        String title = Html.fromHtml(item.getNm()).toString();
        holder.seriesTitle.setText(title);


        
        
        // set background accordingly

        if (position % 2 == 0) {
	        // Positions 0, 2 and 4 take tlod_row_odd, and 1 and 3 take tlod_row_even.
	        holder.seriesRow.setBackgroundColor(resources.getColor(R.color.tlod_row_odd));
        }
        else {
	        holder.seriesRow.setBackgroundColor(resources.getColor(R.color.tlod_row_even));
        }
        
        // ContextCompat.getColor resolves the color on every Android level, and the filter tints
        // the icon red on each bind.
        holder.seriesRemoveIcon.setColorFilter(ContextCompat.getColor(context, R.color.tlod_red));

        
        
        holder.seriesRemoveIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title comes from the row's label, so it is the decoded name, not the raw
				// one.
				String seriesTitle = holder.seriesTitle.getText().toString();
				Log.i(TAG, "remove "+seriesTitle);
				// The list is not refreshed here; the row stays until new data comes through
				// setData.
				AudioPlayerApp.downloadService.deleteSeriesDir(seriesTitle);
			}
        	
        });

        return row;
    }            
        
	/**
	 * Replaces the list by reference and redraws; getCount, getItem and getView all read this
	 * field.
	 */
	public void setData(ArrayList<VideoCategoryItem> data) {
		this.data=data;
        this.notifyDataSetChanged();
	}

	/**
	 * Count and items come from the list setData last gave, not the one the constructor got.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public VideoCategoryItem getItem(int position) {
		return data.get(position);
	}
    
	public void setDataAt(int position, VideoCategoryItem item) {
		Log.i(TAG, "setDataAt "+position);
		// Writes into the current list in place, so position must be within its bounds.
		this.data.set(position, item);  
        this.notifyDataSetChanged();
	}

	/**
	 * Holds the row, title and remove icon, looked up once per inflated row.
	 */
	public static class ViewHolder
    {
		public LinearLayout seriesRow;
		public ImageView seriesRemoveIcon;
		public TextView seriesTitle;

    }
}
