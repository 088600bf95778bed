package org.brivirel.features.audio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

/**
 * The host's media notification provider for the audio service: init takes the service, its
 * views, intents and track; buildNotification builds the notification, configView fits its views
 * to the playback state, showNotification shows it, isOngoing tells whether it is ongoing and
 * isDefault whether it is the default one.
 */
public abstract class AudioNotificationProvider {
    public abstract void init(NotificationManager notificationManager, String packageName, AudioService audioService,
            MediaControllerCompat.TransportControls transportControls, RemoteViews bigView, RemoteViews smallView,
            int notificationId, PendingIntent deletePendingIntent, PendingIntent pausePendingIntent,
            PendingIntent playPendingIntent, PendingIntent previousPendingIntent, PendingIntent nextPendingIntent,
            String title, String artist, String cover);

    public abstract Notification buildNotification();

    public abstract boolean configView(PlaybackStateCompat state);

    public abstract boolean showNotification(Notification notification);

    public abstract boolean isOngoing();

    public abstract boolean isDefault();
}
