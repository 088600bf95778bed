/*
 * Builds and updates the media playback notification for an app's audio service from two custom
 * RemoteViews layouts. init must run first, since every other method reads the service, views,
 * intents and track fields it stores. buildNotification assembles the notification and keeps it
 * pending. configView then fills the views with play or pause state, title and artist or a state
 * label, button intents and a cover image. Once a cover or app icon bitmap is set on the views,
 * the pending notification is posted through the notification manager.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;

import java.lang.ref.WeakReference;

import org.brivirel.common.utils.BitmapUtils;
import org.brivirel.runtime.HapEngine;
import org.brivirel.webviewfeature.audio.service.AudioService;
import org.brivirel.webviewfeature.audio.service.WebMediaNotificationProvider;

public class MediaNotificationProvider extends WebMediaNotificationProvider {

    /**
     * Extras key that carries the package name into the notification on both build paths.
     */
    private static final String KEY_PACKAGE = "PACKAGE";
    /**
     * Extras key for the summary icon resource id, set only on API 26 and above.
     */
    private static final String ANDROID_PROP_SUMMARY_ICON_RES = "vivo.summaryIconRes";


    private AudioService audioService;

    /**
     * Holds the last built notification until an image is applied to the views; setBitmapToViews
     * posts it and clears it, so it is posted once per build.
     */
    private Notification pendingNotification;

    private android.app.NotificationManager notificationManager;
    private RemoteViews collapsedView;
    private RemoteViews expandedView;
    /**
     * Weak references, so the bitmaps may be collected; each use checks get() for null, and a
     * collected default bitmap is loaded again.
     */
    private WeakReference<Bitmap> coverBitmap;
    private WeakReference<Bitmap> defaultBitmap;


    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;
    private PendingIntent pauseIntent;
    private PendingIntent playIntent;
    private PendingIntent nextIntent;
    private PendingIntent previousIntent;

    private MediaControllerCompat.TransportControls transportControls;


    protected int notificationId;
    protected String title;
    protected String artist;
    protected String cover;
    protected String packageName;


    @Override
    public void init(android.app.NotificationManager notificationManager, String packageName, AudioService audioService, MediaControllerCompat.TransportControls transportControls, RemoteViews expandedView, RemoteViews collapsedView, int notificationId, PendingIntent contentIntent, PendingIntent deleteIntent, PendingIntent pauseIntent, PendingIntent playIntent, PendingIntent nextIntent, PendingIntent previousIntent, String title, String artist, String cover) {
        this.audioService = audioService;
        this.notificationManager = notificationManager;
        this.packageName = packageName;
        this.expandedView = expandedView;
        this.collapsedView = collapsedView;
        this.notificationId = notificationId;
        this.contentIntent = contentIntent;
        this.deleteIntent = deleteIntent;
        this.pauseIntent = pauseIntent;
        this.playIntent = playIntent;
        this.title = title;
        this.artist = artist;
        this.cover = cover;
        this.previousIntent = previousIntent;
        this.nextIntent = nextIntent;
        this.transportControls = transportControls;
    }


    @Override
    public boolean isDefault() {
        return false;
    }


    @Override
    public Notification buildNotification() {
        Notification notification;
        String pkg = packageName;
        AudioService service = audioService;
        Bundle extras = new Bundle();
        extras.putString(KEY_PACKAGE, pkg);

        // API 26 and above need a channel id on the builder; older versions use NotificationCompat
        // with no channel and the service app's icon as small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(service, "channel.system.audio");
            builder.setSmallIcon(R.drawable.quick_small_icon);

            extras.putInt(ANDROID_PROP_SUMMARY_ICON_RES, R.drawable.quick_summary_icon);
            builder.setExtras(extras)
                    .setShowWhen(false)
                    .setColor(Color.TRANSPARENT)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent);

            // From API 31 the expanded view is the normal content and the collapsed view the big
            // content, which is why configView refreshes expandedView only on API 31 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(expandedView);
                builder.setCustomBigContentView(collapsedView);
            } else {
                builder.setCustomContentView(collapsedView);
            }

            // A cover bitmap exists only after configView has loaded one and it is still
            // reachable; otherwise no large icon is set.
            if (coverBitmap != null && coverBitmap.get() != null) {
                builder.setLargeIcon(coverBitmap.get());
            }

            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            builder.setExtras(extras)
                    .setShowWhen(false)
                    .setColor(Color.TRANSPARENT)
                    .setContent(collapsedView)
                    .setSmallIcon(service.getApplicationInfo().icon)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent);

            if (coverBitmap != null && coverBitmap.get() != null) {
                builder.setLargeIcon(coverBitmap.get());
            }
            notification = builder.build();
        }


        // 缓存Notification，在播放图片加载后调用NotificationManager更新
        if (notification != null) {
            pendingNotification = notification;
        }

        return notification;
    }


    @Override
    public boolean configView(PlaybackStateCompat state) {
        String stateName;
        int resId;
        PendingIntent action;


        boolean playing = isPlaying(state);

        // Playing shows the pause icon wired to pauseIntent; any other state, null included, shows
        // play wired to playIntent.
        if (playing) {
            stateName = audioService.getString(R.string.audio_playing_label);
            resId = R.drawable.ic_media_notification_pause;
            action = pauseIntent;
        } else {
            stateName = audioService.getString(R.string.audio_paused_label);
            resId = R.drawable.ic_media_notification_play;
            action = playIntent;
        }

        Logger.i("WebMediaNotificationProviderImpl", "configView cover=" + cover + ",title=" + title + ",artist=" + artist);

        // noArtist is false on both calls, so the artist row is added whenever both title and
        // artist are non-empty; each call also reloads the cover.
        updateTextAndButtons(collapsedView, action, resId, stateName, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            updateTextAndButtons(expandedView, action, resId, stateName, false);
        }

        return true;
    }

    @Override
    public boolean showNotification(Notification notification) {
        // Notifying again with the same notificationId replaces the shown notification instead of
        // adding another.
        notificationManager.notify(notificationId, notification);
        return true;
    }

    private boolean isPlaying(PlaybackStateCompat playbackStateCompat) {
        // A null state counts as not playing.
        return playbackStateCompat != null && (playbackStateCompat.getState() == 64 || playbackStateCompat.getState() == 32 || playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING || playbackStateCompat.getState() == PlaybackStateCompat.STATE_BUFFERING);
    }



    private void updateTextAndButtons(RemoteViews remoteViews, PendingIntent action, int resId, String stateName, boolean noArtist) {
        // Loading the image may post the pending notification, and that happens before the text
        // and buttons below are updated.
        loadCoverBitmap(remoteViews, R.id.icon);
        remoteViews.setImageViewResource(R.id.play, resId);
        // 不同版本通用
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            // All rows are removed before adding, otherwise repeated configView calls would stack
            // duplicate rows; for example title "Song" with an empty artist goes to the else
            // branch and shows only the state label.
            remoteViews.removeAllViews(R.id.textLinearLayout);
            RemoteViews titleRemoteViews = new RemoteViews(audioService.getPackageName(), R.layout.audio_notification_text_title);
            titleRemoteViews.setTextViewText(R.id.audio_title, title);
            remoteViews.addView(R.id.textLinearLayout, titleRemoteViews);
            if (!noArtist) {
                RemoteViews artistRemoteViews = new RemoteViews(audioService.getPackageName(), R.layout.audio_notification_text_artist);
                artistRemoteViews.setTextViewText(R.id.audio_artist, artist);
                remoteViews.addView(R.id.textLinearLayout, artistRemoteViews);
            }
        } else { // 如果title和artist有一个为空，则显示播放状态
            remoteViews.removeAllViews(R.id.textLinearLayout);
            RemoteViews statusRemoteViews = new RemoteViews(audioService.getPackageName(), R.layout.audio_notification_text_play_state);
            statusRemoteViews.setTextViewText(R.id.play_state, stateName);
            remoteViews.addView(R.id.textLinearLayout, statusRemoteViews);
        }
        // Button intents are set on every call because the play action flips between pause and
        // play.
        remoteViews.setOnClickPendingIntent(R.id.play, action);
        remoteViews.setOnClickPendingIntent(R.id.previous, previousIntent);
        remoteViews.setOnClickPendingIntent(R.id.next, nextIntent);
    }

    private void loadCoverBitmap(RemoteViews remoteViews, int viewId) {

        // The cover string is parsed as a Uri and its bitmap loaded directly; an empty cover or a
        // failed load falls back to the app icon.
        if (!TextUtils.isEmpty(cover)) {

            Uri uri = Uri.parse(cover);
            if (uri != null) {
                Bitmap bitmap = BitmapUtils.loadBitmap(audioService, uri);
                // A new reference replaces the old one on each call, so the cover is loaded again
                // rather than reused.
                coverBitmap = new WeakReference<Bitmap>(bitmap);

                if (coverBitmap != null && coverBitmap.get() != null) {
                    setBitmapToViews(viewId, coverBitmap.get());
                } else {
                    loadDefaultBitmap(viewId);
                }
            }
        } else {
            loadDefaultBitmap(viewId);
        }
    }

    private void loadDefaultBitmap(int viewId) {
        // The app icon is loaded only when packageName is set and no live default bitmap is held,
        // so it is kept across calls until collected.
        if (packageName != null && (defaultBitmap == null || defaultBitmap.get() == null)) {
            HapEngine hapEngine = HapEngine.getInstance(packageName);
            Uri icon = hapEngine.getApplicationContext().getIcon();

            if (icon != null) {
                Bitmap bm = BitmapUtils.loadIcon(audioService, icon);
                defaultBitmap = new WeakReference<>(bm);
            }
        }

        // If no icon can be had, no image is set and the pending notification stays unposted.
        if (defaultBitmap != null && defaultBitmap.get() != null) {
            setBitmapToViews(viewId, defaultBitmap.get());
        }
    }

    private void setBitmapToViews(int viewId, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (collapsedView != null) {
            collapsedView.setImageViewBitmap(viewId, bitmap);
        }
        if (expandedView != null) {
            expandedView.setImageViewBitmap(viewId, bitmap);
        }
        // Cleared after posting so later image updates do not post again until buildNotification
        // runs again.
        if (pendingNotification != null) {
            showNotification(pendingNotification);
            pendingNotification = null;
        }
    }



    @Override
    public boolean isOngoing() {
        return false;
    }
}
