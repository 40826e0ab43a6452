/*
 * Shows the register layout with a toolbar and makes the links in the register text tappable. The
 * content area, the link text and the description are bound as views. onCreate does not read or
 * set _mediaItem, so it stays null here.
 */
package com.vallazo.android.lac.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.MediaItem;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = "RegisterActivity";


    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.mainContentView) public LinearLayout _mainContentView;

    @BindView(R.id.registerLink) public TextView _registerLink;
    @BindView(R.id.registerDesc) public TextView _registerDesc;

    public MediaItem _mediaItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Binding has to come before setupToolbar and setMovementMethod, because the view fields
        // are null until this call.
        ButterKnife.bind(this);
        setupToolbar(_toolbar, true, null);

        // Without LinkMovementMethod, link spans in the text would be drawn but taps on them would
        // do nothing.
        _registerLink.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
