package org.brivirel.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels of the platform: createPlatformServiceChannel(context) creates the one of
 * its foreground services.
 */
public class PlatformNotificationChannels {
    public static final String CHANNEL_PLATFORM_SERVICE = "channel.platform.service";

    public static void createPlatformServiceChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_PLATFORM_SERVICE) == null) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_PLATFORM_SERVICE, name,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }
}
