/*
 * Shows media items as a grid of thumbnails with an optional title row and a loading spinner, and
 * opens a screen for whichever item is tapped. When the fragment is added it inflates the grid and
 * sizes the columns from galleryLayout. Callers then use setLoading while data is fetched and one
 * of the set...Grid methods once it arrives; each of these builds a fresh VideosGridViewAdapter
 * and installs it on the grid. The offline grid opens a downloads screen per item and supports
 * edit and cancel, which rebuild the adapter with its edit flag on or off. The online grid checks
 * premium access first, then opens a show, the channel screen, or live TV through the host's
 * LinearTVClickListener.
 */
package com.vallazo.android.lac.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ChannelActivity;
import com.vallazo.android.lac.activity.MyDownloadsSeasonActivity;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.activity.SigninActivity;
import com.vallazo.android.lac.activity.SignupActivity;
import com.vallazo.android.lac.adapter.VideosGridViewAdapter;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.util.LinearTVClickListener;
import com.vallazo.android.lac.view.ExpandableHeightGridView;

import java.util.ArrayList;

/**
 * fragment_galleriesgrid.xml
 * - VideosGridViewAdapter       gridAdapter
 * - ExpandableHeightGridView    gridView
 */

public class VideosGridFragment extends Fragment {

    public static final String TAG = "VideosGridFragment";
    public static final String LAYOUT_PORTRAIT="portrait";
    public static final String LAYOUT_LANDSCAPE="landscape";
    /**
     * These dp widths are converted to pixels in onCreateView. For example, at a display density
     * of 2.0 landscape gives 300 px and portrait 240 px.
     */
    public static final int PORTRAIT_WIDTH=120;
    public static final int LANDSCAPE_WIDTH=150;

    public View view;
    public FragmentActivity activity;
    /**
     * Items of the last grid set. cancel and edit rebuild the adapter over this list.
     */
    public ArrayList<MediaItem> mediaItems;
    public VideosGridViewAdapter gridAdapter;
    /**
     * Passed to every adapter this fragment builds. In the online grid it sends any authorized tap
     * to ChannelActivity instead of a show. It is assigned only by the three-argument
     * setOnlineShowGrid.
     */
    public Boolean isEvents = false;

    public ExpandableHeightGridView gridView;
    public LinearLayout editButton;
    public LinearLayout cancelButton;
    public LinearLayout titleRow;
    public TextView titleView;
    public ProgressBar progressSpinner;

