package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The game's own screens this process has shown, by class name: each records itself when it comes
 * to the front, so that a screen it starts knows it was opened from within the game's pages.
 */
public class PageTrackUtils {
    private static final String TAG = "PageTrackUtils";
    private static final Set<String> TRACKED_PAGES = new HashSet<>();

    /**
     * Records pageName as shown; true when it had been shown before in this process.
     */
    public static boolean trackPage(Context context, String pageName) {
        if (context == null || TextUtils.isEmpty(pageName)) {
            return false;
        }
        synchronized (TRACKED_PAGES) {
            boolean tracked = !TRACKED_PAGES.add(pageName);
            LogUtils.d(TAG, "trackPage " + pageName + " tracked before: " + tracked);
            return tracked;
        }
    }
}
