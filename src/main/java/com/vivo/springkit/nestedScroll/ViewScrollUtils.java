/*
 * Static helpers that ask a view whether it can scroll further in each direction and read the
 * screen size in pixels. When the display reports zero, they fall back to fixed dp sizes.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

public class ViewScrollUtils {
    public static boolean canScrollUp(View view) {
        // A ListView is checked through ListViewCompat; direction -1 asks about scrolling toward
        // the top.
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, -1);
        }
        return view.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, 1);
        }
        return view.canScrollVertically(1);
    }

    public static boolean canScrollLeft(View view) {
        return view.canScrollHorizontally(-1);
    }

    public static boolean canScrollRight(View view) {
        return view.canScrollHorizontally(1);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService("window");
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // A zero height, which also happens when no WindowManager is available, falls back to 2400
        // dp converted to pixels.
        if (dm.heightPixels == 0) {
            dm.heightPixels = dpToPx(context, 2400);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService("window");
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // The same zero fallback, here 1080 dp.
        if (dm.widthPixels == 0) {
            dm.widthPixels = dpToPx(context, 1080);
        }
        return dm.widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; e.g. 101 dp at density 1.5
        // gives 151.5 + 0.5 = 152.
        int px = (int) ((dp * scale) + 0.5f);
        return px;
    }
}
