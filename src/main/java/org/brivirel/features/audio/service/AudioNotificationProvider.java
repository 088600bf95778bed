package org.brivirel.features.audio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

/**
 * The host's media notification provider for the audio service: a() takes the service, its
 * views, intents and track; b() builds the notification, a(state) fits its views to the playback
 * state, a(notification) shows it, c() tells whether it is ongoing and a() whether it is the
 * default one.
 */
public abstract class a_2 {
    public abstract void a(NotificationManager notificationManager, String packageName, AudioService audioService,
            MediaControllerCompat.TransportControls transportControls, RemoteViews bigView, RemoteViews smallView,
            int notificationId, PendingIntent deletePendingIntent, PendingIntent pausePendingIntent,
            PendingIntent playPendingIntent, PendingIntent previousPendingIntent, PendingIntent nextPendingIntent,
            String title, String artist, String cover);

    public abstract Notification b();

    public abstract boolean a(PlaybackStateCompat state);

    public abstract boolean a(Notification notification);

    public abstract boolean c();

    public abstract boolean a();
}
