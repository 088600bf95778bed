/*
 * Builds and refreshes the media playback notification for the audio service. setup stores the
 * notification manager, remote views, pending intents and track metadata. updateView fills the
 * views' text, play/pause button and click targets from a playback state. buildNotification wraps
 * those views in a Notification and keeps it as pendingNotification. Cover art loads
 * asynchronously from coverUrl, falling back to the app icon. A loaded bitmap is written into the
 * views on the main thread, which reposts the kept notification once so the image appears. Bitmaps
 * are held through weak references, so a collected bitmap is simply loaded again.
 */
package org.dornetor.vivo.main.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.lang.ref.WeakReference;

import org.brivirel.common.utils.BitmapUtils;
import org.brivirel.features.audio.service.AudioService;
import org.dornetor.features.audio.service.MediaNotificationProvider;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.sdk.util.PluginUtils;
import org.brivirel.runtime.HapEngine;
import org.dornetor.vivo.R;

public class MediaNotificationProviderImpl extends MediaNotificationProvider {
    protected int notificationId;
    protected String packageName;
    protected String title;
    protected String artist;
    protected String coverUrl;
    /**
     * URL of the most recent cover load request; async callbacks compare their own URL against it
     * to drop results that arrive after the cover has changed.
     */
    protected String lastCoverUrl;
    private AudioService audioService;
    private RemoteViews contentView;
    private RemoteViews bigContentView;
    private NotificationManager notificationManager;
    private PendingIntent playIntent;
    private PendingIntent previousIntent;
    private PendingIntent nextIntent;
    private PendingIntent pauseIntent;
    private PendingIntent deleteIntent;
    /**
     * Cover bitmap for lastCoverUrl, held weakly so it may be collected and then reloaded on a
     * later update; it is set to null while a new load is in flight.
     */
    private WeakReference<Bitmap> coverBitmap;
    /**
     * Fallback cover from the app icon, also held weakly; it is loaded again only when the
     * reference is null or has been cleared.
     */
    private WeakReference<Bitmap> appIconBitmap;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Last notification built; applyCoverBitmap reposts it once when a bitmap arrives and then
     * clears it, so further bitmaps do not repost.
     */
    private Notification pendingNotification;
    /**
     * Bitmap results are posted to the main looper so field writes and RemoteViews changes happen
     * on one thread; cancelNotification drops anything still queued here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only stores the arguments, with preciousIntent kept as previousIntent; nothing is bound,
     * built or posted until updateView and buildNotification run.
     */
    @Override
    public void setup(NotificationManager notificationManager, String packageName, AudioService audioService,
                      MediaControllerCompat.TransportControls transportControls,
                      RemoteViews bigContentView, RemoteViews contentView,
                      int notificationId, PendingIntent deleteIntent,
                      PendingIntent pausePendingIntent, PendingIntent playPendingIntent,
                      PendingIntent preciousIntent, PendingIntent nextIntent, String title,
                      String artist, String coverUrl) {
        this.audioService = audioService;
        this.notificationManager = notificationManager;
        this.packageName = packageName;
        this.bigContentView = bigContentView;
        this.contentView = contentView;
        this.notificationId = notificationId;
        this.deleteIntent = deleteIntent;
        this.pauseIntent = pausePendingIntent;
        this.playIntent = playPendingIntent;
        this.title = title;
        this.artist = artist;
        this.coverUrl = coverUrl;
        this.previousIntent = preciousIntent;
        this.nextIntent = nextIntent;
        this.transportControls = transportControls;
    }

