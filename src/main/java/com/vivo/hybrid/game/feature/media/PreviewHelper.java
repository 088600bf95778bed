/*
 * Shows a full-screen image preview over the game: a ViewPager filled by NormalPagerAdapter plus
 * an indicator bar. Both are added to the GameRootView found in the activity's view tree. start
 * and stop may be called from any thread, but view work always runs on the main thread. While a
 * preview is shown the helper registers itself as a game lifecycle listener, so the back key or
 * game destruction removes the preview, and stopping unregisters it.
 */
package com.vivo.hybrid.game.feature.media;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ColorUtil;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.view.IndicatorPoint;

import java.util.ArrayList;

class PreviewHelper extends GameLifecycleListener {
    private static final String DEFAULT_INDICATOR_COLOR = "#7f000000";
    private static final String DEFAULT_INDICATOR_SELECTED_COLOR = "#ff33b4ff";
    private static final String DEFAULT_INDICATOR_SIZE = "20px";

    private static final int INDICATOR_COLOR = ColorUtil.getColor(DEFAULT_INDICATOR_COLOR);
    private static final int INDICATOR_SELECTOR_COLOR = ColorUtil.getColor(DEFAULT_INDICATOR_SELECTED_COLOR);

    /**
     * Both fields are captured once at construction. The activity field must come first because
     * getGameRootView reads it.
     */
    private Activity mActivity = GameRuntime.getInstance().getActivity();
    private GameRootView mGameRootView = getGameRootView();
    private ViewPager mViewPager;
    private LinearLayout mIndicator;

    public void start(final ArrayList<String> urls, final int current) {
        // A null or empty list shows nothing.
        if (null == urls || urls.size() <= 0) {
            return;
        }

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                startInUiThread(urls, current);
            }
        });
    }

    public void stop() {
        // On the main thread stop runs at once, so back handling removes the views before it
        // returns. From any other thread it is posted.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            stopInUiThread();
        } else {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    stopInUiThread();
                }
            });
        }
    }

    private void startInUiThread(ArrayList<String> urls, int current) {
        // A finishing or destroyed activity, or a missing root view, means nothing is shown.
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        if (null == mGameRootView) {
            return;
        }
        // Views from an earlier preview are removed before new ones are added, so repeated starts
        // do not stack pagers.
        mGameRootView.removeView(mViewPager);
        mGameRootView.removeView(mIndicator);

        mViewPager = new ViewPager(mActivity);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                setSelectedIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        NormalPagerAdapter adapter = new NormalPagerAdapter();
        adapter.setData(urls);
        mViewPager.setAdapter(adapter);
        // The adapter has to be set first or ViewPager ignores the requested page. An index out of
        // range is clamped to the first or last page.
        mViewPager.setCurrentItem(current);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The pager is added before the indicator, so the indicator draws on top of it.
        mGameRootView.addView(mViewPager, params);

        installIndicator(urls.size());

        GameRuntime.getInstance().addLifecycleListener(this);
    }

    private void stopInUiThread() {
        if (mGameRootView != null) {
            mGameRootView.removeView(mViewPager);
            mGameRootView.removeView(mIndicator);
        }
        mViewPager = null;
        mIndicator = null;
        // The fields are cleared so a later stop or page change finds no views.
        GameRuntime.getInstance().removeLifecycleListener(this);
    }

    private GameRootView getGameRootView() {
        if (mActivity == null) {
            return null;
        }
        return findGameRootView((ViewGroup) mActivity.findViewById(android.R.id.content));
    }

    private void installIndicator(int count) {
        mIndicator = new LinearLayout(mActivity);
        mIndicator.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mGameRootView.addView(mIndicator, params);
    }

    private void setSelectedIndicator(int position) {
        // There is nothing to update once the preview has been stopped.
        if (null == mIndicator) {
            return;
        }

        // Only the child at the selected position is marked selected, and every other child is
        // cleared. Each child is cast to IndicatorPoint.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            IndicatorPoint indicatorPoint = (IndicatorPoint) mIndicator.getChildAt(i);

            if (i == position) {
                indicatorPoint.setSelected(true);
            } else {
                indicatorPoint.setSelected(false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        stop();
        // Returning true consumes the back press, so it only closes the preview.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    private GameRootView findGameRootView(ViewGroup vg) {
        if (vg == null) {
            return null;
        }
        // The group passed in is checked before its children. The first match found is returned,
        // and null means no GameRootView anywhere below.
        if (vg instanceof GameRootView) {
            return (GameRootView) vg;
        }

        // Depth-first search through the view tree
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof GameRootView) {
                return (GameRootView)v;
            } else if (v instanceof ViewGroup){
                GameRootView rootView = findGameRootView((ViewGroup)v);
                if (rootView != null){
                    return rootView;
                }
            }
        }
        return null;
    }
}
