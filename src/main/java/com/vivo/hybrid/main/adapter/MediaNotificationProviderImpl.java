/*
 * Builds and refreshes the media-playback notification for an audio service. init(...) supplies
 * the views, pending intents and track text. configView(state) fills the RemoteViews with the play
 * or pause button, the text rows and the cover, and buildNotification() wraps them in a
 * Notification that it also caches. Cover images load asynchronously and are applied through the
 * main-thread handler; when one arrives, updateCoverBitmap writes it into the views and re-posts
 * the cached notification once. isOngoing() drops that cache and removes queued main-thread work.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;

import java.lang.ref.WeakReference;

import org.brivirel.features.audio.service.AudioService;
import org.brivirel.runtime.HapEngine;

/**
 * Holds the views, intents and track metadata set by init(...). buildNotification() must not run
 * before that call, because it dereferences audioService.
 */
public class MediaNotificationProviderImpl extends org.brivirel.features.audio.service.AudioNotificationProvider {
    private NotificationManager notificationManager;
    private AudioService audioService;
    private RemoteViews smallView;
    private RemoteViews bigView;
    private PendingIntent deletePendingIntent;
    private PendingIntent pausePendingIntent;
    private PendingIntent playPendingIntent;
    private PendingIntent previousPendingIntent;
    private PendingIntent nextPendingIntent;
    /**
     * Used for the content intent's extras and for looking up the app icon.
     */
    protected String packageName;
    protected String title;
    protected String artist;
    /**
     * The cover URI set by init. coverUrl records which URI the latest load was for, so results
     * that arrive for an older cover are ignored.
     */
    protected String cover;
    protected int notificationId;
    protected String coverUrl;
    /**
     * Weak references let these bitmaps be reclaimed; once one is cleared, loadCover or
     * setAppIconToCover loads it again.
     */
    private WeakReference<Bitmap> coverBitmap;
    private WeakReference<Bitmap> appIconBitmap;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * The last built notification, kept only so that a late cover load can re-post it. It is
     * cleared after one re-post and by isOngoing().
     */
    private Notification notification;
    /**
     * Bound to the main looper, so the field writes and view updates made from load callbacks all
     * run on one thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(NotificationManager notificationManager, String packageName, AudioService audioService,
            MediaControllerCompat.TransportControls transportControls,
            RemoteViews bigView, RemoteViews smallView, int notificationId,
            PendingIntent deletePendingIntent, PendingIntent pausePendingIntent,
            PendingIntent playPendingIntent, PendingIntent previousPendingIntent,
            PendingIntent nextPendingIntent, String title, String artist, String cover) {
        this.audioService = audioService;
        this.notificationManager = notificationManager;
        this.packageName = packageName;
        this.bigView = bigView;
        this.smallView = smallView;
        this.notificationId = notificationId;
        this.deletePendingIntent = deletePendingIntent;
        this.pausePendingIntent = pausePendingIntent;
        this.playPendingIntent = playPendingIntent;
        this.title = title;
        this.artist = artist;
        this.cover = cover;
        this.previousPendingIntent = previousPendingIntent;
        this.nextPendingIntent = nextPendingIntent;
        this.transportControls = transportControls;
    }

    @Override
    public Notification buildNotification() {
        String packageName = this.packageName;
        // The content intent reopens the app through DispatcherActivity; see createContentIntent.
        PendingIntent contentIntent = createContentIntent(audioService, packageName,
                notificationId);
        Bundle extras = new Bundle();
        extras.putString("PACKAGE", packageName);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above the notification is tied to the "channel.system.audio" channel, and
            // Android does not show notifications posted to an unregistered channel.
            Notification.Builder builder = new Notification.Builder(audioService,
                    "channel.system.audio");

            builder.setSmallIcon(R.drawable.quick_small_icon);
            extras.putInt("vivo.summaryIconRes", R.drawable.quick_summary_icon);

            builder.setExtras(extras)
                    .setShowWhen(false)
                    .setColor(Color.TRANSPARENT)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deletePendingIntent);

            // The big view is attached only on S and above. configView and updateCoverBitmap apply
            // the same version check to bigView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(bigView);
                builder.setCustomBigContentView(smallView);
            } else {
                builder.setCustomContentView(smallView);
            }
            // The cover becomes the large icon only if a load has already finished and the bitmap
            // is still alive. Otherwise the notification goes out without it, and a later load
            // updates the views and re-posts.
            if (coverBitmap != null && coverBitmap.get() != null) {
                builder.setLargeIcon(coverBitmap.get());
            }
            notification = builder.build();
        } else {
            // Below O the compat builder runs without a channel, shows only smallView and takes
            // its small icon from the host application's icon.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(audioService);

            builder.setExtras(extras)
                    .setShowWhen(false)
                    .setColor(Color.TRANSPARENT)
                    .setContent(smallView)
                    .setSmallIcon(audioService.getApplicationInfo().icon)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deletePendingIntent);

            if (coverBitmap != null && coverBitmap.get() != null) {
                builder.setLargeIcon(coverBitmap.get());
            }
            notification = builder.build();
        }

        if (notification != null) {
            this.notification = notification;
        }
        return notification;
    }

    private boolean isPlaying(PlaybackStateCompat state) {
        // States 64 and 32 count as playing, as do PLAYING and BUFFERING; a null state counts as
        // paused.
        return state != null && (state.getState() == 64
                || state.getState() == 32
                || state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
    }

    @Override
    public boolean configView(PlaybackStateCompat state) {
        CharSequence label;
        int playButtonResId;
        PendingIntent intent;
        // Playing shows a pause button bound to pausePendingIntent, and any other state shows play
        // bound to playPendingIntent. For example, STATE_PAUSED picks the paused label and the
        // play icon.
        if (isPlaying(state)) {
            label = audioService.getString(R.string.audio_playing_label);
            playButtonResId = R.drawable.ic_media_notification_pause;
            intent = pausePendingIntent;
        } else {
            label = audioService.getString(R.string.audio_paused_label);
            playButtonResId = R.drawable.ic_media_notification_play;
            intent = playPendingIntent;
        }
        Logger.debug("MediaNotificationProviderImpl", "configView cover="+cover+",title="+title+",artist="+artist);
        // The small view is always configured and is the only view that gets the artist row.
        configView(smallView, intent, playButtonResId, label.toString(),false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            configView(bigView, intent, playButtonResId, label.toString(),true);
        }
        return true;
    }

    private void configView(RemoteViews remoteViews, PendingIntent intent, int playButtonResId, String playState, boolean isBig){
        // Runs once per view, so on S and above a single configView(state) calls loadCover twice
        // for the same icon id. updateCoverBitmap writes into both views in either case.
        loadCover(R.id.icon);
        remoteViews.setImageViewResource(R.id.play, playButtonResId);
        // Title and artist rows appear only when both are non-empty. For example, title "Song"
        // with an empty artist falls to the else branch and shows only the playing or paused
        // label.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            // Children are removed before new ones are added, so repeated calls replace the text
            // rows instead of stacking them.
            remoteViews.removeAllViews(R.id.textLinearLayout);
            RemoteViews titleView = new RemoteViews(audioService.getPackageName(),R.layout.audio_notification_text_title);
            titleView.setTextViewText(R.id.audio_title,title);
            remoteViews.addView(R.id.textLinearLayout, titleView);
            // The big view gets only the title row.
            if (!isBig){
                RemoteViews artistView = new RemoteViews(audioService.getPackageName(),R.layout.audio_notification_text_artist);
                artistView.setTextViewText(R.id.audio_artist,artist);
                remoteViews.addView(R.id.textLinearLayout, artistView);
            }
        } else {
            remoteViews.removeAllViews(R.id.textLinearLayout);
            RemoteViews titleView = new RemoteViews(audioService.getPackageName(),R.layout.audio_notification_text_play_state);
            titleView.setTextViewText(R.id.play_state,playState);
            remoteViews.addView(R.id.textLinearLayout, titleView);
        }
        // Click targets are rebound on every call, so the play button's intent follows the current
        // state.
        remoteViews.setOnClickPendingIntent(R.id.play, intent);
        remoteViews.setOnClickPendingIntent(R.id.previous, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.next, nextPendingIntent);
    }

    private void loadCover(int viewId){
        // With no cover set, the app icon is shown instead.
        if (TextUtils.isEmpty(cover)){
            setAppIconToCover(viewId);
            return;
        }
        // The cached bitmap is reused only when the same URI is requested again and the weak
        // reference is still alive; otherwise control falls through to a reload.
        if (cover.equals(coverUrl)){
            if (coverBitmap != null && coverBitmap.get() != null){
                updateCoverBitmap(viewId,coverBitmap.get());
                return;
            }
        }
        // coverUrl is updated and the old bitmap dropped before the load starts, so a callback for
        // an earlier URI fails the requestedUrl check.
        coverUrl = cover;
        coverBitmap = null;
        final String requestedUrl = cover;
        Uri uri = Uri.parse(coverUrl);
        if (uri != null) {
            org.brivirel.common.utils.IconLoader.loadIcon(audioService, uri, new org.brivirel.common.utils.IconLoader.IconCallback() {
                @Override
                public void onIconLoaded(Bitmap bitmap) {
                    // Conversion happens inside the callback, and only the field write and the
                    // view updates are posted to the main handler.
                    final Bitmap processedBitmap =  org.brivirel.common.utils.IconLoader.toRemoteViewsBitmap(bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the cover changed while it was loading.
                            if (!requestedUrl.equals(coverUrl)) {
                                return;
                            }
                            coverBitmap = new WeakReference<>(processedBitmap);
                            // If the converted bitmap is null, the app icon is shown instead.
                            if (coverBitmap == null || coverBitmap.get() == null) {
                                setAppIconToCover(viewId);
                            } else {
                                updateCoverBitmap(viewId,coverBitmap.get());
                            }
                        }
                    });
                }
                @Override
                public void onIconFailed(Throwable throwable) {
                    Logger.error("MediaNotificationProviderImpl", "getIconBitmapAsync error in configView", throwable);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Falls back to the app icon only if this URI is still the current
                            // cover.
                            if (requestedUrl.equals(coverUrl)) {
                                setAppIconToCover(viewId);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean showNotification(Notification notification) {
        // Posts under notificationId, so each call replaces the earlier notification with that id.
        // Always returns false.
        notificationManager.notify(notificationId, notification);
        return false;
    }

    @Override
    public boolean isOngoing() {
        // With the cache cleared, updateCoverBitmap stops re-posting. Removing callbacks drops
        // only updates already queued; loads still in flight can update the views later. Always
        // returns false.
        notification = null;
        mainHandler.removeCallbacksAndMessages(null);
        return false;
    }

    protected PendingIntent createContentIntent(Context context, String packageName,
                                                int notificationId) {
        // The action comes from PlatformActions, and the extras carry the app package and the
        // current "runtime.source" value.
        Intent openUI = new Intent(org.brivirel.common.utils.PlatformActions.getLaunchAction(context));
        openUI.putExtra("EXTRA_APP", packageName);
        openUI.putExtra("EXTRA_SOURCE", System.getProperty("runtime.source"));
        openUI.setClassName(context, DispatcherActivity.class.getName());
        // notificationId serves as the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing PendingIntent, and FLAG_IMMUTABLE stops senders from changing the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, openUI,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private void setAppIconToCover(int viewId) {
        String packageName = this.packageName;
        // The icon is fetched only when packageName is set and no live cached icon exists. A
        // successful load stores it and applies it later on the main thread.
        if (packageName != null && (appIconBitmap == null || appIconBitmap.get() == null)) {
            Uri uri = HapEngine.getInstance(packageName).getApplicationContext().iconUri();
            if (uri != null) {
                org.brivirel.common.utils.IconLoader.loadIcon(audioService, uri, new org.brivirel.common.utils.IconLoader.IconCallback() {
                    @Override
                    public void onIconLoaded(Bitmap bitmap) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                appIconBitmap = new WeakReference<>(bitmap);
                                updateCoverBitmap(viewId,appIconBitmap.get());
                            }
                        });
                    }

                    @Override
                    public void onIconFailed(Throwable throwable) {
                        // A failed icon load is only logged, and the cover image is left as it
                        // was.
                        Logger.error("MediaNotificationProviderImpl", "getIconBitmapAsync error in setAppIconToCover", throwable);
                    }
                });
            }
        }
        // An icon that is already cached is applied at once, without a new load.
        if (appIconBitmap != null && appIconBitmap.get() != null) {
            updateCoverBitmap(viewId,appIconBitmap.get());
        }
    }

    private void updateCoverBitmap(int viewId,Bitmap bitmap){
        // A null bitmap is ignored, and the current image stays.
        if (bitmap == null){
            return;
        }
        // bigView is touched only on S and above, the only versions on which it is shown.
        if (bigView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            bigView.setImageViewBitmap(viewId, bitmap);
        }
        if (smallView != null){
            smallView.setImageViewBitmap(viewId, bitmap);
        }
        // Re-posts at most once per build. The field is cleared, so a later bitmap update will not
        // post again until buildNotification() runs.
        if (notification != null){
            showNotification(notification);
            notification = null;
        }
    }

    @Override
    public boolean isDefault() {
        return false;
    }
}
