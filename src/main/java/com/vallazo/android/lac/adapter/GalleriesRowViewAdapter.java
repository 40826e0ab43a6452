/*
 * Builds one row per gallery, showing the title from the item's name with its HTML unescaped, and
 * it looks its views up again on every call instead of using a holder. getIndexOf lets callers
 * find an item's row, and setDataAt replaces one entry in the shared list and redraws.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

/**
 * One row per gallery: its title and a spinner until the row's thumbnails are filled in by
 * GalleriesListFragment. Rows are built with a null parent, one each, and are not recycled.
 */
public class GalleriesRowViewAdapter extends ArrayAdapter<VideoCategoryItem> {
    public static final String TAG = "GalleriesRowViewAdap";

    public int layoutResourceId;
    public Context context;
    public Resources resources;
    /**
     * Holds the same list passed to the super constructor, so setDataAt changes what ArrayAdapter
     * counts as well.
     */
    public ArrayList<VideoCategoryItem> data = new ArrayList<VideoCategoryItem>();

    public GalleriesRowViewAdapter(Context ctxt, int resource, ArrayList<VideoCategoryItem> data, Resources res) {
        super(ctxt, resource, data);
        this.layoutResourceId = resource;
        this.context = ctxt;
        this.data = data;
        this.resources = res;
    }

    /**
     * A linear scan in list order that returns the first position whose id compares equal with ==,
     * or -1 when there is none.
     */
    public int getIndexOf(VideoCategoryItem item) {
        for (int position = 0; position < data.size(); position++) {
            if (item.getId() == data.get(position).getId()) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context must be an Activity for this cast to work.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        VideoCategoryItem item = data.get(position);
        TextView title = (TextView) row.findViewById(R.id.text_row_title);
        title.setText(item.getNm() == null ? "" : Html.fromHtml(item.getNm()).toString());
        ((ProgressBar) row.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
        return row;
    }

    public void setDataAt(int position, VideoCategoryItem item) {
        Log.i(TAG, "setDataAt " + position);
        // ArrayList.set throws on a position outside the list.
        this.data.set(position, item);
        this.notifyDataSetChanged();
    }
}
