/*
 * Keeps a web page's input fields above the soft keyboard by setting the height of the activity's
 * first content child to the visible window height. On each layout pass, a global-layout listener
 * calls possiblyResizeChildOfContent, which compares the visible height and navigation-bar height
 * with the last values and resizes only when one of them changed. If a WebKeyBoardListener is set,
 * it is told show or hide. An application-wide lifecycle callback resets the height to
 * MATCH_PARENT and recomputes it whenever the tracked activity resumes. Both registrations stay in
 * place until destroy is called.
 */
package com.vivo.hybrid.game.runtime.webview;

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

/**
 * 用于 web 容器解决输入框被键盘遮盖的初始化和管理
 */
public class WebViewKeyboardHelper {

    private Activity mActivity;
    private View mChildOfContent;
    private int mUsableHeightPrevious;
    private int mNavigationBarHeightPrevious;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private int mStatusBarHeight;
    private boolean mExtraStatusBar;
    private WebActivityLifecycleCallbacks mLifecycleCallbacks;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private WebKeyBoardListener mListener;

    /**
     * The listeners are registered during construction, so the activity's content view must
     * already hold a child at index 0. Each helper must later be destroyed so they are
     * unregistered.
     */
    public static WebViewKeyboardHelper init(Activity activity, int statusBarHeight, boolean hasTopStatusBar) {
        return new WebViewKeyboardHelper(activity, statusBarHeight, hasTopStatusBar);
    }

    private WebViewKeyboardHelper(Activity activity, int statusBarHeight, boolean hasTopStatusBar) {
        mActivity = activity;
        mStatusBarHeight = statusBarHeight;
        mExtraStatusBar = hasTopStatusBar;
        // ContentView is the root view of the layout of this activity/fragment
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Kept in a field because removing the listener needs the same instance that was added.
        mGlobalLayoutListener = this::possiblyResizeChildOfContent;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        // The cast assumes the child sits directly in the FrameLayout content view. This same
        // params object is edited in place on every resize.
        mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mLifecycleCallbacks = new WebActivityLifecycleCallbacks(mActivity, this);
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    public void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        int navigationBarHeightNow = ScreenUtils.getNavigationBarHeight(mActivity);
        // Both previous values start at 0, so the first pass resizes unless both current readings
        // are also 0.
        if (usableHeightNow != mUsableHeightPrevious || mNavigationBarHeightPrevious != navigationBarHeightNow) {
            // Example: root 2400, navigation bar 100 and status bar 80 give 2220. A visible height
            // of 1200 gives a difference of 1020, which is more than 555, so the keyboard counts
            // as shown and the height becomes 1200. A visible height of 2200 gives a difference of
            // 20, so the height stays 2220.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - navigationBarHeightNow - mStatusBarHeight;
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Gaps no larger than a quarter of the keyboard-free height are treated as no
            // keyboard, so the child keeps the full height.
            boolean keyBoardShow = heightDifference > (usableHeightSansKeyboard / 4);
            if (keyBoardShow) {
                // keyboard probably just became visible
                usableHeightSansKeyboard = usableHeightSansKeyboard - heightDifference;
            }
            // With an extra top status bar, the status-bar height subtracted above is added back.
            // In the example, that gives 1280 or 2300.
            if (mExtraStatusBar) {
                usableHeightSansKeyboard = usableHeightSansKeyboard + mStatusBarHeight;
            }
            mFrameLayoutParams.height = usableHeightSansKeyboard;
            mChildOfContent.requestLayout();
            // The current readings are saved, so the layout pass triggered here does not resize
            // again unless the frame changes in the meantime.
            mUsableHeightPrevious = usableHeightNow;
            mNavigationBarHeightPrevious = navigationBarHeightNow;
            if (mListener != null) {
                if (keyBoardShow) {
                    mListener.show();
                } else {
                    mListener.hide();
                }
            }
        }
    }

    /**
     * 重置高度
     */
    public void resetContentHeight() {
        // Called on resume before the recompute, so the child first returns to full height.
        if (mChildOfContent != null && mFrameLayoutParams != null) {
            mFrameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mChildOfContent.requestLayout();
        }
    }

    /**
     * 计算当前可用高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out the area covered by the keyboard, so this height
        // shrinks when the keyboard opens.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public void removeLayoutListener() {
        if (mChildOfContent != null && mChildOfContent.getViewTreeObserver() != null) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    public void removeLifecycleCallbacks() {
        if (mActivity != null && mLifecycleCallbacks != null) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
    }

    public void destroy() {
        // The listener is cleared first, so no show or hide is delivered after destroy.
        mListener = null;
        removeLayoutListener();
        removeLifecycleCallbacks();
    }

    public void setKeyBoardListener(WebKeyBoardListener listener) {
        mListener = listener;
    }

    public interface WebKeyBoardListener {
        void show();
        void hide();
    }

    /**
     * Holds weak references, so the application-wide registration does not keep the activity or
     * helper alive. It reacts only to events for the activity the helper was created for.
     */
    private static class WebActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        public WebActivityLifecycleCallbacks(Activity activity, WebViewKeyboardHelper helper) {
            mActivityWeakReference = new WeakReference<>(activity);
            mHelperWeakReference = new WeakReference<>(helper);
        }

        private WeakReference<Activity> mActivityWeakReference;
        private WeakReference<WebViewKeyboardHelper> mHelperWeakReference;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resetting before resizing means that if the readings match the last recorded values,
            // the resize is skipped and the child stays at MATCH_PARENT.
            resetContentLayout(activity);
            resizeChildOfContent(activity);
        }

        private void resizeChildOfContent(Activity activity) {
            final Activity currentActivity = mActivityWeakReference != null ? mActivityWeakReference.get() : null;
            // Stops once the activity has been collected. The identity check below ignores resumes
            // of any other activity.
            if (currentActivity == null) {
                return;
            }
            if (activity == currentActivity) {
                WebViewKeyboardHelper helper = mHelperWeakReference != null ? mHelperWeakReference.get() : null;
                if (helper != null) {
                    helper.possiblyResizeChildOfContent();
                }
            }
        }

        private void resetContentLayout(Activity activity) {
            final Activity currentActivity = mActivityWeakReference != null ? mActivityWeakReference.get() : null;
            if (currentActivity == null) {
                return;
            }
            if (activity == currentActivity) {
                WebViewKeyboardHelper helper = mHelperWeakReference != null ? mHelperWeakReference.get() : null;
                if (helper != null) {
                    helper.resetContentHeight();
                }
            }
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
    }

}
