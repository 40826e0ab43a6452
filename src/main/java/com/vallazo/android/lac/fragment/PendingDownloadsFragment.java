/*
 * Shows the progress of pending downloads by polling the app-wide download service while the
 * fragment is resumed. onResume clears the paused flag and starts a new AsyncTask. Its background
 * loop sleeps for the poll interval, then publishes an update. Each update runs on the UI thread,
 * reads episode counts and byte totals, and writes a message and a 0 to 100 percentage to the
 * views. onPause sets the flag and cancels the task, which ends the loop.
 */
package com.vallazo.android.lac.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;

public class PendingDownloadsFragment extends Fragment {
    public static final String TAG = "PendingDownloadsFrag";
    /**
     * Poll interval in milliseconds, so the text and bar refresh about twice a second.
     */
    public static final long PROGRESS_DELAY = 500;
    public FragmentActivity activity;
    public TextView textView;
    public ProgressBar progressBar;
    public DisplayDownloadProgressAsyncTask displayDownloadProgressAsyncTask;
    /**
     * Set by onPause and cleared by onResume; read by the background loop and by each update.
     */
    public boolean paused = false;

    public PendingDownloadsFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_pendingdownloads, container, false);
        textView = (TextView) rootView.findViewById(R.id.text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The listener only logs, but having it makes the root view clickable, so taps are handled
        // here instead of passing to views behind it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick");
            }
        });
        return rootView;
    }

    public class DisplayDownloadProgressAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Private, so only the enclosing fragment creates these tasks.
         */
        private DisplayDownloadProgressAsyncTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            Log.i(TAG, "DisplayDownloadProgressAsyncTask, doInBackground");
            // The paused flag or the cancel ends the loop. cancel(true) interrupts the sleep; the
            // interrupt is logged, and both are checked again, so a task cancelled by a pause ends
            // even when a quick resume has already cleared the flag.
            while (!paused && !isCancelled()) {
                try {
                    Thread.sleep(PROGRESS_DELAY);
                    publishProgress();
                }
                catch (InterruptedException e){
                    Log.e(TAG, "DisplayDownloadProgressAsyncTask, doInBackground InterruptedException");
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... progress) {
            // Updates queued before a pause are dropped instead of writing to the views.
            if (paused)
                return;

            if (AudioPlayerApp.downloadService == null)
                return;

            // A total of zero means there is nothing to show yet, and it also keeps the percentage
            // below from dividing by zero.
            if (AudioPlayerApp.downloadService.getTotalBytes() == 0)
                return;

            // The downloaded count is increased by one to name the episode in progress, e.g. 2
            // done of 5 gives "Downloading episode 3 of 5 ...".
            String message = "Downloading episode " + (1 + AudioPlayerApp.downloadService.getEpisodesDownloaded()) +
                    " of " + AudioPlayerApp.downloadService.getTotalEpisodes() + " ...";
            textView.setText(message);
            long bytesDownloaded = AudioPlayerApp.downloadService.getBytesDownloaded();
            // For example, 2,500 of 10,000 bytes gives 250,000 / 10,000 = 25 percent.
            long totalBytes = AudioPlayerApp.downloadService.getTotalBytes();
            // Integer division truncates.
            Long pct = bytesDownloaded * 100 / totalBytes;
            // With a maximum of 100, the percentage is used directly as the progress value.
            progressBar.setMax(100);
            progressBar.setProgress(pct.intValue());
            super.onProgressUpdate(progress);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        paused = false;
        // A new task is created on every resume, because an AsyncTask can be executed only once.
        displayDownloadProgressAsyncTask = new DisplayDownloadProgressAsyncTask();
        displayDownloadProgressAsyncTask.execute();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The flag is set before the cancel, so both the loop and any pending updates stop.
        paused = true;
        if (displayDownloadProgressAsyncTask != null)
            displayDownloadProgressAsyncTask.cancel(true);
        super.onPause();
    }
}
