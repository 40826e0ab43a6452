/*
 * Binds each category item to a reusable thumbnail cell for a list or grid view. getView inflates
 * the cell layout once per row and caches its three child views in a ViewHolder kept as the row's
 * tag. On every bind it sets the decoded name with an optional video count, the visibility of the
 * title and premium labels, and the frame's pixel size. The frame size comes from the
 * galleryLayout string given at construction: landscape, or portrait for any other value.
 * getIndexOf maps an item back to its row by id.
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
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

public class GalleryThumbnailsViewAdapter extends ArrayAdapter<VideoCategoryItem> {
    /**
     * These values are compared with galleryLayout, but only LAYOUT_LANDSCAPE is checked, so
     * LAYOUT_PORTRAIT and any other string, null included, give the portrait size.
     */
    public static final String LAYOUT_PORTRAIT = "portrait";
    public static final String LAYOUT_LANDSCAPE = "landscape";

    /**
     * These sizes are in dp and are converted to pixels for each bind.
     */
    public static final int PORTRAIT_HEIGHT = 200;
    /**
     * Portrait frames are 133 by 200 dp, about 2:3, and landscape frames are 240 by 135 dp,
     * exactly 16:9.
     */
    public static final int PORTRAIT_WIDTH = 133;
    public static final int LANDSCAPE_HEIGHT = 135;
    public static final int LANDSCAPE_WIDTH = 240;
    public static final String TAG = "GalleryThumbnailsViewAd";

    public int layoutResourceId;    
    public Context context;
    public Resources resources;
    public String galleryLayout;
    public ArrayList<VideoCategoryItem> data = new ArrayList<VideoCategoryItem>();
    /**
     * When true, getView appends the item's video count to its name; setting this public field
     * changes rows bound after that.
     */
    public Boolean displayCounts = true;


    /**
     * ctxt must be an Activity, because getView casts it to get its layout inflater.
     */
    public GalleryThumbnailsViewAdapter(Context ctxt, int resource, ArrayList<VideoCategoryItem> data, String gLayout, Resources res) {
        super(ctxt, resource, data);
        this.layoutResourceId = resource;
        this.context = ctxt;
        this.data = data;
        this.galleryLayout = gLayout;
        this.resources = res;
    }

    /**
     * Scans data from the start and returns the position of the first item whose getId() equals
     * item's by ==, or -1 when none matches or the list is empty; item must not be null.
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
        ViewHolder holder = null;
        
        // A null convertView means no row can be reused, so the layout is inflated and its child
        // views are looked up once and cached on the row's tag; recycled rows skip both steps.
        if(row == null)
        {
            // This a new view we inflate the new layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with attachToRoot false builds layout params suited to the parent,
            // while the list view attaches the row itself.
            row = inflater.inflate(layoutResourceId, parent, false);            
            holder = new ViewHolder();
            
            holder.thumbnailText = (TextView) row.findViewById(R.id.thumbnailText);
            holder.thumbnailFrame = (FrameLayout) row.findViewById(R.id.thumbnailFrame);
            holder.premiumText = (TextView) row.findViewById(R.id.premiumText);

            row.setTag(holder);                        
        }
        else
        {
            // View recycled !
            holder = (ViewHolder) row.getTag();
        }        
 
        final VideoCategoryItem item = data.get(position);
        // Html.fromHtml turns markup and entities in the stored name into plain text, so "Rock
        // &amp; Roll" becomes "Rock & Roll".
        String itemName =  Html.fromHtml(item.getNm()).toString();
        
        if (displayCounts) {
        	// With counts on, the name "Drama" with a count of 12 shows as "Drama (12)".
        	itemName = itemName + " (" + item.getVideocount() + ")";
        }
        holder.thumbnailText.setText(itemName);
        // show the text only when the title is known not to be part of the image
        if (item.getTitleInImage() != null && !item.getTitleInImage()) {
	        holder.thumbnailText.setVisibility(View.VISIBLE);
        }
        else {
	        // Reached when the flag is null or true; both hide the label.
	        holder.thumbnailText.setVisibility(View.GONE);        	
        }
        
        // show the premium label when the user is not authorized for this item
        if (KatapyChannelApplication.getInstance(getContext()).isAuthorizedForPremium(item)) {
			holder.premiumText.setVisibility(View.GONE);        	
        	
        }
        else {
			holder.premiumText.setVisibility(View.VISIBLE);        	
        }
        
        // The constant is the receiver of equals, so a null galleryLayout takes the portrait
        // branch instead of throwing.
        if (LAYOUT_LANDSCAPE.equals(galleryLayout)) {    
	        ViewGroup.LayoutParams layout = holder.thumbnailFrame.getLayoutParams(); 
	        // applyDimension multiplies dp by the display density and the int cast truncates: at
	        // density 2.0 the frame is 480 by 270 px, and at 1.5 it is 360 by 202, since 202.5
	        // loses its fraction.
	        layout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LANDSCAPE_WIDTH, getContext().getResources().getDisplayMetrics() );
	        layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LANDSCAPE_HEIGHT, getContext().getResources().getDisplayMetrics() );  
	        // The changed params are set back so the frame lays out at the new size; this runs on
	        // every bind, so a recycled row always takes the current mode's size.
	        holder.thumbnailFrame.setLayoutParams(layout); 
        }
        else {
	        ViewGroup.LayoutParams layout = holder.thumbnailFrame.getLayoutParams();    
	        layout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PORTRAIT_WIDTH, getContext().getResources().getDisplayMetrics() );
	        // At density 1.5 the portrait frame is 199 by 300 px, because 133 times 1.5 is 199.5
	        // and the cast drops the fraction.
	        layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PORTRAIT_HEIGHT, getContext().getResources().getDisplayMetrics() );  
	        holder.thumbnailFrame.setLayoutParams(layout);
        }    
        

        
        return row;
    }    

	/**
	 * Holds the three child views found once per inflated row, so later binds avoid findViewById.
	 */
	public static class ViewHolder
    {
		public FrameLayout thumbnailFrame;
		public TextView thumbnailText;
		public TextView premiumText;

    }
}
