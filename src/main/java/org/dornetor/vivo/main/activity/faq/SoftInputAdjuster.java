/*
 * Resizes the activity's root content view when the soft keyboard opens or closes. The constructor
 * hooks adjustLayout to the view tree's global layout events. adjustLayout compares the visible
 * window frame with the usable screen height to decide whether a keyboard covers part of the
 * screen. removeLayoutListener unhooks the same listener when the activity goes away.
 */
package org.dornetor.vivo.main.activity.faq;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.util.ScreenUtils;

/**
 * 键盘收起和弹出监听
 */
public class SoftInputAdjuster {

    private View contentView;
    private Activity activity;
    private int offset;
    private int lastBottomInset;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Kept in a field so removeLayoutListener can pass the same instance that was registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::adjustLayout;

    public static SoftInputAdjuster create(Activity activity, int offset) {
        return new SoftInputAdjuster(activity, offset);
    }

    private SoftInputAdjuster(Activity activity, int offset) {
        this.activity = activity;
        this.offset = offset;

        // Works on the first child of the system content frame and casts its layout params to
        // FrameLayout params.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public void adjustLayout() {
        int visibleHeight = getVisibleFrameHeight();
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity);

        // Recomputes only when the visible height or the navigation bar height has changed. Both
        // cached values start at 0, so the first call normally runs.
        if (visibleHeight != lastVisibleHeight || lastBottomInset != navigationBarHeight) {
            int usableHeight = contentView.getRootView().getHeight() - navigationBarHeight - offset;
            int heightDiff = usableHeight - visibleHeight;
            // A gap above a quarter of the usable height counts as an open keyboard. With root
            // 2400, navigation bar 100 and offset 0, usable is 2300: visible 1400 gives gap 900 >
            // 575, so the height becomes 1400; visible 2250 gives gap 50, so the height stays
            // 2300.
            if (heightDiff > (usableHeight / 4)) {
                contentParams.height = usableHeight - heightDiff;
            } else {
                contentParams.height = usableHeight;
            }

            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
            lastBottomInset = navigationBarHeight;
        }
    }

    private int getVisibleFrameHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public void removeLayoutListener() {
        if (contentView != null && contentView.getViewTreeObserver() != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
