/*
 * Lists the downloaded series; a click opens the season screen for that series. It inflates the
 * same layout as the season list. setSeriesList must run after onCreateView; its first call builds
 * the adapter and click listener, and later calls only replace the data. Unlike the season list,
 * edit and cancel here only swap which of the two buttons is visible.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.MyDownloadsSeasonActivity;
import com.vallazo.android.lac.adapter.OfflineSeriesListViewAdapter;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.view.ExpandableHeightListView;

import java.util.ArrayList;

public class OfflineSeriesListFragment extends Fragment {
    public static final String TAG = "OfflineSeriesListFrag";
    public FragmentActivity activity;
    public OfflineSeriesListViewAdapter listAdapter = null;
    public ExpandableHeightListView listView;
    public TextView titleView;
    public LinearLayout editButton, cancelButton;

    public OfflineSeriesListFragment() {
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
        editButton = (LinearLayout)rootView.findViewById(R.id.editButton);
        editButton.setVisibility(View.VISIBLE);
        cancelButton = (LinearLayout)rootView.findViewById(R.id.cancelButton);
        // Unlike the season list fragment, the show-all button is not looked up here.
        return rootView;
    }

    public void setSeriesList(String title, final ArrayList<VideoCategoryItem> videoCategoryItems) {
        titleView.setText(title);
        // The adapter and listener are created once; later calls reuse the adapter through
        // setData.
        if (listAdapter == null) {
            listAdapter = new OfflineSeriesListViewAdapter(activity,
                    R.layout.item_offlineserieslist, videoCategoryItems, this.getResources());
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view,
                                                int position, long id) {
                            VideoCategoryItem videoCategoryItem =
                                    (VideoCategoryItem)adapter.getItemAtPosition(position);
                            Log.i(TAG, "onItemClick " + videoCategoryItem.getNm());
                            Intent intent = new Intent(activity,
                                        MyDownloadsSeasonActivity.class);
                            // The item's own name is sent as "gallerycd", whereas the season list
                            // sends each item's series name under that key.
                            intent.putExtra("gallerycd", videoCategoryItem.getNm());
                            startActivity(intent);
                        }
                    }
            );
        }
        else
            listAdapter.setData(videoCategoryItems);
    }

    /**
     * listAdapter is null until setSeriesList has run.
     */
    public void setSeasonAt(int position, VideoCategoryItem item) {
        listAdapter.setDataAt(position, item);
    }

    public void edit (View view) {
        Log.i(TAG, "edit");
        // Only the buttons change; the adapter and list contents are left as they are.
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void cancel (View view) {
        Log.i(TAG, "cancel");
        cancelButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
    }
}
