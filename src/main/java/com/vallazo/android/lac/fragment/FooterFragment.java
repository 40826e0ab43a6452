/*
 * A fragment that shows the footer layout with no further setup. onCreate stores the hosting
 * activity before any view exists, and onCreateView returns the inflated root without attaching
 * it, leaving it to the fragment's host to attach.
 */
package com.vallazo.android.lac.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;

public class FooterFragment extends Fragment {

    public FragmentActivity activity;

    public final static String TAG = "FooterFragment";

    public FooterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_footer, container, false);

        return rootView;
    }
}
