/*
 * Supplies a ViewPager with one page per category item of a gallery, each page a center-cropped
 * image that can open a show screen when tapped. The constructor copies the gallery's item array
 * into data, which sets the page count. instantiateItem inflates a page and wires its click. It
 * loads the image either from a URL through Glide or from a poster file the download service
 * finds, then adds the page to the container and returns that same view as the page key.
 * destroyItem removes the page, and isViewFromObject matches keys to views by identity.
 */
package com.vallazo.android.lac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageSlideAdapter extends PagerAdapter {
	public static final String TAG = "ImageSlideAdapter";

	public Context context;
    public VideoCategoryItem gallery = null;
    public ArrayList<VideoCategoryItem> data = new ArrayList<VideoCategoryItem>();

    public ImageSlideAdapter(Context ctxt, VideoCategoryItem gallery) {
        this.context = ctxt;
        this.gallery = gallery;
        if (gallery != null) {
        	// A null gallery leaves data as the empty list, so the pager shows no pages instead of
        	// failing.
        	this.data = new ArrayList<VideoCategoryItem>(Arrays.asList(gallery.getVideoCategoryItems()));
        }
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // context must be an Activity for this cast; attachToRoot is false because the page is
        // added to the container explicitly below.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.viewpager_image, container, false);
        
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_display);
        final VideoCategoryItem item = this.data.get(position);

        imageView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                Log.i(TAG, "clickedItem: " + position);
	                // Only items whose feed contains "/show" open ShowActivity, with the library
	                // code as "channel" and the item's code as "gallerycd"; other taps are only
	                // logged.
	                if (item.getFeed() != null && item.getFeed().indexOf("/show") > -1) {
	                    Intent intent = new Intent(context, ShowActivity.class);
	                    intent.putExtra("channel", item.getLibraryCd());
	                    intent.putExtra("gallerycd", item.getCd());
	                    
	                    context.startActivity(intent);
	                }
            }
        });
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // An item with a poster loads its decoded thumbnail URL; an item without one falls back to
        // a file the download service holds for its id.
        if (item.getPoster() != null) {
        	String imagePath = Html.fromHtml(item.getImgthumb()).toString();
        	// Glide decodes off the main thread and calls onResourceReady later, so the image
        	// appears after the page is already shown.
        	Glide.with(context).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
	        	@Override
	        	public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
	        		imageView.setImageBitmap(resource);
	        	}
	        });
        }
        else {
	        File posterFile = AudioPlayerApp.downloadService.scanSliderPosterFile(item.getId());
	        if (posterFile != null) {
	        	BitmapFactory.Options options = new BitmapFactory.Options();
		        // ARGB_8888 asks the decoder for full color with alpha, four bytes per pixel.
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        FileInputStream fis;
				try {
					fis = new FileInputStream(posterFile);
	            	// decodeStream returns null for data it cannot decode, which leaves the image
	            	// view empty.
	            	imageView.setImageBitmap(BitmapFactory.decodeStream(fis, null, options)); 
	            	fis.close();
				} catch (IOException e) {
					Log.e(TAG, "Unable to read poster for slider item id "+item.getId());
				}
	        	
	        }
	        else {
	        	Log.i(TAG, "unable to locate posterFile for slider item id "+item.getId());
	        }
        }
        
        // The pager expects instantiateItem to add the page itself; destroyItem undoes exactly
        // this addView.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
