/*
 * Starts and stops the widget carousel in response to screen and power broadcasts: screen on
 * resumes the rotation at the configured interval, and screen off halts it.
 */
package com.vivo.hybrid.main.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.common.util.BatteryUtils;
import com.vivo.hybrid.log.Logger;

/**
 * 用于接收意图广播且更新小部件热词
 */
public class WidgetCarouselReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("WidgetCarouselReceiver", "onReceive action = " + intent.getAction());

        // 屏幕亮屏时继续轮播
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            int interval = WidgetCarouselManager.getCarouselInterval(context);
            WidgetCarouselManager.getInstance(context).startCarousel(interval);

            // 屏幕黑屏时停止轮播
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            WidgetCarouselManager.getInstance(context).stopCarousel();

            // 接通电源且电量低于30时重新开始轮播
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            int level = BatteryUtils.getBatteryLevel(context);
            Logger.info("WidgetCarouselReceiver", "battery level = " + level);
            // Connecting power restarts the rotation only when the level is below 30; e.g. level
            // 29 restarts it, while 30 or above leaves it unchanged.
            if (level < 30) {
                int interval = WidgetCarouselManager.getCarouselInterval(context);
                WidgetCarouselManager.getInstance(context).startCarousel(interval);
            }
        }
    }
}
