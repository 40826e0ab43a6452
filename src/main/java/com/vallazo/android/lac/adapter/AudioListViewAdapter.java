/*
 * Builds one list row per track from a MediaItem, reusing each row's views through a ViewHolder
 * stored as the row's tag. Each call to getView sets every text and visibility again, so a
 * recycled row shows none of its previous track's state. setDataAt replaces one item in the shared
 * list and asks the list to redraw.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.services.EpisodeService;

import java.util.ArrayList;

/**
 * Track list of a show: episode, title, duration, how far it was watched (position and total in
 * seconds), and whether it is playing or downloaded. A movie's single track shows no episode.
 */
public class AudioListViewAdapter extends ArrayAdapter<MediaItem> {
    public static final String TAG = "AudioListViewAdap";

    /**
     * Inflated for each new row, and it must contain every view id that getView looks up.
     */
    public int layoutResourceId;
    public Context context;
    public Resources resources;
    public Boolean isAudio;
    public Boolean isMovie;
    /**
     * Holds the same list given to the super constructor, so a change made by setDataAt is also
     * what ArrayAdapter counts and returns.
     */
    public ArrayList<MediaItem> data = new ArrayList<MediaItem>();

    public AudioListViewAdapter(Context ctxt, int resource, ArrayList<MediaItem> data, Boolean isAudio, Boolean isMovie, Resources res) {
        super(ctxt, resource, data);
        this.layoutResourceId = resource;
        this.context = ctxt;
        this.data = data;
        this.isAudio = isAudio;
        this.isMovie = isMovie;
        this.resources = res;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            // The context is cast to an Activity to get its inflater, so this adapter needs to be
            // built with an activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.trackRow = (LinearLayout) row.findViewById(R.id.linearLayout);
            holder.playingIcon = (ImageView) row.findViewById(R.id.playingIcon);
            holder.episodeText = (TextView) row.findViewById(R.id.episodeText);
            holder.titleText = (TextView) row.findViewById(R.id.title);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
            holder.durationText = (TextView) row.findViewById(R.id.durationText);
            holder.downloadIcon = (ImageView) row.findViewById(R.id.downloadIcon);
            // The holder is stored on the row so that a recycled row skips the findViewById calls.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final MediaItem item = data.get(position);
        holder.titleText.setText(item.getNm() == null ? "" : Html.fromHtml(item.getNm()).toString());

        // A movie, or an item with no episode number, gets an empty string, and the check below
        // then hides the episode view rather than leaving a blank gap.
        String episode = (isMovie || item.getEpisodeNum() == null) ? "" : EpisodeService.getEpisodeLongName(item.getEpisodeNum());
        holder.episodeText.setText(episode);
        holder.episodeText.setVisibility(episode.length() > 0 ? View.VISIBLE : View.GONE);

        holder.durationText.setText(item.getDuration() == null ? "" : item.getDuration());

        // Both values must be positive before the bar is shown; for example position 30 and total
        // 120 give a bar one quarter full, while position 0 hides it.
        if (item.getPosition() > 0 && item.getTotal() > 0) {
            holder.progressBar.setMax(item.getTotal());
            holder.progressBar.setProgress(item.getPosition());
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // Boolean.TRUE.equals treats a null flag as false, so the icon is hidden.
        holder.playingIcon.setVisibility(Boolean.TRUE.equals(item.getPlaying()) ? View.VISIBLE : View.GONE);
        holder.downloadIcon.setVisibility(Boolean.TRUE.equals(item.getDownloaded()) ? View.VISIBLE : View.GONE);

        // Alternating backgrounds: positions 0, 2, 4 take tlod_row_odd and positions 1, 3, 5 take
        // tlod_row_even.
        if (position % 2 == 0) {
            holder.trackRow.setBackgroundColor(resources.getColor(R.color.tlod_row_odd));
        } else {
            holder.trackRow.setBackgroundColor(resources.getColor(R.color.tlod_row_even));
        }
        return row;
    }

    public void setDataAt(int position, MediaItem item) {
        Log.i(TAG, "setDataAt " + position);
        // ArrayList.set throws if the position is outside the list, and notifyDataSetChanged makes
        // the list call getView again.
        this.data.set(position, item);
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public LinearLayout trackRow;
        public ImageView playingIcon;
        public TextView episodeText;
        public TextView titleText;
        public ProgressBar progressBar;
        public TextView durationText;
        public ImageView downloadIcon;
    }
}
