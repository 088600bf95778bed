package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ResultCallback;

/**
 * Works out the device type and the window status of a screen (values in {@link ResponsiveState}).
 */
public class WindowStatusUtils {
    private static final String TAG = "ResponsiveUtils";
    private static final int LARGE_SCREEN_DP = 600;

    /** The window status of the screen. */
    public static WindowStatus getWindowStatus(Context context) {
        return new WindowStatus(computeWindowStatus(context));
    }

    /** 1 for a full-screen window, 2 for a split-screen or free-floating one. */
    public static int getWindowMode(int windowStatus) {
        return windowStatus >= 16 ? 2 : 1;
    }

    /** The device type: 1 phone, 2 pad, 4 foldable. */
    static int getDeviceType() {
        if (ResultCallback.isPad()) {
            return 2;
        }
        return ResultCallback.isFoldDevice() ? 4 : 1;
    }

    static int computeWindowStatus(Context context) {
        Configuration config = context.getResources().getConfiguration();
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity
                && ((Activity) context).isInMultiWindowMode()) {
            Activity activity = (Activity) context;
            DisplayMetrics screen = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
            Rect window = new Rect();
            activity.getWindow().getDecorView().getDrawingRect(window);
            int width = window.width() > 0 ? window.width() : screen.widthPixels;
            int height = window.height() > 0 ? window.height() : screen.heightPixels;
            DebugLog.d(TAG, "window " + width + "x" + height + " of " + screen.widthPixels + "x" + screen.heightPixels);
            // A split keeps one side of the screen whole; a floating window keeps none.
            float share;
            if (width >= screen.widthPixels) {
                share = (float) height / screen.heightPixels;
            } else if (height >= screen.heightPixels) {
                share = (float) width / screen.widthPixels;
            } else {
                return 256;
            }
            if (share <= 1f / 3 + 0.01f) {
                return 16;
            } else if (share <= 0.5f + 0.01f) {
                return 32;
            } else if (share <= 2f / 3 + 0.01f) {
                return 64;
            }
            return 128;
        }
        boolean largeScreen = ResultCallback.isPad() || config.smallestScreenWidthDp >= LARGE_SCREEN_DP;
        if (landscape) {
            return largeScreen ? 2 : 1;
        }
        return largeScreen ? 4 : 8;
    }
}
