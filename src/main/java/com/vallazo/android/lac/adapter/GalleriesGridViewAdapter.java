/*
 * Builds each grid cell for a show: the cell size comes from the parent's width, the image from
 * the network or from a saved file, and the premium label comes from the application's
 * authorization check. Rows are reused through a ViewHolder tag, and the views that change per
 * item are set again on each getView call. The remove button calls the shared download service to
 * delete the item's series directory.
 */
package com.vallazo.android.lac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of shows (the VideoCategoryItem twin of VideosGridViewAdapter): poster or thumbnail by
 * layout, title, a premium label when the user may not play it, and in edit mode a button that
 * removes the downloaded series. Offline items carry only a name; their saved poster is shown.
 */
public class GalleriesGridViewAdapter extends ArrayAdapter<VideoCategoryItem> {
    public static final String TAG = "GalleriesGridViewAdap";

    public Context context;
    public int layoutResourceId;
    /**
     * Compared with "landscape" only; any other value, null included, gives the portrait sizing
     * and picks the poster image.
     */
    public String galleryLayout;
    public ArrayList<VideoCategoryItem> data = null;
    public Resources resources;
    /**
     * Fixed for the adapter, so the remove button's visibility is set once when a row is inflated.
     */
    public boolean isEdit;

    public GalleriesGridViewAdapter(Context context, int layoutResourceId, ArrayList<VideoCategoryItem> data, String galleryLayout, Resources resources, boolean isEdit) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.galleryLayout = galleryLayout;
        this.resources = resources;
        this.isEdit = isEdit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.removeButton = (ImageView) row.findViewById(R.id.removeButton);
            holder.titleText = (TextView) row.findViewById(R.id.thumbnailText);
            holder.thumbnailFrame = (FrameLayout) row.findViewById(R.id.thumbnailFrame);
            holder.premiumText = (TextView) row.findViewById(R.id.premiumText);
            holder.removeButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final VideoCategoryItem item = data.get(position);
        holder.titleText.setText(item.getNm() == null ? "" : Html.fromHtml(item.getNm()).toString());

        // Checked on each bind, so a recycled cell shows the label only for the item it now holds.
        boolean authorized = KatapyChannelApplication.getInstance(getContext()).isAuthorizedForPremium(item);
        holder.premiumText.setVisibility(authorized ? View.GONE : View.VISIBLE);

        // Set again on every bind, so a recycled cell removes the series of its current item,
        // found by its name.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "remove " + item.getNm());
                AudioPlayerApp.downloadService.deleteSeriesDir(item.getNm());
            }
        });

        // as many 120 dp (150 dp landscape) cells as fit the parent; height from the layout's ratio
        boolean landscape = "landscape".equals(galleryLayout);
        // Worked example: a parent 1080 px wide at density 3 is 360 dp, portrait gives
        // floor(360/120) = 3 cells, each 120 dp less the horizontal spacing, and the frame height
        // is that width times the portrait ratio, turned back into pixels.
        float density = getContext().getResources().getDisplayMetrics().density;
        float width = parent.getWidth() / density;
        // Math.max keeps at least one cell when the parent is narrower than a single cell.
        double cells = Math.max(1, Math.floor(width / (landscape ? 150.0 : 120.0)));
        float cellWidth = (float) (width / cells) - VideosGridViewAdapter.imageSpacingHorizontal;
        ViewGroup.LayoutParams layoutParams = holder.thumbnailFrame.getLayoutParams();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cellWidth * (landscape ? VideosGridViewAdapter.landscapeRatio : VideosGridViewAdapter.portraitRatio),
                getContext().getResources().getDisplayMetrics());
        holder.thumbnailFrame.setLayoutParams(layoutParams);

        String url = landscape ? item.getImgthumb() : item.getPoster();
        // Cleared first, so a recycled cell does not keep the previous item's picture while the
        // new one loads or when there is none.
        holder.image.setImageDrawable(null);
        if (url != null) {
            // The url is unescaped from HTML, and the bitmap is set into the holder's image when
            // Glide delivers it.
            Glide.with(getContext()).load(Html.fromHtml(url).toString()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    holder.image.setImageBitmap(resource);
                }
            });
        } else if (AudioPlayerApp.downloadService != null) {
            File posterFile = AudioPlayerApp.downloadService.scanSeriesPosterFile(item.getNm());
            if (posterFile != null) {
                holder.image.setImageBitmap(BitmapFactory.decodeFile(posterFile.getAbsolutePath()));
            }
        }
        return row;
    }

    public static class ViewHolder {
        public TextView titleText;
        public ImageView image;
        public ImageView removeButton;
        public FrameLayout thumbnailFrame;
        public TextView premiumText;
    }
}
