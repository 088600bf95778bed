package org.brivirel.webviewfeature.audio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

/**
 * The host's media notification provider for web-view apps' audio service: init takes the
 * service, its views, intents and track; buildNotification builds the notification, configView
 * fits its views to the playback state, showNotification shows it.
 */
public abstract class WebMediaNotificationProvider {
    public abstract void init(NotificationManager notificationManager, String packageName, AudioService audioService,
            MediaControllerCompat.TransportControls transportControls, RemoteViews expandedView, RemoteViews collapsedView,
            int notificationId, PendingIntent contentIntent, PendingIntent deleteIntent, PendingIntent pauseIntent,
            PendingIntent playIntent, PendingIntent nextIntent, PendingIntent previousIntent,
            String title, String artist, String cover);

    public abstract boolean isDefault();

    public abstract Notification buildNotification();

    public abstract boolean configView(PlaybackStateCompat state);

    public abstract boolean showNotification(Notification notification);

    public abstract boolean isOngoing();
}
