package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of what a view tree holds once a screen stops showing it: drawables lose their callback
 * to the view, images are cleared and listeners dropped, so the activity and its bitmaps are not
 * kept alive by them.
 */
public class ViewReleaseHelper {

    public static void release(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (!(view instanceof AdapterView)) {
            view.setOnClickListener(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(activity, group.getChildAt(i));
            }
        }
    }
}
