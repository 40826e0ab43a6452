/*
 * Shows the app's settings from R.xml.preferences and applies notification and lock-screen widget
 * switches to the running music service as soon as they change. onCreate registers the activity as
 * a listener on the default SharedPreferences, and onDestroy removes that registration. It also
 * walks the preference screen to give every preference the same click handler and to fill in the
 * version summary. Clicking the "info" preference opens a dialog, and changes to keys other than
 * the two switches are ignored.
 */
package com.vallazo.android.lac.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.external.RemoteControlClientCompat;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar is set up before super.onCreate, and up navigation is enabled only when
        // an action bar exists.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Every top-level entry is cast to PreferenceCategory and every child's key is compared,
        // so the XML must nest all preferences in categories and give each one a key.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            PreferenceCategory cat = (PreferenceCategory) getPreferenceScreen().getPreference(i);
            for (int y = 0; y < cat.getPreferenceCount(); y++) {
                Preference p = cat.getPreference(y);
                p.setOnPreferenceClickListener(onClickPreference);
                if (p.getKey().equals("version")) {
                    // The "version" summary shows AudioPlayerApp.versionName.
                    p.setSummary(AudioPlayerApp.versionName);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Returns false for every preference, so default click handling still runs, even after the
     * info dialog is shown.
     */
    public Preference.OnPreferenceClickListener onClickPreference = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals("info")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                String title = getString(R.string.menu_settings_info_dialog_title);
                String body = getString(R.string.menu_settings_info_dialog_text);
                builder.setTitle(title)
                        .setMessage(body)

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            return false;
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("show_notification")) {
            // A missing key reads as false, so an unset switch counts as off.
            if (!sharedPreferences.getBoolean("show_notification", false)) {
                if (AudioPlayerApp.musicService != null) {
                    AudioPlayerApp.musicService.cancelNotification();
                }

            } else {
                if (AudioPlayerApp.musicService != null) {
                    AudioPlayerApp.musicService.notifyCurrentSong();
                }
            }
        } else if (key.equals("show_lock_widget")) {
            if (!sharedPreferences.getBoolean("show_lock_widget", false)) {
                if (AudioPlayerApp.musicService != null) {
                    AudioPlayerApp.musicService.destroyLockScreenWidget();
                }

            } else {
                if (AudioPlayerApp.musicService != null) {
                    // The lock widget is rebuilt for the current item. If isPlaying is true, the
                    // state is PLAYSTATE_PLAYING; in every other case it is PLAYSTATE_PAUSED.
                    int playbackStatus = (AudioPlayerApp.musicService.isPlaying()) ? RemoteControlClientCompat.PLAYSTATE_PLAYING : RemoteControlClientCompat.PLAYSTATE_PAUSED;
                    AudioPlayerApp.musicService.updateLockScreenWidget(AudioPlayerApp.musicService.currentMediaItem, playbackStatus);
                }
            }
        }
    }

}
