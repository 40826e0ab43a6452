/*
 * Binds MediaItem entries to grid cells whose width is worked out from the parent's current width.
 * Event items get a relative date line, and other items get a duration or a live TV label. Each
 * cell's image is loaded with Glide, and each loaded bitmap is also saved as the poster file for
 * the series title. When an item has no URL, that saved poster is decoded from disk instead. Edit
 * mode shows a remove button that deletes the series directory through
 * AudioPlayerApp.downloadService. getView, getCount and getItem all read the data field, which
 * setData and setDataAt change before notifying.
 */
package com.vallazo.android.lac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.task.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class VideosGridViewAdapter extends ArrayAdapter<MediaItem> {
	public static final String TAG = "VideosGridViewAdap";
	/**
	 * These are height-to-width ratios: portrait cells are 1.5 times as tall as wide, and
	 * landscape cells use 9/16.
	 */
	public static final float portraitRatio = 1.5f;
    public static final float landscapeRatio = 0.5625f;
    /**
     * A dp allowance that is spread over the gaps between cells in a row.
     */
    public static final int imageSpacingHorizontal = 8;
	
	public Context context;
    public int layoutResourceId;
    public String galleryLayout;
    public ArrayList<MediaItem> data = null;
    public Resources resources;
    /**
     * Read only when a row is first inflated, so recycled rows keep the remove-button visibility
     * they got then.
     */
    public Boolean isEdit;
    /**
     * When true, the tagline line shows a start date built from getEpisodeNum instead of the
     * duration label.
     */
    public Boolean isEvents;

    public VideosGridViewAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> data, String galleryLayout, Resources resources, Boolean isEdit, Boolean isEvents) {
    	super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.resources = resources;
        this.isEdit = isEdit;
        this.isEvents = isEvents;
        this.galleryLayout = galleryLayout;
    }
    
    /**
     * Compares the given category item's id with each media item's id and returns the first
     * matching index, or -1 when there is none.
     */
    public int getIndexOf(VideoCategoryItem item) {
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
 
        if (row == null) {
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.removeButton = (ImageView) row.findViewById(R.id.removeButton);
            holder.titleText = (TextView) row.findViewById(R.id.thumbnailText);
            holder.taglineText = (TextView) row.findViewById(R.id.thumbnailTagline);
            holder.thumbnailFrame = (FrameLayout) row.findViewById(R.id.thumbnailFrame);
            holder.durationText = (TextView) row.findViewById(R.id.durationText);
            holder.premiumText = (TextView) row.findViewById(R.id.premiumText);
            holder.liveTvLabelText = (TextView) row.findViewById(R.id.liveTVLabelText);
            
            // The visibility is set here and not on each bind, so it follows isEdit as it was when
            // the row was created.
            if (isEdit) {
            	holder.removeButton.setVisibility(View.VISIBLE);
            } else {
            	holder.removeButton.setVisibility(View.GONE);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
 
        // Final so the click listener and the Glide target can capture the item of this bind.
        final MediaItem item = data.get(position);
        String title = Html.fromHtml(item.getNm()).toString();
        holder.titleText.setText(title);
        
        String tagline = Html.fromHtml(item.getTagline()).toString();
        if (isEvents) {
        	String dateTxt = "";
        	holder.durationText.setVisibility(View.GONE);
        	// getEpisodeNum is read as seconds since the epoch, so 90000 becomes a Date of
        	// 90,000,000 ms.
        	Long startSeconds = Long.valueOf(item.getEpisodeNum());
        	Date date = new Date(startSeconds * DateUtils.SECOND_IN_MILLIS);
        	SimpleDateFormat dateFormat;
        	// Days since the epoch in the local time zone, so the difference holds across month ends.
        	long eventDay = (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / DateUtils.DAY_IN_MILLIS;
        	
        	// Today's day number uses the same offset formula, so the difference between the two
        	// counts whole local calendar days.
        	long now = System.currentTimeMillis();
        	long thisDay = (now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        	
        	// minutes past the full hour decide whether the time shows minutes
        	long episodeNum = Long.valueOf(item.getEpisodeNum());
        	// Leaves the seconds past the full hour. A value exactly on the hour selects "ha z".
        	long mod = episodeNum % (3600 * 24);
        	// Example: 5400 seconds stays 5400 after the day step, 1800 after the hour step, and
        	// gives 30 minutes, which selects "h:mma z". 7200 gives 0 and selects "ha z".
        	episodeNum = mod;
        	mod = episodeNum % (3600);
        	episodeNum = mod;
        	long minutes = (episodeNum) / 60;
        	if (minutes < 1) {
        		dateFormat = new SimpleDateFormat("ha z");
        	} else {
        		dateFormat = new SimpleDateFormat("h:mma z");
        	}
    
        		Log.i(TAG, "getView, eventDay = "+eventDay);
        		Log.i(TAG, "getView, thisDay = "+thisDay);
        		// This compares calendar days. Zero or negative counts as Today, 1 as Tomorrow, 2 to
        		// 6 prefix the weekday name, and anything else prefixes month and day.
        		long daysTill = (eventDay - thisDay);
        		if (daysTill < 1) {
        			dateTxt = "Today "+dateFormat.format(date);
        		} else if (daysTill < 2) {
        			dateTxt = "Tomorrow "+dateFormat.format(date);
        		} else if (daysTill < 7) {
        			// toPattern returns the chosen time pattern, so the weekday is put before it,
        			// as in "EEEE h:mma z".
        			dateFormat = new SimpleDateFormat("EEEE " + dateFormat.toPattern());
            		dateTxt = dateFormat.format(date);
        		} else {
        			dateFormat = new SimpleDateFormat("MMM d " + dateFormat.toPattern());
        			dateTxt = dateFormat.format(date);
        		}

        	// A tagline that is not blank follows the date after " | ".
        	if (tagline.trim().length() > 0) {
        		dateTxt = dateTxt + " | "+tagline;
            }
        	holder.taglineText.setText(dateTxt);
        } else {
        	// The duration counts as absent when it is null, blank, "00:00:00" or "false", and the
        	// live TV label shows in its place.
        	if (item.getDuration() == null || item.getDuration().trim().equals("") || item.getDuration().trim().equals("00:00:00") || item.getDuration().trim().equals("false")) {
        		holder.durationText.setVisibility(View.GONE);
        		holder.liveTvLabelText.setVisibility(View.VISIBLE);
        	} else {
        		holder.durationText.setText(item.getDuration().trim());
        		holder.durationText.setVisibility(View.VISIBLE);
        		holder.liveTvLabelText.setVisibility(View.GONE);
        	}
            holder.taglineText.setText(tagline);
        }
        
        boolean isPremiumAccess = KatapyChannelApplication.getInstance(this.getContext()).isAuthorizedForPremium(item);
        if (isPremiumAccess) {
        	holder.premiumText.setVisibility(View.GONE);
        } else {
        	holder.premiumText.setVisibility(View.VISIBLE);
        }
        // The title is forced visible on every bind.
        holder.titleText.setVisibility(View.VISIBLE);
        
        // A new listener is set on every bind so a recycled row's button acts on its current item.
        // The directory is named by the raw getNm value, not the HTML-decoded title.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String seriesTitle = item.getNm();
				Log.i(TAG, "remove "+seriesTitle);
				AudioPlayerApp.downloadService.deleteSeriesDir(seriesTitle);
			}
		});
        
        // The parent's width inside its padding, in dp, is shared among as many cells as fit. A
        // parent narrower than two cells, or not yet laid out, gets one cell with no border.
        int width = (int) (Math.max(0, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / getContext().getResources().getDisplayMetrics().density);
		// Example: 360 dp in landscape gives 2 cells, borders 8, a width of 172 dp and a height of
		// 96.75 dp. In portrait, 360 dp gives 3 cells, borders 4, a width of 116 dp and a height
		// of 174 dp. Integer division already floors width/150.
		double numImages = Math.max(1, Math.floor(width / ("landscape".equals(galleryLayout)?150:120)));
		double borders = numImages > 1 ? imageSpacingHorizontal / (numImages - 1) : 0;
		Double targetWidth = (width / numImages)-borders;
		// The params are changed in place and then set again in each branch below, which applies
		// the new width and height together.
		ViewGroup.LayoutParams layoutParams = holder.thumbnailFrame.getLayoutParams();
		layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetWidth.floatValue(), getContext().getResources().getDisplayMetrics());
		
        String imageUrl = null;
		// Landscape cells load getImgthumb, and portrait cells load getPoster.
		if ("landscape".equals(galleryLayout)) {
		    imageUrl = Html.fromHtml(item.getImgthumb()).toString();
		    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetWidth.floatValue() * landscapeRatio, getContext().getResources().getDisplayMetrics());
			holder.thumbnailFrame.setLayoutParams(layoutParams);
		} else {
		    imageUrl = Html.fromHtml(item.getPoster()).toString();
			layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetWidth.floatValue() * portraitRatio, getContext().getResources().getDisplayMetrics());
			holder.thumbnailFrame.setLayoutParams(layoutParams);
		}
		
		if (!imageUrl.equals("")) {
			// The anonymous target needs a final reference to the holder. A target on the image
			// view cancels the load an earlier bind of this row started.
			final ViewHolder targetHolder = holder;
			Glide.with(getContext()).load(imageUrl).asBitmap().into(new BitmapImageViewTarget(targetHolder.image) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
					// Overriding onResourceReady sets the bitmap directly, with no animation.
					targetHolder.image.setImageBitmap(resource);
					// Each successful load rewrites the series poster file on a separate
					// SaveImageTask thread, so the UI thread does not wait for the write.
					File posterFile = AudioPlayerApp.downloadService.createSeriesPosterFile(item.getNm());
					SaveImageTask saveImageTask = new SaveImageTask(posterFile, resource);
					saveImageTask.addListener(new SaveImageTask.SaveImageCompleteListener() {
						
						@Override
						public void onSuccess(Thread thread) {
						}
						
						// A failed save is only logged, and the cell keeps the bitmap already
						// shown.
						@Override
						public void onFailed(Thread thread, String message) {
							Log.e(TAG, "Unable to save poster for series "+item.getNm());
						}
					});
					saveImageTask.start();
					return;
				}
			});
		} else {
			// Without a URL, the poster saved earlier for the series title is decoded from disk if
			// one exists, after any load an earlier bind of this row started is cleared.
			Glide.clear(holder.image);
			// A null result means no saved poster exists, and the image is left cleared.
			File posterFile = AudioPlayerApp.downloadService.scanSeriesPosterFile(item.getNm());
			if (posterFile != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_8888 uses 4 bytes per pixel for the decoded poster.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	
				FileInputStream fileStream = null;
				try {
					fileStream = new FileInputStream(posterFile);
					// decodeStream returns null when the file cannot be decoded, and the image is
					// then cleared.
					Bitmap bitmap = BitmapFactory.decodeStream(fileStream, null, options);
					holder.image.setImageBitmap(bitmap);
					fileStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Unable to read poster for series "+item.getNm());
				}
			} else {
				Log.i(TAG, "unable to locate posterFile for "+item.getNm());
			}
		}
        
        return row;
    }
 
    public static class ViewHolder {
        public TextView titleText;
        public TextView taglineText;
        public ImageView image;
        public ImageView removeButton;
        public FrameLayout thumbnailFrame;
        public TextView durationText;
        public TextView premiumText;
        public TextView liveTvLabelText;
    }
    
    /**
     * Replaces the list this adapter reads in getView, getCount and getItem, and asks the
     * attached view to re-bind.
     */
    public void setData(ArrayList<MediaItem> seriesList) {
    	data = seriesList;
		super.notifyDataSetChanged();
	}

    /**
     * Overridden to read the data field, so a list replaced by setData is what the grid counts.
     */
    @Override
    public int getCount() {
    	return data.size();
    }

    @Override
    public MediaItem getItem(int position) {
    	return data.get(position);
    }

    /**
     * The index must be from 0 to size minus 1, or ArrayList.set throws IndexOutOfBoundsException.
     * The notify makes visible rows bind again.
     */
    public void setDataAt(int index, MediaItem item) {
    	Log.i(TAG, "setDataAt "+index);
    	data.set(index, item);
		super.notifyDataSetChanged();
	}
}
