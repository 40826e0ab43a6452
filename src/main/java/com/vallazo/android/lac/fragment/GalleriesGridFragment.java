/*
 * Shows a grid of video categories, either as a loading state with a spinner and an empty list, or
 * filled with items. Filled items come in two kinds: offline downloads, where edit and cancel
 * switch the adapter's final flag on and off, and online shows, where each tap checks premium
 * access before opening the show. onCreate fixes the layout to landscape, and onCreateView
 * inflates the layout and finds the shared views. setLoading, setOfflineShowGrid and
 * setOnlineShowGrid use those views, so they may run only after that. Every state change builds a
 * new GalleriesGridViewAdapter and sets it on the grid, rather than changing the existing one.
 */
package com.vallazo.android.lac.fragment;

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
import com.vallazo.android.lac.activity.MyDownloadsSeasonActivity;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.activity.SigninActivity;
import com.vallazo.android.lac.activity.SignupActivity;
import com.vallazo.android.lac.adapter.GalleriesGridViewAdapter;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.view.ExpandableHeightGridView;

import java.util.ArrayList;

public class GalleriesGridFragment extends Fragment {
    /**
     * The hosting activity, captured in onCreate. It is the context for the adapters, intents and
     * dialogs built below.
     */
    public FragmentActivity activity;

    public final static String TAG = "GalleriesGridFragment";
    public static final String LAYOUT_LANDSCAPE = "landscape";
    public static final String LAYOUT_PORTRAIT = "portrait";
    /**
     * Column widths in dp for the two layouts, converted to pixels in onCreateView.
     */
    public static final int LANDSCAPE_WIDTH = 150;
    public static final int PORTRAIT_WIDTH = 120;

    public ExpandableHeightGridView gridView;
    public GalleriesGridViewAdapter gridAdapter;
    public ArrayList<VideoCategoryItem> videoCategoryItems;
    /**
     * Set to LAYOUT_LANDSCAPE in onCreate and not changed elsewhere in this class. The portrait
     * width is therefore used only if this public field is reassigned between onCreate and
     * onCreateView.
     */
    public String galleryLayout;
    public TextView titleView;
    public LinearLayout titleRow;
    public ProgressBar progressSpinner;
    public View view;
    public LinearLayout editButton;
    public LinearLayout cancelButton;


    public GalleriesGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = getActivity();
        galleryLayout = LAYOUT_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        view = inflater.inflate(R.layout.fragment_galleriesgrid, container, false);

        gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridView);
        gridView.setExpanded(true);
        titleView = (TextView) view.findViewById(R.id.text_row_title);
        titleRow = (LinearLayout) view.findViewById(R.id.title_row);
        progressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);

        // Width is given in dp and converted to pixels, with the cast truncating.
        if (LAYOUT_LANDSCAPE.equals(galleryLayout)) {
            // At a display density of 2.0, 150 dp gives 300 px; at 1.5 it gives 225 px. The
            // portrait branch gives 240 px and 180 px at those same densities.
            gridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LANDSCAPE_WIDTH, getContext().getResources().getDisplayMetrics()));
        } else {
            gridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PORTRAIT_WIDTH, getContext().getResources().getDisplayMetrics()));
        }

        return view;
    }

    /**
     * Hides the title row and sets a fresh adapter over an empty list, so the grid shows no items
     * while data loads. setOnlineShowGrid hides the spinner again, but setOfflineShowGrid leaves
     * its visibility alone.
     */
    public void setLoading() {
        progressSpinner.setVisibility(View.VISIBLE);
        titleRow.setVisibility(View.GONE);
        gridAdapter = new GalleriesGridViewAdapter(activity, R.layout.item_galleriesgrid, new ArrayList<VideoCategoryItem>(), this.galleryLayout, getResources(), false);
        gridView.setAdapter(gridAdapter);
    }

    public void setOfflineShowGrid(final String title, ArrayList<VideoCategoryItem> videoCategoryItems) {
        titleView.setText(title);
        this.videoCategoryItems = videoCategoryItems;
        // The edit and cancel buttons are looked up only here, so edit and cancel need this method
        // to have run first. The cancel button keeps whatever visibility the layout gives it.
        this.editButton = (LinearLayout) view.findViewById(R.id.editButton);
        this.editButton.setVisibility(View.VISIBLE);
        this.cancelButton = (LinearLayout) view.findViewById(R.id.cancelButton);
        gridAdapter = new GalleriesGridViewAdapter(activity, R.layout.item_galleriesgrid, videoCategoryItems, this.galleryLayout, getResources(), false);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // MyDownloadsSeasonActivity receives the item's name under the "gallerycd" key.
                // The online grid passes the item's code under that key instead.
                VideoCategoryItem item = (VideoCategoryItem) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick " + item.getNm());

                Intent intent = new Intent(activity, MyDownloadsSeasonActivity.class);
                intent.putExtra("gallerycd", item.getNm());
                startActivity(intent);
            }
        });
    }

    public void setOnlineShowGrid(final String title, ArrayList<VideoCategoryItem> videoCategoryItems) {
        progressSpinner.setVisibility(View.GONE);
        // A null or empty title hides the whole row; any other title shows the row with that text.
        if (title == null || title.length() == 0) {
            titleRow.setVisibility(View.GONE);
        } else {
            titleRow.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        this.videoCategoryItems = videoCategoryItems;
        gridAdapter = new GalleriesGridViewAdapter(activity, R.layout.item_galleriesgrid, videoCategoryItems, this.galleryLayout, getResources(), false);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                VideoCategoryItem item = (VideoCategoryItem) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick " + item.getNm());

                // Access is checked on each tap against the application instance at that moment. A
                // change in authorization therefore applies without rebuilding the grid.
                if (KatapyChannelApplication.getInstance(getContext()).isAuthorizedForPremium(item)) {
                    Intent intent = new Intent(activity, ShowActivity.class);
                    intent.putExtra("gallerycd", item.getCd());
                    intent.putExtra("channel", item.getLibraryCd());
                    startActivity(intent);
                } else {
                    // Not subscribed
                    Boolean isLoggedIn = KatapyChannelApplication.getInstance(getContext()).isLoggedIn();
                    String signupMessage = getContext().getResources().getString(R.string.sign_up_dialog_message);
                    String message = isLoggedIn ? getContext().getResources().getString(R.string.activate_message) : signupMessage;
                    String title = getContext().getResources().getString(R.string.app_name);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message).setTitle(title);

                    builder.setPositiveButton("GET ACCESS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(TAG, "clicked OK");
                            Intent intent = new Intent(activity, SignupActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Only logged-out users get a second, neutral button, and it opens
                    // SigninActivity.
                    if (!KatapyChannelApplication.getInstance(getContext()).isLoggedIn()) {
                        builder.setNeutralButton("SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "clicked cancel");
                                Intent intent = new Intent(activity, SigninActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Hides edit, shows cancel, and rebinds the same items with the adapter's final flag set to
     * true. editButton and cancelButton must already have been found by setOfflineShowGrid.
     */
    public void edit(View view) {
        Log.i(TAG, "edit");
        this.editButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.VISIBLE);
        gridAdapter = new GalleriesGridViewAdapter(activity, R.layout.item_galleriesgrid, videoCategoryItems, this.galleryLayout, getResources(), true);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * The reverse of edit: the buttons swap back and the items are rebound with the flag set to
     * false.
     */
    public void cancel(View view) {
        Log.i(TAG, "cancel");
        this.cancelButton.setVisibility(View.GONE);
        this.editButton.setVisibility(View.VISIBLE);
        gridAdapter = new GalleriesGridViewAdapter(activity, R.layout.item_galleriesgrid, videoCategoryItems, this.galleryLayout, getResources(), false);
        gridView.setAdapter(gridAdapter);
    }
}
