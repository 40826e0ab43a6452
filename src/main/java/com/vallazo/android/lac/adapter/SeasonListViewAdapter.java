/*
 * Lists the seasons of a series for download. Each row shows the decoded name on alternating
 * stripes, an optional poster loaded by Glide and at most one status icon from the download
 * service. A row is pending when the service reports a pending download for the item's code.
 * Otherwise a season the service reports as downloaded shows a success or error icon, and any
 * other shows none. Rows are inflated once and reused through a ViewHolder on the row tag.
 * setDataAt replaces one entry and redraws; the row count is ArrayAdapter's own, taken from the
 * list given to the constructor.
 */
package com.vallazo.android.lac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

public class SeasonListViewAdapter extends ArrayAdapter<VideoCategoryItem> {
	public int layoutResourceId;    
    public Context context;
    public Resources resources;

    public ArrayList<VideoCategoryItem> data = new ArrayList<VideoCategoryItem>();
    public static final String TAG = "SeasonListViewAdap";

    /**
     * ctxt must be an Activity, because getView casts it to get its layout inflater; data must be
     * non-null, since its size is logged at once.
     */
    public SeasonListViewAdapter(Context ctxt, int resource, ArrayList<VideoCategoryItem> data, Resources res) {
        super(ctxt, resource, data);
        this.layoutResourceId = resource;
        this.context = ctxt;
        this.data = data;
        this.resources = res;
        
        Log.i(TAG, "data length "+data.size());
    }

    /**
     * Returns the position of the first item whose getId() equals item's by ==, or -1 when none
     * matches.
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
            holder.seasonDownloadIcon = (ImageView) row.findViewById(R.id.downloadIcon);
            holder.seasonErrorIcon = (ImageView) row.findViewById(R.id.errorIcon);
            holder.seasonPendingIcon = (ImageView) row.findViewById(R.id.pendingIcon);
            holder.seasonPosterImage = (ImageView) row.findViewById(R.id.posterImage);

            row.setTag(holder);                        
        }
        else
        {
            // View recycled !
            holder = (ViewHolder) row.getTag();
        }        
 
        // Retrieve the item
        final VideoCategoryItem item = data.get(position);
        // The decoded name is for display only; the download checks below pass the raw name.
        String title = Html.fromHtml(item.getNm()).toString();
        holder.seasonTitle.setText(title);

        
        
        // set background accordingly

        if (position % 2 == 0) {
	        // Positions 0, 2 and 4 take tlod_row_odd, and 1 and 3 take tlod_row_even.
	        holder.seasonRow.setBackgroundColor(resources.getColor(R.color.tlod_row_odd));
        }
        else {
	        holder.seasonRow.setBackgroundColor(resources.getColor(R.color.tlod_row_even));
        }
        

        
        // With no download service, the three status icons keep whatever visibility the layout or
        // the row's previous bind gave them.
        if (AudioPlayerApp.downloadService != null) {
	        // Pending is looked up by the item's code, while the on-disk checks below use name and
	        // series name.
	        if (AudioPlayerApp.downloadService.seasonDownloadPending(item.getCd())) {
	            holder.seasonDownloadIcon.setVisibility(View.GONE);
	            holder.seasonErrorIcon.setVisibility(View.GONE);
	            holder.seasonPendingIcon.setVisibility(View.VISIBLE);
	        }
	        else {
	        	
	        	// Only a season the service reports as downloaded gets a success or error icon;
	        	// any other shows no status icon.
	        	if (AudioPlayerApp.downloadService.seasonDownloaded(item.getNm(), item.getSeriesNm())) {
		        	boolean downloadSucceeded = AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(item.getNm(), item.getSeriesNm());
		        	if (downloadSucceeded){
		                holder.seasonDownloadIcon.setVisibility(View.VISIBLE);
		                holder.seasonErrorIcon.setVisibility(View.GONE);
		                holder.seasonPendingIcon.setVisibility(View.GONE);
		        	}
		        	else {
		                holder.seasonDownloadIcon.setVisibility(View.GONE);
		                holder.seasonErrorIcon.setVisibility(View.VISIBLE);
		                holder.seasonPendingIcon.setVisibility(View.GONE);

		        	}
	        	}
	        	else {
		            holder.seasonDownloadIcon.setVisibility(View.GONE);
		            holder.seasonErrorIcon.setVisibility(View.GONE);
		            holder.seasonPendingIcon.setVisibility(View.GONE);
	        	}
	        } 
	        
	
        }
        
        String imagePath = Html.fromHtml(item.getPoster()).toString();
        
		// Rows without a poster path hide the image view, and rows with one make it visible again,
		// since a recycled row may have been hidden.
		if (!imagePath.equals("")) {
			holder.seasonPosterImage.setVisibility(View.VISIBLE);
			
			// Glide loads the bitmap asynchronously, and the target sets it on this holder's image
			// view once it is ready. A target on the image view clears the view and cancels the
			// load an earlier bind of this recycled row started.
			Glide
	        .with(getContext())
	        .load(imagePath)
	        .asBitmap()
	        .into(new BitmapImageViewTarget(holder.seasonPosterImage) {
        	@Override
        	public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
        		holder.seasonPosterImage.setImageBitmap(resource);
        	}
        });
		}
		else {
			holder.seasonPosterImage.setVisibility(View.GONE);	
		}
		
        
        
        
        return row;
    }            
    
	/**
	 * Writes into data in place, which is the list the constructor was given, and redraws;
	 * position must be within its bounds.
	 */
	public void setDataAt(int position, VideoCategoryItem item) {
		Log.i(TAG, "setDataAt "+position);
		this.data.set(position, item);  
        this.notifyDataSetChanged();
	}

	/**
	 * Holds the row, title, three status icons and poster view, looked up once per inflated row.
	 */
	public static class ViewHolder
    {
		public LinearLayout seasonRow;
		public TextView seasonTitle;
		public ImageView seasonDownloadIcon;
		public ImageView seasonErrorIcon;
		public ImageView seasonPendingIcon;
		public ImageView seasonPosterImage;

    }
}
