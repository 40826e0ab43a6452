/*
 * Lists downloaded seasons for offline use, one row per category item, each showing its download
 * state from the download service. Each bind decodes the season name and asks the service whether
 * that season, keyed by decoded title and series name, is pending or succeeded. From the answer it
 * picks the row color and the icon to show; edit mode swaps the status icons for a remove icon.
 * The remove and repeat icons call the service to delete or recover the season's directory.
 * setData swaps in a new list, which the count and item overrides follow, and setDataAt replaces
 * one entry in place; both redraw.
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

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

public class OfflineSeasonListViewAdapter extends ArrayAdapter<VideoCategoryItem> {
	public int layoutResourceId;    
    public Context context;
    public Resources resources;

    public ArrayList<VideoCategoryItem> data = new ArrayList<VideoCategoryItem>();
    public static final String TAG = "OfflineSeasonListViewAd";
    /**
     * Fixed at construction; when true, rows that are not pending show only the remove icon.
     */
    public Boolean isEdit = false;

    /**
     * ctxt must be an Activity, because getView casts it to get its layout inflater; data must be
     * non-null, since its size is logged at once.
     */
    public OfflineSeasonListViewAdapter(Context ctxt, int resource, ArrayList<VideoCategoryItem> data, Resources res, Boolean isEdit) {
        super(ctxt, resource, data);
        this.layoutResourceId = resource;
        this.context = ctxt;
        this.data = data;
        this.resources = res;
        this.isEdit = isEdit;
        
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
            
            holder.seasonTitle = (TextView) row.findViewById(R.id.title);
            holder.seasonRow = (LinearLayout) row.findViewById(R.id.linearLayout);
            holder.removeIcon = (ImageView) row.findViewById(R.id.removeIcon);
            holder.repeatIcon = (ImageView) row.findViewById(R.id.repeatIcon);
            holder.downloadIcon = (ImageView) row.findViewById(R.id.downloadIcon);
            holder.errorIcon = (ImageView) row.findViewById(R.id.errorIcon);
            holder.pendingIcon = (ImageView) row.findViewById(R.id.pendingIcon);

            row.setTag(holder);                        
        }
        else
        {
            // View recycled !
            holder = (ViewHolder) row.getTag();
        }        
 
        // guard against a position outside the current data
		if (position > data.size()-1 || position < 0) {
			// A negative position, or one past the end such as 5 when the list holds 3, returns
			// the row unbound instead of throwing.
			Log.e(TAG, "getView, bad index");
			return row;
		}		


        // Retrieve the item
        final VideoCategoryItem item = data.get(position);
        String title = Html.fromHtml(item.getNm()).toString();
        holder.seasonTitle.setText(title);

        // The decoded title, not the raw name, is the key passed to the service along with the
        // series name.
        Boolean downloadPending = AudioPlayerApp.downloadService.seasonDownloadPending(title, item.getSeriesNm());
        Boolean succeeded = AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(title, item.getSeriesNm());

        // set background accordingly

        if (!downloadPending && succeeded) {
        	// Only seasons that are fully downloaded and not pending get stripes: positions 0, 2
        	// and 4 take tlod_row_odd, and 1 and 3 take tlod_row_even.
        	if (position % 2 == 0) {
		        holder.seasonRow.setBackgroundColor(resources.getColor(R.color.tlod_row_odd));
	        }
	        else {
		        holder.seasonRow.setBackgroundColor(resources.getColor(R.color.tlod_row_even));
	        }
        }
        else {
	        // Pending or failed seasons share one color whatever their position.
	        holder.seasonRow.setBackgroundColor(resources.getColor(R.color.track_row_even));
        }
        
        // Pending wins over edit mode: such a row shows only the pending icon, so no remove icon
        // is offered while the download runs.
        if (downloadPending) {
        	holder.repeatIcon.setVisibility(View.GONE);
			holder.removeIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.pendingIcon.setVisibility(View.VISIBLE);
        }
        else {
        	if (isEdit) {
        		// in edit mode only the remove icon is shown
        		if (succeeded) {
                    holder.repeatIcon.setVisibility(View.GONE);        			
        		}
        		else {
                    holder.repeatIcon.setVisibility(View.GONE);        			
        		}
				holder.removeIcon.setVisibility(View.VISIBLE);  
	            holder.downloadIcon.setVisibility(View.GONE);
	            holder.errorIcon.setVisibility(View.GONE);
	            holder.pendingIcon.setVisibility(View.GONE);
        	}
        	else {
				// Outside edit mode the row shows exactly one status icon: download when
				// succeeded, error otherwise.
				holder.removeIcon.setVisibility(View.GONE);        	
	        	holder.repeatIcon.setVisibility(View.GONE);
	            holder.pendingIcon.setVisibility(View.GONE);
	            if (succeeded) {
		            holder.downloadIcon.setVisibility(View.VISIBLE);
		            holder.errorIcon.setVisibility(View.GONE);
	
	            }
	            else {
		            holder.downloadIcon.setVisibility(View.GONE);
		            holder.errorIcon.setVisibility(View.VISIBLE);
	
	            }
	            
	            
	            
        	}
        }
        
        
        // Listeners are set again on every bind, so a recycled row's click acts on the item it now
        // shows.
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The title is read back from the row's label, which holds the same decoded name
                // used for the status lookups.
                String seasonTitle = holder.seasonTitle.getText().toString(); 
				Log.i(TAG, "remove "+seasonTitle);
				// The list is not refreshed here, so the season's row stays until new data comes
				// through setData.
				AudioPlayerApp.downloadService.deleteSeasonDir(seasonTitle, item.getSeriesNm());
			}
        	
        });
        
        holder.repeatIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String seasonTitle = holder.seasonTitle.getText().toString(); 
				Log.i(TAG, "recover "+seasonTitle);
				AudioPlayerApp.downloadService.recoverSeasonDir(seasonTitle, item.getSeriesNm());
			}
        	
        });

        return row;
    }            
        
	/**
	 * Replaces the list by reference and redraws, so later changes the caller makes to that list
	 * show on the next redraw.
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
		// Throws IndexOutOfBoundsException for a position outside the current list.
		return data.get(position);
	}
    
	public void setDataAt(int position, VideoCategoryItem item) {
		Log.i(TAG, "setDataAt "+position);
		// Writes into the current list, which is the caller's own list object, so position must be
		// within its bounds.
		this.data.set(position, item);  
        this.notifyDataSetChanged();
	}

	/**
	 * Holds the title, the row and the five icons, looked up once per inflated row.
	 */
	public static class ViewHolder
    {
		public LinearLayout seasonRow;
		public ImageView removeIcon;
		public TextView seasonTitle;
		public ImageView repeatIcon;
		public ImageView downloadIcon;
		public ImageView errorIcon;
		public ImageView pendingIcon;


    }
}
