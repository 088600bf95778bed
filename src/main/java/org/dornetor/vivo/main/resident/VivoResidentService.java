/*
 * Runs a foreground service whose binder builds a custom-layout notification for a hosted app and
 * then edits and re-posts it. createNotification builds the views and the notification and keeps
 * both in binder fields. showNotification and updateNotificationText change those kept views and
 * call startForeground again. Until createNotification has run on the same binder, they only log a
 * warning and return. The tip line comes from buildTipText, which picks one label by permission
 * priority. Five empty nested subclasses give separate service classes that all share this
 * behaviour.
 */
package org.dornetor.vivo.main.resident;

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

import java.util.Set;

import org.brivirel.common.resident.ResidentService;
import org.brivirel.model.AppInfo;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.runtime.adapter.R;

public class VivoResidentService extends ResidentService {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder with its own fields, so a notification built through one
        // binder cannot be edited through another.
        return new ResidentNotification();
    }

    /**
     * Keeps the last built views and notification so later calls can change them in place and post
     * them again under the same id.
     */
    private class ResidentNotification extends ResidentService.ResidentBinder {
        private RemoteViews mRemoteViews;
        private Notification mNotification;

        @Override
        public void showNotification(AppInfo appInfo) {
            // Both fields are set only by createNotification, so calling this before it only logs
            // a warning.
            if (mNotification == null || mRemoteViews == null) {
                SdkLogger.warn("VivoResidentService", "null of Notification/RemoteViews.");
                return;
            }
            // The power row is created GONE by createRemoteViews, so this is the step that reveals
            // it.
            mRemoteViews.setViewVisibility(R.id.tv_resident_notify_power, View.VISIBLE);
            mNotification.contentView = mRemoteViews;
            // Posting again with the same package-derived id replaces the shown notification
            // instead of adding a second one.
            startForeground(getNotificationId(appInfo.getPackage()), mNotification);
        }

        @Override
        public boolean updateNotificationText(AppInfo appInfo, String features, Set<String> permissions) {
            if (mNotification == null || mRemoteViews == null) {
                SdkLogger.warn("VivoResidentService", "null of Notification/RemoteViews/desc");
                return false;
            }
            // An empty features string leaves the earlier features text and its visibility as they
            // were.
            if (!TextUtils.isEmpty(features)) {
                mRemoteViews.setTextViewText(R.id.tv_resident_notify_features, features);
                mRemoteViews.setViewVisibility(R.id.tv_resident_notify_features, View.VISIBLE);
            }
            String title = buildTipText(appInfo, permissions);
            if (!TextUtils.isEmpty(title)) {
                mRemoteViews.setTextViewText(R.id.tv_resident_notify_tips, title);
            }

            // When both values are empty, nothing was changed above, so the method returns false
            // without posting again.
            if (TextUtils.isEmpty(features) && TextUtils.isEmpty(title)) {
                SdkLogger.warn("VivoResidentService", "null of desc or title info.");
                return false;
            }

            mNotification.contentView = mRemoteViews;
            startForeground(getNotificationId(appInfo.getPackage()), mNotification);
            return true;
        }


        /**
         * Picks one label by priority: record, then geolocation, then request. For example,
         * {"system.geolocation", "system.record"} gives the record label, and because the set has
         * 2 entries it is wrapped in desc_other with the app name. {"system.request"} alone uses
         * desc_one. A null, empty or unmatched set gives the plain desc string.
         */
        private String buildTipText(AppInfo appInfo, Set<String> permissions) {
            String title = "";
            if (permissions == null || permissions.size() <= 0) {
                SdkLogger.debug("VivoResidentService", "Null of set.");
                title = getString(R.string.dornetor_resident_notification_desc, appInfo.getName());
                return title;
            }
            if (permissions.contains("system.record")) {
                title = getString(R.string.dornetor_resident_record);
            } else if (permissions.contains("system.geolocation")) {
                title = getString(R.string.dornetor_resident_gps);
            } else if (permissions.contains("system.request")) {
                title = getString(R.string.dornetor_resident_request);
            } else {
                return getString(R.string.dornetor_resident_notification_desc, appInfo.getName());
            }
            // Falls back to the plain description when the chosen label resource resolves to an
            // empty string.
            if (TextUtils.isEmpty(title)) {
                SdkLogger.debug("VivoResidentService", "set default title.");
                title = getString(R.string.dornetor_resident_notification_desc, appInfo.getName());
            } else if (permissions.size() == 1) {
                title = getString(R.string.dornetor_resident_notification_desc_one, appInfo.getName(), title);
            } else {
                title = getString(R.string.dornetor_resident_notification_desc_other, appInfo.getName(), title);
            }
            return title;
        }

        @Override
        protected Notification createNotification(Context context, AppInfo appInfo, String desc, Set<String> permissions) {
            Notification.Builder builder;
            // From API O on, the builder needs a channel id, so older versions use the
            // channel-less constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, getChannelId());
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setShowWhen(false).
                    setContentTitle(appInfo.getName()).
                    setContentIntent(getContentIntent(context, appInfo.getPackage()));

            Bundle bundle = new Bundle();
            // The extras carry the package name of the hosting context, not the hosted app's
            // package.
            bundle.putString("PACKAGE", context.getPackageName());

            // notification presentation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setSmallIcon(R.drawable.quick_small_icon);
                double os = SystemPropertiesUtils.getOsVersion();
                // The summary icon extra is added only when the API level is P or higher and the
                // reported OS version is strictly above 4.5.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && os > 4.5) {
                    bundle.putInt("vivo.summaryIconRes", R.drawable.quick_summary_icon);
                }
            } else {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }

            builder.setExtras(bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(0);
            } else {
                SdkLogger.warn("VivoResidentService", "android version < LOLLIPOP");
            }
            // notification view
            mRemoteViews = createRemoteViews(VivoResidentService.this, appInfo, desc, permissions);
            // setCustomContentView exists from API N; older versions use the older setContent
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(mRemoteViews);
            } else {
                builder.setContent(mRemoteViews);
            }

            // Kept so that showNotification and updateNotificationText can reassign contentView
            // and post it again.
            mNotification = builder.build();
            return mNotification;
        }

        @Override
        protected RemoteViews createRemoteViews(Context context, AppInfo appInfo, String desc, Set<String> permissions) {
            // notification remote view.
            int resId = R.layout.dornetor_resident_notify_remotes;
            // API levels up to and including N_MR1 get a separate layout.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                resId = R.layout.dornetor_resident_notify_remotes_below_n;
            }
            RemoteViews contentView = new RemoteViews(context.getPackageName(), resId);
            // The tip text is always set here, while the features row shows only when desc is
            // non-empty.
            contentView.setTextViewText(R.id.tv_resident_notify_tips, buildTipText(appInfo, permissions));
            if (!TextUtils.isEmpty(desc)) {
                contentView.setTextViewText(R.id.tv_resident_notify_features, desc);
                contentView.setViewVisibility(R.id.tv_resident_notify_features, View.VISIBLE);
            } else {
                contentView.setViewVisibility(R.id.tv_resident_notify_features, View.GONE);
            }

            // resident power
            contentView.setViewVisibility(R.id.tv_resident_notify_power, View.GONE);
            // resident permission color
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                contentView.setTextColor(R.id.tv_resident_notify_features, getResources().getColor(R.color.darker_gray));
                contentView.setTextColor(R.id.tv_resident_notify_power, getResources().getColor(R.color.darker_gray));
                contentView.setTextColor(R.id.iv_resident_close, getResources().getColor(R.color.darker_gray));
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                contentView.setTextColor(R.id.tv_resident_notify_tips, getResources().getColor(R.color.colorWhite));
            }
            // resident close
            Intent intent = new Intent(appInfo.getPackage() + ".resident.close");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the same
            // package-derived request code, so the close button always carries the newest intent.
            contentView.setOnClickPendingIntent(R.id.iv_resident_close,
                    PendingIntent.getBroadcast(context, getRequestCode(appInfo.getPackage()), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return contentView;
        }
    }
    /**
     * Five identical subclasses, each a distinct class with the full resident behaviour.
     */
    public static class ResidentService0 extends VivoResidentService{}
    public static class ResidentService1 extends VivoResidentService{}
    public static class ResidentService2 extends VivoResidentService{}
    public static class ResidentService3 extends VivoResidentService{}
    public static class ResidentService4 extends VivoResidentService{}
}
