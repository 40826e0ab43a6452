/*
 * Shuts the app down: the activity finishes at once, and its onDestroy cancels music
 * notifications, stops the music and download services, tears down the player and application
 * state, then ends the process.
 */
package com.vallazo.android.lac.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.app.NotificationMusic;

public class QuitActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		NotificationMusic.cancelAll(this);

		AudioPlayerApp.stopMusicService(this);
		AudioPlayerApp.stopDownloadService(this);
		AudioPlayerApp.destroy();
		KatapyChannelApplication.getInstance(this).onTerminate();

		// System.exit ends the whole process, so no code after this line runs.
		System.exit(0);
	}
}
