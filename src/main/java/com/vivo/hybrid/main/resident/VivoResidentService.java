/*
 * Supplies the foreground notification for a resident service. onBind hands out a ResidentBinder
 * whose createNotification builds a Notification around a custom RemoteViews layout, choosing the
 * builder, icon, extras and layout by SDK level. The binder keeps the last built Notification and
 * RemoteViews in fields. Because of that, showPowerSaving and updateNotificationText only act
 * after createNotification has run; they edit those views and re-post the notification through
 * startForeground under the package's notification id. describeRequests turns the set of requested
 * features into the tip text used both at creation and on update.
 */
package com.vivo.hybrid.main.resident;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.runtime.adapter.R;

import java.util.Set;

import org.brivirel.common.resident.ResidentService;
import org.brivirel.model.BaseAppInfo;

public class VivoResidentService extends ResidentService {
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind call gets a new binder, so each binder holds its own notification and views
        // state.
        return new ResidentBinder();
    }

    /**
     * ResidentService0 to ResidentService4 add nothing of their own; they are five separate
     * service classes that all run this same binder.
     */
    public static class ResidentService0 extends VivoResidentService {}
    public static class ResidentService1 extends VivoResidentService {}
    public static class ResidentService2 extends VivoResidentService {}
    public static class ResidentService3 extends VivoResidentService {}
    public static class ResidentService4 extends VivoResidentService {}

    private class ResidentBinder extends ResidentService.BaseResidentBinder {
        /**
         * Last notification built by createNotification; it stays null until then, and while it is
         * null the update methods only log a warning.
         */
        private Notification notification;
        /**
         * The same views object the notification shows; later edits change it in place and are
         * pushed out by posting the notification again.
         */
        private RemoteViews remoteViews;
        @Override
        protected Notification createNotification(Context context, BaseAppInfo appInfo, String title, Set<String> requests) {
            Notification.Builder builder;
            // From O on, the builder needs a channel id, which here comes from getChannelId().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, getChannelId());
            } else {
                builder = new Notification.Builder(context);
            }
            // setShowWhen(false) hides the timestamp, and tapping the notification fires the
            // open-app intent for appInfo's package.
            builder.setShowWhen(false)
                    .setContentTitle(appInfo.getName())
                    .setContentIntent(getOpenAppIntent(context, appInfo.getPackage()));
            // The extras bundle carries this app's own package name under the PACKAGE key, not
            // appInfo's package.
            Bundle extras = new Bundle();
            extras.putString("PACKAGE", context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setSmallIcon(R.drawable.quick_small_icon);
                double os = SystemPropertiesUtils.getOsVersion();
                // The summary icon extra is added only on P or later and only when the OS version
                // read from system properties is above 4.5; for example, 5.0 on P adds it and 4.5
                // does not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && os > 4.5) {
                    extras.putInt("vivo.summaryIconRes", R.drawable.quick_summary_icon);
                }
            } else {
                // Before O, the small icon falls back to the application icon from this app's
                // ApplicationInfo.
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }
            builder.setExtras(extras);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(0x00000000);
            } else {
                Logger.warn("VivoResidentService", "android version < LOLLIPOP");
            }
            // The views are built with the outer service as context and kept in the field, so
            // showPowerSaving and updateNotificationText can change them later.
            remoteViews = createRemoteViews(VivoResidentService.this, appInfo, title, requests);
            // N and later use setCustomContentView; older levels pass the same views to
            // setContent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(remoteViews);
            } else {
                builder.setContent(remoteViews);
            }
            // On S and later the notification is shown at once as a foreground-service
            // notification, and the same views also serve as the expanded layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                builder.setCustomBigContentView(remoteViews);
            }
            notification = builder.build();
            return notification;
        }

        @Override
        protected RemoteViews createRemoteViews(Context context, BaseAppInfo appInfo, String title, Set<String> requests) {
            int layout = R.layout.resident_notify_remotes;
            // Up to N_MR1 (API 25) the below_n layout is used; O and later use
            // resident_notify_remotes.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                layout = R.layout.resident_notify_remotes_below_n;
            }
            RemoteViews rv = new RemoteViews(context.getPackageName(), layout);
            // The tips text comes from describeRequests, so it reflects the requested features
            // even when title is empty.
            rv.setTextViewText(R.id.tv_resident_notify_tips, describeRequests(appInfo, requests));
            if (!TextUtils.isEmpty(title)) {
                rv.setTextViewText(R.id.tv_resident_notify_features, title);
                rv.setViewVisibility(R.id.tv_resident_notify_features, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.tv_resident_notify_features, View.GONE);
            }
            // The power line starts hidden, and showPowerSaving(BaseAppInfo) makes it visible later.
            rv.setViewVisibility(R.id.tv_resident_notify_power, View.GONE);
            // Below M, the features, power and close views are tinted dark gray; on exactly M only
            // the tips text is set to white; later levels keep the layout's own colours.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                rv.setTextColor(R.id.tv_resident_notify_features, getResources().getColor(R.color.darker_gray));
                rv.setTextColor(R.id.tv_resident_notify_power, getResources().getColor(R.color.darker_gray));
                rv.setTextColor(R.id.iv_resident_close, getResources().getColor(R.color.darker_gray));
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                rv.setTextColor(R.id.tv_resident_notify_tips, getResources().getColor(R.color.colorWhite));
            }
            // The close action is appInfo.getPackage() plus ".resident.close", so "x" gives
            // "x.resident.close". setPackage keeps the broadcast inside this app.
            Intent intent = new Intent(appInfo.getPackage() + ".resident.close");
            intent.setPackage(context.getApplicationContext().getPackageName());
            // The request code is derived from the package. FLAG_CANCEL_CURRENT cancels any
            // earlier matching broadcast PendingIntent before making this one, so the close button
            // always holds the newest.
            rv.setOnClickPendingIntent(R.id.iv_resident_close, PendingIntent.getBroadcast(context, getRequestCode(appInfo.getPackage()), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return rv;
        }

        /**
         * Picks one feature by fixed priority: record first, then geolocation, then request. Only
         * the first match counts, even when several are present. A set with one entry gets the
         * _one string and a larger set the _other string, both formatted with the app name and the
         * feature label. A null or empty set, or one with none of the three keys, gives the
         * generic description. For example, {system.geolocation, system.request} yields the _other
         * string with the gps label.
         */
        private String describeRequests(BaseAppInfo appInfo, Set<String> set) {
            String features = "";
            if (set != null && set.size() > 0) {
                if (set.contains("system.record")) {
                    features = getString(R.string.resident_record);
                } else if (set.contains("system.geolocation")) {
                    features = getString(R.string.resident_gps);
                } else if (set.contains("system.request")) {
                    features = getString(R.string.resident_request);
                } else {
                    return getString(R.string.resident_notification_desc, appInfo.getName());
                }
                // features can be empty here only if the resource string itself is empty; the
                // generic description at the end is then used.
                if (!TextUtils.isEmpty(features)) {
                    if (set.size() == 1) {
                        return getString(R.string.resident_notification_desc_one,
                                appInfo.getName(), features);
                    } else {
                        return getString(R.string.resident_notification_desc_other,
                                appInfo.getName(), features);
                    }
                } else {
                    Logger.debug("VivoResidentService", "set default title.");
                }
            } else {
                Logger.debug("VivoResidentService", "Null of set.");
            }
            return getString(R.string.resident_notification_desc, appInfo.getName());
        }

        @Override
        public void showPowerSaving(BaseAppInfo appInfo) {
            // Needs createNotification to have run on this binder first; otherwise nothing is
            // shown and a warning is logged.
            if (notification != null && remoteViews != null) {
                remoteViews.setViewVisibility(R.id.tv_resident_notify_power, View.VISIBLE);
                // Assigning contentView and calling startForeground again with the same id
                // re-posts the notification with the power line visible.
                notification.contentView = remoteViews;
                startForeground(getNotificationId(appInfo.getPackage()), notification);
            } else {
                Logger.warn("VivoResidentService", "null of Notification/RemoteViews.");
            }
        }

        /**
         * Unlike createRemoteViews, an empty title here leaves the features line as it was instead
         * of hiding it. Returns true only when the notification was re-posted, which needs an
         * existing notification and a non-empty title or description.
         */
        @Override
        public boolean updateNotificationText(BaseAppInfo appInfo, String title,Set<String> requests) {
            if (notification != null && remoteViews != null) {
                boolean hasInfo = false;
                if (!TextUtils.isEmpty(title)) {
                    hasInfo = true;
                    remoteViews.setTextViewText(R.id.tv_resident_notify_features, title);
                    remoteViews.setViewVisibility(R.id.tv_resident_notify_features, View.VISIBLE);
                }
                // The requests are described afresh on every call, so a changed set changes the
                // tips text.
                String desc = describeRequests(appInfo, requests);
                if (!TextUtils.isEmpty(desc)) {
                    hasInfo = true;
                    remoteViews.setTextViewText(R.id.tv_resident_notify_tips, desc);
                }
                if (!hasInfo) {
                    Logger.warn("VivoResidentService", "null of desc or title info.");
                } else {
                    notification.contentView = remoteViews;
                    startForeground(getNotificationId(appInfo.getPackage()), notification);
                    return true;
                }
            } else {
                Logger.warn("VivoResidentService", "null of Notification/RemoteViews/desc");
            }
            return false;
        }
    }
}
