/*
 * Shows a titled list of seasons for one series, with a button that switches to the offline
 * downloads screen. onCreate stores the host activity, and onCreateView inflates the layout and
 * looks up the views. After that, the host calls setSeasonList to build the adapter and click
 * handler; setSeasonAt and setDisplayEdit depend on views and an adapter created in those earlier
 * steps. Tapping a season opens ShowActivity with the gallery and season codes. For the
 * "myhistory" gallery, the tap first installs a current show that holds only the tapped season.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.MyDownloadsSeasonActivity;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.adapter.SeasonListViewAdapter;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.view.ExpandableHeightListView;

import java.util.ArrayList;

public class SeasonListFragment extends Fragment {

    public static final String TAG = "SeasonListFragment";

    /**
     * Set in onCreate and used as the Context for intents and the adapter, so it is null before
     * onCreate runs.
     */
    public FragmentActivity activity;

    public TextView titleView;
    public ExpandableHeightListView listView;
    public LinearLayout editButton;
    public TextView editButtonTextView;

    public SeasonListViewAdapter listAdapter;
    public String _seriesNm;
    /**
     * Stored as a Boolean object; passing null to setDisplayEdit fails when the value is unboxed
     * in the if test.
     */
    public Boolean displayEdit;

    /**
     * Sends the series name saved by setSeasonList under the "gallerycd" key with "isedit" set to
     * false, then finishes the host activity so the downloads screen replaces it.
     */
    public void edit(View view) {
        Log.i(TAG, "edit");

        Intent myIntent = new Intent(activity, MyDownloadsSeasonActivity.class);
        myIntent.putExtra("gallerycd", _seriesNm);
        myIntent.putExtra("isedit", false);
        startActivity(myIntent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_seasonlist, container, false);

        listView = rootView.findViewById(R.id.listView);
        listView.setExpanded(true);
        titleView = (TextView) rootView.findViewById(R.id.text_row_title);
        editButton = rootView.findViewById(R.id.editButton);
        editButtonTextView = rootView.findViewById(R.id.editButtonTextView);

        // Sets the button label in code, overriding any text given in the layout.
        editButtonTextView.setText("Show Available Offline");

        return rootView;
    }

    /**
     * Must run after onCreateView, because editButton is only assigned there; GONE also removes
     * the button's space from the layout.
     */
    public void setDisplayEdit(Boolean displayEdit) {
        this.displayEdit = displayEdit;
        if (displayEdit) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires an earlier setSeasonList call, because listAdapter is created there.
     */
    public void setSeasonAt(int position, VideoCategoryItem item) {
        listAdapter.setDataAt(position, item);
    }

    /**
     * Each call builds a new adapter and listener, and the listener captures galleryCd, so a later
     * call replaces both the data and the click behaviour.
     */
    public void setSeasonList(final String title, final String seriesNm, final String galleryCd, ArrayList<VideoCategoryItem> categories) {

        titleView.setText(title);

        listAdapter = new SeasonListViewAdapter(activity, R.layout.item_seasonlist,
                categories, getResources());

        listView.setAdapter(listAdapter);

        _seriesNm = seriesNm;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item back through the adapter, so the tap resolves to whatever item
                // currently sits at that position.
                VideoCategoryItem item = (VideoCategoryItem) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick " + item.getNm());

                Intent myIntent = new Intent(activity, ShowActivity.class);

                // A history entry is resolved to its full series by name. That series then has its
                // season array replaced with just the tapped item and is stored as the
                // application's current show before ShowActivity starts.
                if ("myhistory".equals(galleryCd)) {
                    Log.i(TAG, "load current show for myhistory with name " + item.getSeriesNm());
                    VideoCategoryItem currentShow = KatapyChannelApplication.getInstance(getContext()).getSeriesByName(item.getSeriesNm());
                    Log.i(TAG, "found show for myhistory with name " + currentShow.getNm());
                    ArrayList<VideoCategoryItem> seasons = new ArrayList<VideoCategoryItem>();
                    seasons.add(item);
                    currentShow.setVideoCategoryItems(seasons.toArray(new VideoCategoryItem[0]));
                                                    KatapyChannelApplication.getInstance(getContext()).
                            setCurrentShow(currentShow);
                }

                // The season is identified by its code, and galleryCd tells the next screen which
                // list the tap came from.
                myIntent.putExtra("gallerycd", galleryCd);
                myIntent.putExtra("seasoncd", item.getCd());
                startActivity(myIntent);
            }
        });

        for (final VideoCategoryItem category: categories) {

        }
    }
}