    /**
     * Compared with LAYOUT_LANDSCAPE by equals in onCreateView, so any other non-null string, not
     * only LAYOUT_PORTRAIT, gives portrait columns.
     */
    public String galleryLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host context does not implement LinearTVClickListener, the cast fails and the
            // listener stays null. The live TV branch of the online grid checks for null before
            // calling it.
            linearTVClickListener = (LinearTVClickListener) context;
        } catch (ClassCastException e) {

        }
    }
    public LinearTVClickListener linearTVClickListener;

    /**
     * Leaves edit mode by swapping the two buttons and installing an adapter with its edit flag
     * false over the same mediaItems. editButton and cancelButton are assigned only in
     * setOfflineShowGrid, so that call must come first.
     */
    public void cancel(View mView) {
        Log.i(TAG, "cancel");
        cancelButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        gridAdapter = new VideosGridViewAdapter(activity, R.layout.item_videosgrid, mediaItems,
                this.galleryLayout, getResources(), false, this.isEvents);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Enters edit mode; it mirrors cancel with the edit flag true and has the same precondition.
     */
    public void edit(View mView) {
        Log.i(TAG, "edit");
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        gridAdapter = new VideosGridViewAdapter(activity, R.layout.item_videosgrid, mediaItems,
                this.galleryLayout, getResources(), true, this.isEvents);
        gridView.setAdapter(gridAdapter);
    }

    // Android Lifecycle
    // =================

    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Kept in a field for the click listeners and dialogs.
        activity = getActivity();
        // This is the default. The public field can be set before the fragment is added to get
        // the narrower portrait columns.
        if (galleryLayout == null)
            galleryLayout = LAYOUT_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_galleriesgrid, container, false);

        gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridView);
        gridView.setExpanded(true);
        titleView = (TextView)view.findViewById(R.id.text_row_title);
        titleRow = (LinearLayout)view.findViewById(R.id.title_row);
        progressSpinner = (ProgressBar)view.findViewById(R.id.progress_spinner);

        // Column widths are given in dp and converted to pixels, and the int cast truncates any
        // fraction.
        if (LAYOUT_LANDSCAPE.equals(galleryLayout)) {
            gridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LANDSCAPE_WIDTH, getContext().getResources().getDisplayMetrics()));
        }else{
            gridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PORTRAIT_WIDTH, getContext().getResources().getDisplayMetrics()));
        }
        return view;
    }

    /**
     * Hides the title row and installs an adapter over a new empty list, so earlier thumbnails
     * disappear while mediaItems keeps its old value. It uses views found in onCreateView, so it
     * must run after that.
     */
    public void setLoading() {
        progressSpinner.setVisibility(View.VISIBLE);
        titleRow.setVisibility(View.GONE);
        gridAdapter = new VideosGridViewAdapter(activity, R.layout.item_videosgrid, new ArrayList<MediaItem>(), this.galleryLayout, getResources(), false, this.isEvents);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Fills the grid with downloaded items. The edit button is shown here, while the cancel button
     * is only looked up and keeps the visibility the layout gives it.
     */
    public void setOfflineShowGrid(String title, ArrayList<MediaItem> mediaItems) {
        titleView.setText(title);
        this.mediaItems = mediaItems;

        editButton = (LinearLayout) view.findViewById(R.id.editButton);
        editButton.setVisibility(View.VISIBLE);
        cancelButton = (LinearLayout) view.findViewById(R.id.cancelButton);

        gridAdapter = new VideosGridViewAdapter(activity, R.layout.item_videosgrid, mediaItems, this.galleryLayout, getResources(), false, this.isEvents);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item's name, not its series as in the online grid, is sent as gallerycd to
                // the downloads screen.
                final MediaItem item = (MediaItem) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick " + item.getNm());

                Intent intent = new Intent(activity, MyDownloadsSeasonActivity.class);
                intent.putExtra("gallerycd", item.getNm());
                startActivity(intent);
            }
        });
    }

    /**
     * The flag is stored before delegating, so it applies to this grid's adapter and click handler
     * and also to later grids built by edit, cancel or setLoading.
     */
    public void setOnlineShowGrid(String title, ArrayList<MediaItem> mediaItems, Boolean isEvents) {
        this.isEvents = isEvents;
        setOnlineShowGrid(title, mediaItems);
    }

    public void setOnlineShowGrid(String title, ArrayList<MediaItem> mediaItems) {
        // Check to make sure that fragment is still visible before updating
        if (!isVisible()) {
            return;
        }

        // mediaItems must not be null, since its size is read here before any other use.
        Log.i(TAG, "setOnlineShowGrid, size = " + mediaItems.size());
        progressSpinner.setVisibility(View.GONE);
        // A null or empty title hides the whole title row rather than showing a blank header.
        if (title != null && title.length() != 0) {
            titleRow.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else{
            titleRow.setVisibility(View.GONE);
        }

        this.mediaItems = mediaItems;

        gridAdapter = new VideosGridViewAdapter(activity, R.layout.item_videosgrid, mediaItems, this.galleryLayout, getResources(), false, this.isEvents);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final MediaItem item = (MediaItem) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick " + item.getNm());

                //check if user is premium before loading episode
                if(!KatapyChannelApplication.getInstance(getContext()).isAuthorizedForPremium(item)) {
                    Boolean isLoggedIn = KatapyChannelApplication.getInstance(getContext()).isLoggedIn();

                    String signupMessage = getContext().getResources().getString(R.string.sign_up_dialog_message);

                    String message = isLoggedIn ? getContext().getResources().getString(R.string.activate_message) : signupMessage;
                    String appName = getContext().getResources().getString(R.string.app_name);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message)
                            .setTitle(appName);
                    // GET ACCESS opens sign-up whether or not the user is logged in.
                    builder.setPositiveButton("GET ACCESS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(TAG, "clicked OK");

                            Intent signupActivity = new Intent(activity, SignupActivity.class);
                            startActivity(signupActivity);
                        }
                    });

                    // SIGN IN is added only for users who are not logged in, so a logged-in user
                    // sees GET ACCESS alone.
                    if (!KatapyChannelApplication.getInstance(getContext()).isLoggedIn())
                        builder.setNeutralButton("SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "clicked cancel");

                                Intent signinActivity = new Intent(activity, SigninActivity.class);
                                startActivity(signinActivity);
                            }
                        });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {

                    // Event grids ignore which item was tapped and always open the channel screen.
                    if(isEvents) {
                        Intent intent = new Intent(activity, ChannelActivity.class);
                        startActivity(intent);
                    } else {//for all other video types
                        Log.i(TAG, "onItemClick, authorized");

                        // A duration equal to the text "false" marks a live TV entry, which is
                        // played through the host listener instead of opening a screen.
                        // getDuration must not be null here.
                        if(item.getDuration().equals("false")) {
                            Log.d(TAG, "onItemClick, tv thumbnail clicked");
                            if(linearTVClickListener != null)
                                linearTVClickListener.playLinearTV(item);
                        } else {
                            //open episode
                            Intent intent = new Intent(activity, ShowActivity.class);
                            // ShowActivity receives the item's library code as channel, its series
                            // as gallerycd and its id as track.
                            intent.putExtra("channel", item.getLibraryCd());
                            intent.putExtra("gallerycd", item.getSeries());
                            intent.putExtra("track", item.getId());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

}
