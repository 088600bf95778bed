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
 * binder (a_2) builds the notification (a(context, appInfo, title, requests)) from custom views
 * (b(...)) and refreshes it; the notification id (a(pkg)), the channel (a()), the intent that opens
 * the app again (a(context, pkg)) and the close intent's request code (b(pkg)) are the same for
 * every subclass.
 */
public abstract class ResidentService extends Service {
    private static final String CHANNEL_ID = "resident";

    public abstract class a_2 extends Binder {

        protected abstract Notification a(Context context, BaseAppInfo appInfo, String title,
                Set<String> requests);

        protected abstract RemoteViews b(Context context, BaseAppInfo appInfo, String title,
                Set<String> requests);

        /** Shows the power saving line of the notification of appInfo. */
        public abstract void a(BaseAppInfo appInfo);

        /** Shows title and what the app uses (requests); false when nothing was shown. */
        public abstract boolean a(BaseAppInfo appInfo, String title, Set<String> requests);

        /** The channel of the resident notifications, created on first use. */
        protected String a() {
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
        protected PendingIntent a(Context context, String pkg) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/" + pkg));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, b(pkg), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /** The id of the notification of pkg, so that each app has one. */
        protected int a(String pkg) {
            return pkg == null ? 0 : pkg.hashCode();
        }

        /** The request code of pkg's pending intents. */
        protected int b(String pkg) {
            return pkg == null ? 0 : pkg.hashCode();
        }
    }
}
