/*
 * Lists the downloaded seasons of one series and provides show-all, edit and cancel actions.
 * setSeasonList must run after onCreateView. Its first call builds the adapter and a click
 * listener that opens the downloads player for a season whose download succeeded; later calls only
 * replace the data. edit and cancel each swap in a new adapter, in edit mode or normal mode, and
 * swap which of the two buttons is visible. showAll needs the network and opens the series screen
 * for the series code the download service maps from the stored series name.
 */
package com.vallazo.android.lac.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.MyDownloadsPlayerActivity;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.adapter.OfflineSeasonListViewAdapter;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.view.ExpandableHeightListView;

import java.util.ArrayList;

public class OfflineSeasonListFragment extends Fragment {
    public static final String TAG = "OfflineSeasonListFrag";
    public FragmentActivity activity;
    public OfflineSeasonListViewAdapter listAdapter = null;
    public ExpandableHeightListView listView;
    public TextView titleView, editButtonTextView;
    public LinearLayout showAllButton, editButton, cancelButton;
    /**
     * Set by setSeasonList and used by showAll to look up the series code.
     */
    public String _seriesNm = null;
    /**
     * The list most recently passed in; edit and cancel build their adapters from it, so they need
     * setSeasonList to have run.
     */
    public java.util.ArrayList<VideoCategoryItem> videoCategoryItems;

    public OfflineSeasonListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_seasonlist, container, false);
        listView = (ExpandableHeightListView)rootView.findViewById(R.id.listView);
        listView.setExpanded(true);
        titleView = (TextView)rootView.findViewById(R.id.text_row_title);
        showAllButton = (LinearLayout)rootView.findViewById(R.id.showAllButton);
        // Both buttons start visible; setSeasonList may hide edit again.
        showAllButton.setVisibility(View.VISIBLE);
        editButton = (LinearLayout)rootView.findViewById(R.id.editButton);
        editButton.setVisibility(View.VISIBLE);
        cancelButton = (LinearLayout)rootView.findViewById(R.id.cancelButton);
        editButtonTextView = (TextView)rootView.findViewById(R.id.editButtonTextView);
        return rootView;
    }

    public void setSeasonList(String title, String seriesNm,
                              final ArrayList<VideoCategoryItem> videoCategoryItems) {
        titleView.setText(title);
        _seriesNm = seriesNm;
        this.videoCategoryItems = videoCategoryItems;
        // The adapter and click listener are created only on the first call; later calls pass the
        // new list to the existing adapter.
        if (listAdapter == null) {
            listAdapter = new OfflineSeasonListViewAdapter(activity,
                    R.layout.item_offlineserieslist, videoCategoryItems, this.getResources(), false);
            listView.setAdapter(listAdapter);
            // The listener belongs to the list view, not the adapter, so it still works after edit
            // and cancel replace the adapter.
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view,
                                                int position, long id) {
                            VideoCategoryItem videoCategoryItem =
                                    (VideoCategoryItem)adapter.getItemAtPosition(position);
                            Log.i(TAG, "onItemClick " + videoCategoryItem.getNm());
                            // Only seasons that the download service reports as fully downloaded
                            // open the player; any other click is only logged.
                            boolean hasSeasonDownloadSucceeded = AudioPlayerApp.downloadService.
                                    hasSeasonDownloadSucceeded(videoCategoryItem.getNm(), videoCategoryItem.getSeriesNm());
                            if (hasSeasonDownloadSucceeded) {
                                Intent intent = new Intent(activity,
                                        MyDownloadsPlayerActivity.class);
                                // The player receives the series name as "gallerycd" and the
                                // season name as "seasoncd".
                                intent.putExtra("gallerycd", videoCategoryItem.getSeriesNm());
                                intent.putExtra("seasoncd", videoCategoryItem.getNm());
                                startActivity(intent);
                            }
                            else
                                Log.i(TAG, "onItemClick hasSeasonDownloadSucceeded = false");
                        }
                    }
            );
        }
        else
            listAdapter.setData(videoCategoryItems);
        // An empty list hides edit; otherwise edit is shown only when cancel is hidden, so an edit
        // session in progress keeps its buttons.
        if (videoCategoryItems.size() == 0)
            editButton.setVisibility(View.GONE);
        else
            if (cancelButton.getVisibility() == View.GONE)
                editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Needs setSeasonList to have run, since listAdapter is null until then.
     */
    public void setSeasonAt(int position, VideoCategoryItem item) {
        listAdapter.setDataAt(position, item);
    }

    public void showAll (View view) {
        Log.i(TAG, "showAll");
        // Without a network, a short toast is shown on the UI thread and nothing opens.
        if (!KatapyChannelApplication.getInstance(activity).isNetworkAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            "Network unavailable.", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        Intent intent = new Intent(activity, ShowActivity.class);
        // ShowActivity gets the series code, not the stored name.
        String seriesCd = AudioPlayerApp.downloadService.getDownloadSeriesCd(_seriesNm);
        Log.i(TAG, "showAll, seriesCd is " + seriesCd);
        intent.putExtra("gallerycd", seriesCd);
        startActivity(intent);
    }

    public void edit (View view) {
        Log.i(TAG, "edit");
        int numItems = videoCategoryItems.size();
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        // Edit mode uses a new adapter built with the edit flag set to true, on the same item
        // list, rather than changing the old adapter.
        listAdapter = new OfflineSeasonListViewAdapter(activity,
                R.layout.item_offlineserieslist, videoCategoryItems, this.getResources(), true);
        listView.setAdapter(listAdapter);
    }

    public void cancel (View view) {
        Log.i(TAG, "cancel");
        cancelButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        // Returns to a normal-mode adapter on the same items and restores the edit button.
        listAdapter = new OfflineSeasonListViewAdapter(activity,
                R.layout.item_offlineserieslist, videoCategoryItems, this.getResources(), false);
        listView.setAdapter(listAdapter);
    }
}
