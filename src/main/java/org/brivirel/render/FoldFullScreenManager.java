/*
 * Manages an overlay with a toggle button, shown on an unfolded screen, that switches the page
 * between fitted and original wide-screen modes. ensureFoldFullScreen must run first: it builds
 * the overlay once, sizes and places the button container, adds the overlay to the decor layout
 * and applies the current fold state. Later calls to refreshFoldScreenStatus and
 * refreshFoldScreenVisibility show or hide it, and the enterFullScreen flag set by the latter
 * blocks fold-driven updates. The mode itself is kept by WideScreenUtils; this class holds only a
 * local fitScreen toggle and a button mode read from that mode.
 */
package org.brivirel.render;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.component.view.FoldFullScreenLayout;
import org.brivirel.runtime.R;

public class FoldFullScreenManager {
    private static final String TAG = "FoldFullScreen";

    /**
     * Created once by ensureFoldFullScreen and reused afterwards; the other methods skip their
     * work while it is null.
     */
    private FoldFullScreenLayout foldFullScreenLayout = null;
    private LinearLayout foldScreenContainer = null;
    private FoldFullScreenLayout.OnFoldScreenLifeCycleCallback lifeCycleCallback = null;
    private int topMargin = 0;
    /**
     * Cached when ensureFoldFullScreen runs; the click and refresh paths call getButtonMode
     * directly instead of reading this field.
     */
    private int buttonMode;
    private boolean foldOpen;
    /**
     * Set by refreshFoldScreenVisibility; while true, refreshFoldScreenStatus ignores fold
     * changes.
     */
    private boolean enterFullScreen;
    /**
     * Local toggle flipped on each button click and reset to false when the fold opens; it is
     * never read back from WideScreenUtils.
     */
    private boolean fitScreen;

