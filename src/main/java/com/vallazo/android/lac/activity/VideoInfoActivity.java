/*
 * Shows one video's details, its title, duration, description and poster, taken from the "video"
 * and "gallery" parcelables of the launching intent. The toolbar receives a share URL built from
 * the item, and the thumbnail frame is sized to a 16:9 ratio of the screen width. Tapping the
 * thumbnail opens the player with both parcelables passed on.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;

public class VideoInfoActivity extends BaseActivity {
    public static final String TAG = "VideoInfoActivity";

    public MediaItem _mediaItem = null;

    @BindView(R.id.mainContentView)  public LinearLayout _mainContentView;
    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.thumbnailFrame)      public FrameLayout _thumbFrame;
    @BindView(R.id.thumbnailImage)      public ImageView _imagethumb;
    @BindView(R.id.videoPreviewPlayButton) public ImageView _videoPreviewPlayButton;
    @BindView(R.id.thumbnailTitle)      public TextView _thumbnailTitle;
    @BindView(R.id.thumbnailSubtitle)   public TextView _thumbnailSubtitle;
    @BindView(R.id.thumbnailDesc)       public TextView _thumbnailDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoinfo);
        ButterKnife.bind(this);

        // Obtain Media item
        final MediaItem mediaItem = getIntent().getExtras().getParcelable("video");
        final VideoCategoryItem gallery = getIntent().getExtras().getParcelable("gallery");

        _mediaItem = mediaItem;
        String share_url = null;
        // For id 10000 share_url stays null; otherwise the item's share link is used, or, when it
        // is the empty string, the episode URL resource with the id appended, so id 42 gives that
        // resource followed by "42".
        if (_mediaItem.getId() != 10000)
            share_url = "".equals(_mediaItem.getShare())
                    ? getResources().getString(R.string.share_url_episode) + _mediaItem.getId()
                    : _mediaItem.getShare();
        setupToolbar(_toolbar, true, share_url);

        // Title
        String title = Html.fromHtml(mediaItem.getNm()).toString();
        _thumbnailTitle.setText(title);
        _thumbnailSubtitle.setText(mediaItem.getDuration());

        // Description
        String txt = mediaItem.getDesc();
        // The description is turned into plain text the same way.
        txt = Html.fromHtml(txt).toString();
        _thumbnailDesc.setText(txt);

        // Set the thumbnail click listener
        _thumbFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Thumbnail clicked");
                // The final locals mediaItem and gallery are captured by the listener and passed
                // on unchanged to the player.
                Intent detailsIntent = new Intent(VideoInfoActivity.this, VideoPlayerActivity.class);
                detailsIntent.putExtra("gallery", gallery);
                detailsIntent.putExtra("video", mediaItem);
                startActivity(detailsIntent);
            }
        });

        // Set the height of thumbnails to a 16:9 ratio of the available width
        int h = (getWindowManager().getDefaultDisplay().getWidth() - _thumbFrame.getPaddingLeft() - _thumbFrame.getPaddingRight()) * 9 / 16;
        _thumbFrame.setMinimumHeight(h);
        _imagethumb.setMinimumHeight(h);
        _videoPreviewPlayButton.setMinimumHeight(h);

        // Load the poster into the thumbnail image
        Glide.with(this)
                .load(mediaItem.getPoster())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>( ) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        _imagethumb.setImageBitmap(bitmap);
                    }
                });

    }
}
