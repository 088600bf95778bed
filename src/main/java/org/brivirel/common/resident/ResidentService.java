package org.brivirel.common.resident;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Set;

import org.brivirel.model.BaseAppInfo;

/**
 * The service that keeps a quick app running in the background with an ongoing notification. Its
 * binder (BaseResidentBinder) builds the notification (createNotification(context, appInfo, title, requests)) from custom views
 * (createRemoteViews(...)) and refreshes it; the notification id (getNotificationId(pkg)), the channel (getChannelId()), the intent that opens
 * the app again (getOpenAppIntent(context, pkg)) and the close intent's request code (getRequestCode(pkg)) are the same for
 * every subclass.
 */
public abstract class ResidentService extends Service {
    private static final String CHANNEL_ID = "resident";

    public abstract class BaseResidentBinder extends Binder {

        protected abstract Notification createNotification(Context context, BaseAppInfo appInfo, String title,
                Set<String> requests);

        protected abstract RemoteViews createRemoteViews(Context context, BaseAppInfo appInfo, String title,
                Set<String> requests);

        /** Shows the power saving line of the notification of appInfo. */
        public abstract void showPowerSaving(BaseAppInfo appInfo);

        /** Shows title and what the app uses (requests); false when nothing was shown. */
        public abstract boolean updateNotificationText(BaseAppInfo appInfo, String title, Set<String> requests);

        /** The channel of the resident notifications, created on first use. */
        protected String getChannelId() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    CharSequence name = getApplicationInfo().loadLabel(getPackageManager());
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                            NotificationManager.IMPORTANCE_LOW));
                }
            }
            return CHANNEL_ID;
        }

        /** Opens the quick app pkg again through the platform's own link (hap://app/pkg). */
        protected PendingIntent getOpenAppIntent(Context context, String pkg) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/" + pkg));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, getRequestCode(pkg), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /** The id of the notification of pkg, so that each app has one. */
        protected int getNotificationId(String pkg) {
            return pkg == null ? 0 : pkg.hashCode();
        }

        /** The request code of pkg's pending intents. */
        protected int getRequestCode(String pkg) {
            return pkg == null ? 0 : pkg.hashCode();
        }
    }
}