    /**
     * Wraps the views that updateView filled in a notification and returns it without posting. It
     * is kept in pendingNotification so a cover that finishes loading later can repost it. The
     * large icon is set only if the cover bitmap is already loaded and not collected.
     */
    @Override
    public Notification buildNotification() {
        final String packageName = this.packageName;
        final int notificationId = this.notificationId;
        final Context context = this.audioService;
        final String channelId = "channel.system.audio";
        Notification notification = null;
        // The extras carry the package name, and on O and above also the summary icon resource
        // under its own key.
        Bundle bundle = new Bundle();
        bundle.putString("PACKAGE", packageName);
        // O and above need a channel id, so the framework builder gets the fixed audio channel;
        // older releases use the compat builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, channelId);
            int smallIconDrawable;
            int summaryres;
            smallIconDrawable = R.drawable.quick_small_icon;
            builder.setSmallIcon(smallIconDrawable);
            summaryres = R.drawable.quick_summary_icon;
            bundle.putInt("vivo.summaryIconRes", summaryres);

            // setOnlyAlertOnce keeps the repeated notify calls made on each update or cover load
            // from alerting again.
            builder.setExtras(bundle)
                    .setShowWhen(false)
                    .setColor(0)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(createContentIntent(context, packageName, notificationId))
                    .setDeleteIntent(deleteIntent);
            // On S and above, bigContentView fills the collapsed slot and contentView the expanded
            // one. This matches updateView, which binds bigContentView in compact mode (no artist
            // row) only on S and above. Below S only contentView is attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(bigContentView);
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setCustomContentView(contentView);
            }
            if (coverBitmap != null && coverBitmap.get() != null) {
                builder.setLargeIcon(coverBitmap.get());
            }
            notification = builder.build();
        } else {
            // Before O there is no channel, and the application's own icon is used as the small
            // icon.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            int smallIconDrawable;
            smallIconDrawable = context.getApplicationInfo().icon;
            builder.setExtras(bundle)
                    .setShowWhen(false)
                    .setColor(0)
                    .setContent(contentView)
                    .setSmallIcon(smallIconDrawable)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(createContentIntent(context, packageName, notificationId))
                    .setDeleteIntent(deleteIntent);
            if (coverBitmap != null && coverBitmap.get() != null) {
                builder.setLargeIcon(coverBitmap.get());
            }
            notification = builder.build();
        }

        if (notification != null) {
            pendingNotification = notification;
        }
        return notification;
    }

    /**
     * Picks the label, button icon and click intent from the state, then binds them into the
     * views. While playing, the play slot fires pauseIntent, so a tap toggles playback. It only
     * changes the RemoteViews objects; a notification must still be built and posted to show the
     * change. Always returns true.
     */
    @Override
    public boolean updateView(PlaybackStateCompat state) {
        String playString;
        int playResId;
        PendingIntent playPendingIntent;
        // A null state counts as paused, so the button shows play and fires playIntent.
        if (isPlayingState(state)) {
            playString = audioService.getString(org.dornetor.features.R.string.dornetor_audio_playing_label);
            playResId = org.dornetor.features.R.drawable.ic_media_notification_pause;
            playPendingIntent = pauseIntent;
        } else {
            playString = audioService.getString(org.dornetor.features.R.string.dornetor_audio_paused_label);
            playResId = org.dornetor.features.R.drawable.ic_media_notification_play;
            playPendingIntent = playIntent;
        }
        SdkLogger.info("MediaNotificationProviderImpl", "configView cover=" + coverUrl + ",title=" + title + ",artist=" + artist);

        // Normal mode
        bindRemoteViews(contentView, playPendingIntent, playResId, playString, false);
        // Compact Mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // bigContentView is bound only on S and above, the only releases where
            // buildNotification attaches it; isCompact drops the artist row for that collapsed
            // slot.
            bindRemoteViews(bigContentView, playPendingIntent, playResId, playString, true);
        }
        return true;
    }

    /**
     * Starts the cover load, then rebuilds the text container and rewires the three buttons on one
     * view. With both title and artist present, it shows a title row and, unless compact, an
     * artist row. If either is empty, it shows only the playing or paused label.
     */
    private void bindRemoteViews(RemoteViews remoteViews, PendingIntent play_pendingIntent, int play_resId, String playString, boolean isCompact) {
        int coverID = org.dornetor.features.R.id.icon;
        loadCoverIcon(coverID);
        // Nested row layouts are inflated from the service's own package, not from the packageName
        // field.
        String packageName = audioService.getPackageName();
        remoteViews.setImageViewResource(org.dornetor.features.R.id.play, play_resId);
        //设置文本
        if (TextUtils.isEmpty(title) == false && TextUtils.isEmpty(artist) == false) {

            // The container is cleared first so repeated updates replace the rows instead of
            // appending more.
            remoteViews.removeAllViews(org.dornetor.features.R.id.textLinearLayout);
            RemoteViews textViewTitle = new RemoteViews(packageName, org.dornetor.features.R.layout.dornetor_audio_notification_text_title);
            textViewTitle.setTextViewText(org.dornetor.features.R.id.audio_title, title);
            remoteViews.addView(org.dornetor.features.R.id.textLinearLayout, textViewTitle);

            if (!isCompact) {
                RemoteViews textViewArtist = new RemoteViews(packageName, org.dornetor.features.R.layout.dornetor_audio_notification_text_artist);
                textViewArtist.setTextViewText(org.dornetor.features.R.id.audio_artist, artist);
                remoteViews.addView(org.dornetor.features.R.id.textLinearLayout, textViewArtist);
            }
        } else {
            remoteViews.removeAllViews(org.dornetor.features.R.id.textLinearLayout);
            RemoteViews textViewpayState = new RemoteViews(packageName, org.dornetor.features.R.layout.dornetor_audio_notification_text_play_state);
            textViewpayState.setTextViewText(org.dornetor.features.R.id.play_state, playString);
            remoteViews.addView(org.dornetor.features.R.id.textLinearLayout, textViewpayState);
        }
        // Click intents are reapplied on every bind because the play slot switches between
        // pauseIntent and playIntent.
        remoteViews.setOnClickPendingIntent(org.dornetor.features.R.id.play, play_pendingIntent);
        remoteViews.setOnClickPendingIntent(org.dornetor.features.R.id.previous, previousIntent);
        remoteViews.setOnClickPendingIntent(org.dornetor.features.R.id.next, nextIntent);
    }

    /**
     * Reuses the cached cover when coverUrl is unchanged and its bitmap is still alive; otherwise
     * it records the URL, clears the cache and loads asynchronously. An empty coverUrl goes
     * straight to the app icon. A result is applied only if lastCoverUrl still equals the
     * requested URL; for example, a load for URL A that finishes after the cover moved to B is
     * discarded.
     */
    private void loadCoverIcon(int coverID) {
        if (!TextUtils.isEmpty(coverUrl)) {
            if (coverUrl.equals(lastCoverUrl) && coverBitmap != null && coverBitmap.get() != null) {
                applyCoverBitmap(coverID, coverBitmap.get());
            } else {
                lastCoverUrl = coverUrl;
                // Cleared so the previous cover's bitmap is never treated as the bitmap for the
                // new URL.
                coverBitmap = null;
                final String requestedUrl = coverUrl;
                Uri uri = Uri.parse(lastCoverUrl);
                if (uri != null) {
                    BitmapUtils.getIconBitmapAsync(audioService, uri,
                            new BitmapUtils.OnBitmapLoadListener() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap) {
                                    // Transformed before posting, so the main thread only stores
                                    // and applies the result.
                                    final Bitmap transformBitmap = BitmapUtils.transformBitmap(bitmap);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!requestedUrl.equals(lastCoverUrl)) {
                                                return;
                                            }
                                            // A null transformed bitmap leaves the reference
                                            // empty, which sends the else branch to the app icon
                                            // instead.
                                            coverBitmap = new WeakReference<>(transformBitmap);
                                            if (coverBitmap != null && coverBitmap.get() != null) {
                                                applyCoverBitmap(coverID, coverBitmap.get());
                                            } else {
                                                loadAppIconCover(coverID);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    SdkLogger.error("MediaNotificationProviderImpl", "getIconBitmapAsync error in configView", throwable);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On a load error the app icon is used, but only if
                                            // the cover URL has not changed since the request.
                                            if (requestedUrl.equals(lastCoverUrl)) {
                                                loadAppIconCover(coverID);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        } else {
            loadAppIconCover(coverID);
        }
    }

    /**
     * Notifying with the same id replaces the shown notification instead of adding another. Always
     * returns true.
     */
    @Override
    public boolean postNotification(Notification notification) {
        notificationManager.notify(notificationId, notification);
        return true;
    }

    /**
     * Drops the kept notification and any queued bitmap callbacks. With pendingNotification null,
     * later cover loads only update the views and do not repost. The notification manager itself
     * is not asked to remove anything.
     */
    @Override
    public boolean cancelNotification() {
        pendingNotification = null;
        mainHandler.removeCallbacksAndMessages(null);
        return false;
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    /**
     * Null counts as not playing. STATE_PLAYING and STATE_BUFFERING count as playing, along with
     * the raw values 64 and 32, which are compared directly.
     */
    private boolean isPlayingState(PlaybackStateCompat state) {
        return state != null && (state.getState() == 64 ||
                state.getState() == 32 ||
                state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
    }

    /**
     * A tap sends a launch action named after the plugin source, carrying the source name and the
     * runtime.source system property. notificationId is the request code, and FLAG_UPDATE_CURRENT
     * makes a repeated call refresh the extras of the matching PendingIntent.
     */
    protected PendingIntent createContentIntent(Context context, String packageName, int notificationId) {
        Intent intent = new Intent(PluginUtils.getSourceName() + ".action.host.LAUNCH");
        intent.putExtra("EXTRA_APP", PluginUtils.getSourceName());
        intent.putExtra("EXTRA_SOURCE", System.getProperty("runtime.source"));
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts an async load of the app icon only when no live cached icon exists, then applies any
     * cached icon at once. On the first call the cache is empty, so the icon appears only when the
     * posted callback runs. With no cache, a null packageName or icon URI leaves the cover
     * unchanged. Load errors are only logged.
     */
    private void loadAppIconCover(int coverID) {
        if (packageName != null && (appIconBitmap == null || appIconBitmap.get() == null)) {
            Uri appIconUri = HapEngine.getInstance(packageName).getApplicationContext().getIcon();
            if (appIconUri != null) {
                BitmapUtils.getIconBitmapAsync(audioService, appIconUri,
                        new BitmapUtils.OnBitmapLoadListener() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        appIconBitmap = new WeakReference<>(bitmap);
                                        applyCoverBitmap(coverID, appIconBitmap.get());
                                    }
                                });

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                SdkLogger.error("MediaNotificationProviderImpl", "getIconBitmapAsync error in setAppIconToCover", throwable);
                            }
                        });
            }
        }
        if (appIconBitmap != null && appIconBitmap.get() != null) {
            applyCoverBitmap(coverID, appIconBitmap.get());
        }
    }

    /**
     * Writes the bitmap into contentView, and into bigContentView on S and above. If a built
     * notification is waiting, it posts it once and clears it, so later bitmaps only change the
     * views until buildNotification runs again. A null bitmap is ignored.
     */
    private void applyCoverBitmap(int coverID, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bigContentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bigContentView.setImageViewBitmap(coverID, bitmap);
        }
        if (contentView != null) {
            contentView.setImageViewBitmap(coverID, bitmap);
        }
        //update
        if (pendingNotification != null) {
            postNotification(pendingNotification);
            pendingNotification = null;
        }
    }
}
