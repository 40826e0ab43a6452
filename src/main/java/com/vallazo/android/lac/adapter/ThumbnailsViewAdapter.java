/*
 * Binds a list of MediaItem entries to recycled rows and reuses each row's child views through a
 * ViewHolder kept in the row's tag. getView decodes the title and tagline from HTML. It shows
 * either the tagline or a live TV label, sizes the thumbnail frame to a fixed dp size picked by
 * galleryLayout, and shows a premium label when the application instance does not authorize the
 * item. getIndexOf finds an item's position by id. The context must be an Activity, because
 * inflation casts it to one.
 */
package com.vallazo.android.lac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;

import java.util.ArrayList;

public class ThumbnailsViewAdapter extends ArrayAdapter<MediaItem> {
	public static final String TAG = "ThumbnailsViewAdapter";
	public Context context;
    public int layoutResourceId;
    /**
     * Only a value equal to LAYOUT_LANDSCAPE selects the landscape size; any other value, null
     * included, gives the portrait size.
     */
    public String galleryLayout;
    public ArrayList<MediaItem> data = null;
    public Resources resources;

    public static final String LAYOUT_PORTRAIT = "portrait";
    public static final String LAYOUT_LANDSCAPE = "landscape";
    
    /**
     * Sizes in dp: 240 by 135 is a 16:9 frame, and 133 by 200 is close to 2:3.
     */
    public static final int LANDSCAPE_WIDTH = 240;
    public static final int LANDSCAPE_HEIGHT = 135;
    public static final int PORTRAIT_WIDTH = 133;
    public static final int PORTRAIT_HEIGHT = 200;

    public ThumbnailsViewAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> data, String galleryLayout, Resources resources) {
    	super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.galleryLayout = galleryLayout;
        this.resources = resources;
    }
    
    /**
     * Scans the list in order and returns the first index whose id matches, or -1 when nothing
     * matches or the list is empty. For ids [4, 7, 7], item id 7 gives 1.
     */
    public int getIndexOf(MediaItem item) {
		int index = -1;
		for (int i = 0; i < data.size(); i++) {
			MediaItem comp = data.get(i);
			if (item.getId() == comp.getId()) {
				index = i;
				break;
			}
		}
		return index;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
 
        // A row is inflated without attaching it, because the list view adds it itself. The holder
        // is stored in the tag so that recycled rows skip the findViewById lookups.
        if(row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new ViewHolder();
            holder.titleText = (TextView)row.findViewById(R.id.thumbnailText);
            holder.thumbnailFrame = (FrameLayout)row.findViewById(R.id.thumbnailFrame);
            holder.taglineText = (TextView)row.findViewById(R.id.durationText);
            holder.premiumText = (TextView)row.findViewById(R.id.premiumText);
            holder.liveTvLabelText = (TextView)row.findViewById(R.id.liveTVLabelText);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
 
        MediaItem item = data.get(position);
        String title = Html.fromHtml(item.getNm()).toString();
        String tagline = Html.fromHtml(item.getTagline()).toString();
        holder.titleText.setText(title);
        
        // Both labels are set on every bind, because a recycled row still carries the previous
        // item's visibility. A tagline of only spaces counts as blank.
        if (tagline == null || tagline.trim().equals("")) {
        	holder.taglineText.setVisibility(View.GONE);
        	holder.liveTvLabelText.setVisibility(View.VISIBLE);
        } else {
        	holder.taglineText.setText(tagline);
        	holder.taglineText.setVisibility(View.VISIBLE);
        	holder.liveTvLabelText.setVisibility(View.GONE);
        }
     // set landscape layout
        if (ThumbnailsViewAdapter.LAYOUT_LANDSCAPE.equals(galleryLayout)) {
        	// The inflated params are changed in place and set again so the frame lays out anew.
        	// At density 2.0 the frame is 480 by 270 pixels, and the cast drops any fraction.
        	ViewGroup.LayoutParams params = holder.thumbnailFrame.getLayoutParams();
        	// Converts dp to pixels for the current density.
        	params.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					LANDSCAPE_WIDTH,
					getContext().getResources().getDisplayMetrics());
        	params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					LANDSCAPE_HEIGHT,
					getContext().getResources().getDisplayMetrics());
        	holder.thumbnailFrame.setLayoutParams(params);
        // set portrait layout	
        } else {
        	ViewGroup.LayoutParams params = holder.thumbnailFrame.getLayoutParams();
        	params.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					PORTRAIT_WIDTH,
					getContext().getResources().getDisplayMetrics());
        	params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					PORTRAIT_HEIGHT,
					getContext().getResources().getDisplayMetrics());
        	holder.thumbnailFrame.setLayoutParams(params);
        }
        // The premium label shows only when the item is not authorized, and it is set in both
        // cases for recycled rows.
        boolean isPremiumAccess = KatapyChannelApplication.getInstance(this.getContext()).isAuthorizedForPremium(item);
        if (isPremiumAccess) {
        	holder.premiumText.setVisibility(View.GONE);
        } else {
        	holder.premiumText.setVisibility(View.VISIBLE);
        }
        
        return row;
    }
 
    public static class ViewHolder {
        public TextView titleText;
        public TextView taglineText;
        public FrameLayout thumbnailFrame;
        public TextView premiumText;
        public TextView liveTvLabelText;
    }
}