    public void ensureFoldFullScreen(
            Context context,
            String packageName,
            boolean isFoldOpen,
            Rect contentInsertRect,
            final DecorLayout decorLayout,
            final RootView rootView,
            View leftCutoutView,
            int topMarginSize,
            boolean enableCutoutMode) {
        // Without these three nothing can be sized or attached, so the call returns and earlier
        // state stays as it was.
        if (context == null || decorLayout == null || rootView == null) {
            Log.w(TAG, "ensureFoldFullScreen context or decorLayout or rootView  is null.");
            return;
        }
        // A non-positive size falls back to 8 dp; at density 3.0 that gives 24 px.
        if (topMarginSize <= 0) {
            topMargin = (int) (decorLayout.getResources().getDisplayMetrics().density * 8.0F);
            Log.w(TAG, "ensureFoldFullScreen mTopMargin : " + topMargin);
        } else {
            topMargin = topMarginSize;
        }
        foldOpen = isFoldOpen;
        buttonMode = getButtonMode();
        // The layout and its click listener are built only on the first call; later calls reuse
        // them and set the stored callback again.
        if (foldFullScreenLayout == null) {
            lifeCycleCallback = new FoldFullScreenLayout.OnFoldScreenLifeCycleCallback() {

                @Override
                public void onFoldScreenShow() {
                    // do nothing
                }

                @Override
                public void onFoldScreenHide() {
                    // do nothing
                }
            };
            foldFullScreenLayout = new FoldFullScreenLayout(context, packageName,
                    lifeCycleCallback);

            foldFullScreenLayout
                    .setOnScreenViewClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Switches the global mode to the opposite one, then refreshes
                                    // the tab bar.
                                    if (WideScreenUtils.isOriginalMode()) {
                                        WideScreenUtils
                                                .setFoldFullScreenMode("fitScreen");
                                    } else {
                                        WideScreenUtils
                                                .setFoldFullScreenMode("original");
                                    }
                                    if (rootView != null) {
                                        // refresh tabbar
                                        rootView.refreshTabBar();
                                    }
                                    fitScreen = !fitScreen;
                                    // getButtonMode is read after the mode has changed, so the
                                    // button reflects the new mode.
                                    refreshFoldScreenButton(getButtonMode(), fitScreen);
                                }
                            });
        } else {
            foldFullScreenLayout.setOnFoldScreenLifeCycleCallback(lifeCycleCallback);
        }
        // The button container is a 32 dp square pinned to the top-end corner.
        int height = (int) (context.getResources().getDisplayMetrics().density * 32.0F);
        int width = (int) (context.getResources().getDisplayMetrics().density * 32.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.TOP | Gravity.END;
        if (contentInsertRect == null) {
            // The right margin is 16 dp, plus 92 dp in cutout mode, plus the inset's right edge
            // when an inset is given; at density 2 with cutout mode and an inset right of 40 that
            // is 216 + 40 = 256 px.
            params.rightMargin = (int) ((16 + (enableCutoutMode ? 92 : 0))
                    * context.getResources().getDisplayMetrics().density);
            params.topMargin = topMargin;
            Log.w(TAG, "ensureFoldFullScreen contentInsertRect is null.");
        } else {
            params.rightMargin =
                    (int) ((16 + (enableCutoutMode ? 92 : 0))
                            * context.getResources().getDisplayMetrics().density)
                            + contentInsertRect.right;
            params.topMargin = topMargin;
        }

        // Expects the layout to contain a fold_screen_container view; its layout params are
        // replaced on every call.
        foldScreenContainer =
                foldFullScreenLayout.findViewById(R.id.fold_screen_container);
        foldScreenContainer.setLayoutParams(params);
        attachToLayout(decorLayout, leftCutoutView);
        // The fold state is applied last, after the overlay is attached, so it is shown or hidden
        // in place.
        refreshFoldScreenStatus(isFoldOpen);
    }

    /**
     * Returns 1 when WideScreenUtils reports original mode and 2 otherwise.
     */
    private int getButtonMode() {
        return WideScreenUtils.isOriginalMode() ? 1 : 2;
    }

    public void bringFrontScreenView() {
        if (foldFullScreenLayout != null) {
            foldFullScreenLayout.bringToFront();
        } else {
            Log.w(TAG, "brightFronScreenView mFoldFullScreenLayout is null.");
        }
    }

    /**
     * Adds the overlay to decorLayout only if it is not already a child, filling the area below
     * the status bar and, when a left cutout view is given, to the right of it. Returns the
     * overlay, or null before ensureFoldFullScreen has built it.
     */
    public View attachToLayout(DecorLayout decorLayout, View leftCutoutView) {
        if (foldFullScreenLayout != null && decorLayout != null) {
            if (decorLayout.indexOfChild(foldFullScreenLayout) == -1) {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.status_bar_view);
                if (leftCutoutView != null) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_cutout_view);
                }
                decorLayout.addView(foldFullScreenLayout, layoutParams);
            }
        }

        return foldFullScreenLayout;
    }

    public void refreshFoldScreenButton(int newMode, boolean fitScreen) {
        if (foldFullScreenLayout != null) {
            foldFullScreenLayout.refreshFoldScreenButton(newMode, fitScreen);
        } else {
            Log.w(TAG, "refreshFoldScreenButton mFoldFullScreenLayout is null.");
        }
    }

    public void refreshFoldScreenStatus(boolean isFoldOpen) {
        // While full screen has been entered the fold state is not recorded either, so foldOpen
        // keeps its old value.
        if (enterFullScreen) {
            Log.w(TAG, "refreshFoldScreenStatus mIsEnterFullScreen true, isFoldOpen : " + isFoldOpen);
            return;
        }
        if (foldFullScreenLayout != null) {
            foldOpen = isFoldOpen;
            if (isFoldOpen) {
                if (foldFullScreenLayout.getVisibility() != View.VISIBLE) {
                    foldFullScreenLayout.setVisibility(View.VISIBLE);
                }
                if (foldScreenContainer != null) {
                    foldScreenContainer.setVisibility(View.VISIBLE);
                }
                // Opening the fold resets the button to the non-fitted look and clears the local
                // toggle to match.
                refreshFoldScreenButton(getButtonMode(), false);
                fitScreen = false;
            } else {
                if (foldFullScreenLayout.getVisibility() != View.GONE) {
                    foldFullScreenLayout.setVisibility(View.GONE);
                }
                if (foldScreenContainer != null) {
                    foldScreenContainer.setVisibility(View.GONE);
                }
            }
        } else {
            Log.w(TAG, "refreshFoldScreenStatus mFoldFullScreenLayout is null.");
        }
    }

    /**
     * Applies the given visibility to the overlay and container directly and records the
     * full-screen flag, which blocks refreshFoldScreenStatus until this is called again with
     * false; the button is reset to the non-fitted look as well.
     */
    public void refreshFoldScreenVisibility(int visibility, boolean isEnterFullScreen) {
        if (foldFullScreenLayout != null) {
            enterFullScreen = isEnterFullScreen;
            if (foldFullScreenLayout.getVisibility() != visibility) {
                foldFullScreenLayout.setVisibility(visibility);
            }
            if (foldScreenContainer != null && foldScreenContainer.getVisibility() != visibility) {
                foldScreenContainer.setVisibility(visibility);
            }
            refreshFoldScreenButton(getButtonMode(), false);
        } else {
            Log.w(TAG, "refreshFoldScreenVisibility mFoldFullScreenLayout is null.");
        }
    }

    public void clearFoldFullScreen() {
        // Layout params are present once the overlay has been added to a parent, so this only
        // hides an attached overlay, which stays in the view tree.
        if (foldFullScreenLayout != null && foldFullScreenLayout.getLayoutParams() != null) {
            foldFullScreenLayout.setVisibility(View.GONE);
        } else {
            Log.w(TAG, "clearFoldFullScreen mFoldFullScreenLayout is null.");
        }
    }
}
