/*
 * Two dark-display checks: isNightModeEnabled reads a system setting behind a feature flag, while
 * isDarkMode reads the night bits of the app's current configuration.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.FtFeature;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * 夜间模式工具类
 */
public class NightModeUtils {

    private static final String TAG = NightModeUtils.class.getSimpleName();

    // 夜间模式关键字
    private static final String KEY_NIGHT_MODE = "vivo_nightmode_used";

    /**
     * 判断夜间模式是否开启
     */
    public static boolean isNightModeEnabled(Context context) {
        // Below Android P or with no context the result is false. Any Throwable from the feature
        // check or settings read leaves mode at 0, so errors and a missing setting also give
        // false; only 1 counts as enabled.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int mode = 0;
            try {
                if (!FtFeature.isFeatureSupport("vivo.software.nightmode")) {
                    CardLogger.info(TAG, "night mode not support!");
                    return false;
                }

                mode = Settings.System.getInt(context.getContentResolver(), KEY_NIGHT_MODE);
            } catch (Throwable e) {
                CardLogger.d(TAG, "get mode exception!", e);
            }
            return mode == 1;
        }
        CardLogger.info(TAG, "night mode not support!");
        return false;
    }

    /**
     * app是否处于夜间模式下
     */
    public static boolean isDarkMode() {
        // Example: uiMode 0x21 masked with 0x30 gives 0x20, UI_MODE_NIGHT_YES, so true. Goes
        // through ContextProvider, so it may block or throw before onCreate.
        return (ContextProvider.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
