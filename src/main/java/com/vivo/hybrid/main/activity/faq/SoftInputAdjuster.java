/*
 * Resizes the activity's root content view so it stays above the soft keyboard. On every global
 * layout, and whenever the owning activity resumes, it measures the window's visible frame against
 * the root height. It then sets the content height and reports keyboard shown or hidden to a
 * listener. The last frame height and navigation-bar height are cached, so repeated layouts with
 * unchanged values do nothing. Construction registers a layout listener and application lifecycle
 * callbacks, and release removes them both.
 */
package com.vivo.hybrid.main.activity.faq;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.util.ScreenUtils;

import java.lang.ref.WeakReference;

public class SoftInputAdjuster {
    private Activity activity;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ActivityCallbacks lifecycleCallbacks;

    /**
     * Subtracted from the root height; in foldMode it is added back to the resulting content
     * height.
     */
    private int bottomOffset;
    private boolean foldMode;

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Values from the last full pass; adjustLayoutForKeyboard returns early while both match the
     * current ones.
     */
    private int prevVisibleHeight;
    /**
     * Holds the navigation-bar height used in the last full pass.
     */
    private int prevStatusBarHeight;
    private KeyboardListener listener;

    /**
     * The first child of android.R.id.content must exist and have FrameLayout.LayoutParams, or
     * construction fails. The layout listener and the lifecycle callbacks are registered before
     * any pass has run.
     */
    private SoftInputAdjuster(Activity activity, int bottomOffset, boolean foldMode) {
        this.activity = activity;
        this.bottomOffset = bottomOffset;
        this.foldMode = foldMode;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        layoutListener = this::adjustLayoutForKeyboard;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        lifecycleCallbacks = new ActivityCallbacks(this.activity, this);
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static SoftInputAdjuster create(Activity activity, int bottomOffset, boolean foldMode) {
        return new SoftInputAdjuster(activity, bottomOffset, foldMode);
    }

    /**
     * Example: root height 2400, navigation bar 100, bottomOffset 80 gives componentHeight 2220.
     * With a visible height of 1400, delta is 820, which exceeds 555, so the keyboard counts as
     * shown and the content height is 1400, or 1480 in foldMode. With a visible height of 2200,
     * delta is 20 and the height is 2220. The listener hears the result after each full pass, so
     * it can receive the same state several times.
     */
    public void adjustLayoutForKeyboard() {
        int visibleFrameHeight = getVisibleFrameHeight();
        int cutoutHeight = ScreenUtils.getNavigationBarHeight(activity);
        if (visibleFrameHeight == prevVisibleHeight && prevStatusBarHeight == cutoutHeight) {
            return;
        }
        int componentHeight = contentView.getRootView().getHeight() - cutoutHeight - bottomOffset;
        int delta = componentHeight - visibleFrameHeight;
        // 可见区域被遮挡超过四分之一时认为软键盘已弹出
        boolean keyboardShown = delta > componentHeight / 4;
        int contentHeight = keyboardShown ? componentHeight - delta : componentHeight;
        if (foldMode) {
            contentHeight += bottomOffset;
        }
        // A non-positive result falls back to MATCH_PARENT instead of a zero or negative height.
        contentParams.height = contentHeight > 0 ? contentHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.requestLayout();
        prevVisibleHeight = visibleFrameHeight;
        prevStatusBarHeight = cutoutHeight;

        if (listener != null) {
            if (keyboardShown) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    /**
     * Setting prevVisibleHeight to -1 defeats the cache, so the next adjustLayoutForKeyboard
     * always recomputes.
     */
    public void resetLayoutHeight() {
        if (contentView != null && contentParams != null) {
            contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.requestLayout();
            prevVisibleHeight = -1;
        }
    }

    /**
     * The visible display frame excludes areas covered by system windows such as the keyboard, so
     * its height shrinks while the keyboard is up.
     */
    private int getVisibleFrameHeight() {
        Rect visibleDisplayFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleDisplayFrame);
        return visibleDisplayFrame.bottom - visibleDisplayFrame.top;
    }

    public void removeLayoutListener() {
        if (contentView != null && contentView.getViewTreeObserver() != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void unregisterLifecycle() {
        if (activity != null && lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Clears the listener first so that no callback fires while the listeners are being removed.
     */
    public void release() {
        listener = null;
        removeLayoutListener();
        unregisterLifecycle();
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Registered on the whole application, so it hears every activity and acts only on the one
     * whose identity matches. Both references are weak, so these callbacks alone do not keep the
     * activity or the adjuster alive.
     */
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private WeakReference<Activity> activityRef;
        private WeakReference<SoftInputAdjuster> adjusterRef;

        public ActivityCallbacks(Activity activity, SoftInputAdjuster adjuster) {
            this.activityRef = new WeakReference<>(activity);
            this.adjusterRef = new WeakReference<>(adjuster);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        /**
         * On resume, notifyKeyboardShown resets the height to MATCH_PARENT and clears the cache,
         * and notifyKeyboardHidden then recomputes it from the current frame.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            // 处理键盘适配问题
            notifyKeyboardShown(activity);
            notifyKeyboardHidden(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        private void notifyKeyboardHidden(Activity activity) {
            Activity rawActivity = activityRef != null ? activityRef.get() : null;
            if (rawActivity == null) {
                return;
            }
            if (activity == rawActivity) {
                SoftInputAdjuster adjuster = adjusterRef != null ? adjusterRef.get() : null;
                if (adjuster != null) {
                    adjuster.adjustLayoutForKeyboard();
                }
            }
        }

        private void notifyKeyboardShown(Activity activity) {
            Activity rawActivity = activityRef != null ? activityRef.get() : null;
            if (rawActivity == null) {
                return;
            }
            if (activity == rawActivity) {
                SoftInputAdjuster adjuster = adjusterRef != null ? adjusterRef.get() : null;
                if (adjuster != null) {
                    adjuster.resetLayoutHeight();
                }
            }
        }
    }

    /**
     * Called on the thread running the layout pass, after every full recomputation in
     * adjustLayoutForKeyboard.
     */
    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
