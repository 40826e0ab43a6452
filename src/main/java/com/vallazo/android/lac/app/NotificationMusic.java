/*
 * Builds one ongoing notification under a fixed id and attaches it to the audio service as its
 * foreground notification. notifySong must run first, because it creates the builder and records
 * the service that notifyPaused and cancel use later. notifyPaused rebuilds from the kept builder,
 * so the title, texts and actions stay as notifySong set them.
 */
package com.vallazo.android.lac.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.services.PlayAudioService;

/**
 * The now-playing notification of the music service. A tap opens the app; its "Close" action
 * starts the launcher with the EXIT extra, which stops the services and ends the app.
 */
public class NotificationMusic {

    public static final String TAG = "NotificationMusic";
    public static final String CHANNEL_ID = "now_playing";
    public static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final NotificationManager notificationManager;
    private NotificationCompat.Builder builder = null;
    private PlayAudioService service = null;

    public NotificationMusic(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from Android O; low importance shows the
            // notification without sound.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void notifySong(Context context, PlayAudioService service, MediaItem item) {
        // Kept so that cancel can take this service out of the foreground.
        this.service = service;
        Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent exitIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        exitIntent.putExtra("EXIT", true);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request codes 0 and 1 keep the two PendingIntents apart. The launch intents differ only
        // in extras and flags, which intent matching ignores, so a shared code would let
        // FLAG_UPDATE_CURRENT give the open tap the EXIT extra too.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(item.getNm())
                .setContentText(item.getSeriesNm())
                .setSubText(item.getSeasonNm())
                .setLargeIcon(service.getAlbumArt())
                .setOngoing(true)
                .setContentIntent(pendingActivity(context, 0, openIntent))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", pendingActivity(context, 1, exitIntent));
        // Posts the notification and promotes the service to the foreground in one call.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    public void notifyPaused(boolean isPaused) {
        // Before any notifySong there is no notification to update.
        if (builder == null) return;
        builder.setSmallIcon(isPaused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        if (service != null) {
            service.stopForeground(true);
        }
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent pendingActivity(Context context, int requestCode, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from Android M and newer releases require a mutability flag; older
        // releases get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
