package org.brivirel.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.brivirel.runtime.R;

/** The platform's notification channels: c(context) makes sure the platform service's channel exists. */
public class y {
    public static final String CHANNEL_PLATFORM_SERVICE = "channel.platform.service";

    public static void c(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_PLATFORM_SERVICE) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_PLATFORM_SERVICE,
                    context.getString(R.string.platform_notification_channel_service),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
