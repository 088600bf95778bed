package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.logging.LogUtils;

/**
 * View helpers for the game activity.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * Takes the view out of its parent on the activity's UI thread; a null view or one without a
     * parent is left as it is.
     */
    public static void removeView(Activity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                } else {
                    LogUtils.logInfo(TAG, "removeView: no parent");
                }
            }
        });
    }
}
