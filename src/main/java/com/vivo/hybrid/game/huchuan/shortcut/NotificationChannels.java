/*
 * Registers the notification channel used for the platform service notification, creating it only
 * when it is absent and only from Android O.
 */
package com.vivo.hybrid.game.huchuan.shortcut;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.game.R;

/**
 * 渠道管理
 */
public class NotificationChannels {

    private static final String PLATFORM_SERVICE_ID = "game.channel.platform.service";

    /**
     * Uses default importance and a localized channel name; below Android O this does nothing.
     */
    public static void createGameChannel(Context context) {
        createNotificationChannel(context, PLATFORM_SERVICE_ID,
                context.getString(R.string.game_platform_notification_channel_service), NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * 创建通知渠道
     *
     * @param context         上下文
     * @param channelId       渠道id
     * @param channelName     渠道名称
     * @param importanceLevel 重要性等级
     * @return 通知渠道，低于 Android O 或 context 为空时返回 null
     */
    protected static NotificationChannel createNotificationChannel(Context context,
                                                                   String channelId, String channelName, int importanceLevel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return null;
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel platformServiceChannel = notificationManager
                    .getNotificationChannel(channelId);

            // An existing channel with this id is returned unchanged, so a different name or
            // importance passed later is not applied.
            if (platformServiceChannel == null) {
                platformServiceChannel = new NotificationChannel(
                        channelId, channelName, importanceLevel);
                notificationManager.createNotificationChannel(platformServiceChannel);
            }
            return platformServiceChannel;
        }
        return null;
    }

}
