/*
 * Keeps one shared helper that swaps an anchor view for a small slide title bar placed in the
 * current activity's content view. init binds the activity, container, anchor and app id, then
 * turns the bar on when a remote config lists the app id or when a stored per-app flag is true.
 * slideOut hides the anchor and shows the bar. slideIn does the reverse, then starts a five-second
 * timer that shows the bar again while it stays enabled. Tapping the bar runs slideIn and reports
 * a trace event. Showing has no effect until init has run.
 */
package com.vivo.hybrid.game.main.titlebar.slide;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.livedata.BusinessConfigLoader;
import com.vivo.hybrid.game.config.livedata.TitleBarConfig;
import com.vivo.hybrid.game.config.shortcut.GameShortcutManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.CommonAsyncTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 侧边栏帮助类，处理侧边栏的显示隐藏
 */
public class SlideTitleBarHelper {

    /**
     * Created lazily by getInstance and shared across activities; volatile so the reference is
     * seen across threads.
     */
    private static volatile SlideTitleBarHelper instance;
    // 侧边标题栏视图，显示时添加到 Activity 的内容视图中
    private View titleBarView;
    /**
     * Taken from the first getInstance call only, because later contexts are ignored; used for
     * inflation, animations and trace reports.
     */
    private final Context context;
    private View redDot;
    /**
     * Kept so a red dot set before the bar exists is applied when getTitleBarView inflates it.
     */
    private boolean redPointVisible = false;
    private boolean slideTriggered;
    private boolean titleBarSet;
    /**
     * The last value resolved by setTitleBarEnabled; the animation and timer callbacks recheck it,
     * so a disable that arrives mid-animation cancels the pending show.
     */
    private boolean titleBarEnabled;
    /**
     * Milliseconds the anchor stays visible after slideIn before the bar is shown again.
     */
    private long autoHideDelay = 5 * 1000;
    /**
     * Set true only when addTitleBar's posted runnable adds the bar; cleared when init switches
     * activity or when a slideIn animation ends.
     */
    private boolean isAttached;
    private ViewGroup container;
    private View anchorView;
    private CountDownTimer hideTimer;

    private String appId;
    private Activity activity;
    private LiveData titleBarConfigData;
    private Observer titleBarConfigObserver;

    private SlideTitleBarHelper(Context context) {
        this.context = context;
    }

    public static synchronized SlideTitleBarHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SlideTitleBarHelper(context);
        }
        return instance;
    }

    public boolean isAttached() {
        return isAttached;
    }

    public boolean isTitleBarEnabled() {
        return titleBarEnabled;
    }

    public void init(final Activity activity, ViewGroup container, View anchorView, String appId) {
        // Switching activity removes the bar from the old activity's hierarchy, so the next
        // slideOut adds it to the new one.
        if (this.activity != activity && titleBarView != null && titleBarView.getParent() != null) {
            ((ViewGroup) titleBarView.getParent()).removeView(titleBarView);
            isAttached = false;
        }
        this.activity = activity;
        this.container = container;
        this.anchorView = anchorView;
        this.appId = appId;
        // Each init call replaces the previous forever observer and starts another background load.
        if (titleBarConfigData != null && titleBarConfigObserver != null) {
            titleBarConfigData.removeObserver(titleBarConfigObserver);
        }
        titleBarConfigData = BusinessConfigLoader.getInstance().register(
                new TitleBarConfig());
        titleBarConfigObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                // The config value is treated as the list of app ids for which the slide bar
                // should be switched on.
                ArrayList<String> appIds = (ArrayList<String>) o;
                handleSlideTitleBar(appIds);
            }

            public void handleSlideTitleBar(ArrayList<String> appIds) {
                // A null list, or one without this app id, changes nothing.
                if (appIds != null && appIds.contains(appId)) {
                    LogUtils.logWarning("SlideTitleBarHelper", "handleSlideTitleBar appId:" + appId);
                    slideTriggered = true;
                    setTitleBarEnabled(true);
                }
            }
        };
        titleBarConfigData.observeForever(titleBarConfigObserver);

        ExecutorThread.execute(new CommonAsyncTask() {
            @Override
            protected Object doInBackground() {
                return loadTitleBarSetting();
            }

            @Override
            protected void onPostExecute(Object o) {
                applyTitleBarSetting((Boolean) o);
            }

            // Runs on the background thread and writes titleBarSet there; a missing key reads as
            // false.
            protected Boolean loadTitleBarSetting() {
                titleBarSet = GameMMKVStore.getPlatformMMKVByContext(SlideTitleBarHelper.this.activity,
                        SlideTitleBarHelper.this.appId).getBoolean("key_titlebar_set", false);
                return titleBarSet;
            }

            protected void applyTitleBarSetting(Boolean set) {
                if (set) {
                    setTitleBarEnabled(true);
                }
            }
        });
    }

    public void setTitleBarEnabled(boolean enable) {
        // Before init supplies a container and an anchor this is a no-op, and the requested value
        // is not remembered.
        if (container == null || anchorView == null) {
            return;
        }
        // 已保存的设置优先于传入的值
        if (GameMMKVStore.getPlatformMMKVByContext(activity, appId).contains("key_titlebar_set")) {
            enable = GameMMKVStore.getPlatformMMKVByContext(activity, appId).getBoolean("key_titlebar_set", false);
        }
        titleBarEnabled = enable;
        if (titleBarEnabled) {
            slideOut(container, anchorView);
        } else {
            slideIn(container, anchorView);
        }
    }
    public void setRedPointVisible(boolean visible) {
        this.redPointVisible = visible;
        if (redDot != null) {
            redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * 隐藏锚点视图并显示侧边标题栏
     */
    private void slideOut(final ViewGroup container, final View anchorView) {
        GameShortcutManager.getInstance().notifyCallbackState(false);
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.game_menu_slide_exit);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A disable during the exit animation wins, so the bar is not shown.
                if (!titleBarEnabled) {
                    return;
                }
                anchorView.setVisibility(View.GONE);
                // The view has no parent only before its attach to the current activity; later
                // shows just make it visible again.
                if (getTitleBarView().getParent() == null) {
                    addTitleBar(container, anchorView);
                } else {
                    getTitleBarView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anchorView.startAnimation(slideOut);
    }

    private void addTitleBar(final ViewGroup container, final View anchorView) {
        // Tapping the bar reverses the swap, then reports status 1 with the red dot state as 1 or
        // 0.
        getTitleBarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideIn(container, anchorView);
                String packageName = GameRuntime.getInstance().getAppId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("package", packageName);
                map.put("status", "1");
                map.put("is_red_point", redPointVisible ? "1" : "0");
                GameReportHelper.reportTrace(context, 1,
                        "001|001|01|068", map, false);
            }
        });

        // Posting waits for the anchor's layout pass, so its width and x are real; the guard skips
        // an activity that finished in the meantime.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                FrameLayout.LayoutParams titleBarLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // 使标题栏水平居中于锚点视图
                int wOffset = anchorView.getMeasuredWidth() / 2 - getTitleBarView().getMeasuredWidth() / 2;
                titleBarLayoutParams.setMargins((int) (anchorView.getX() + wOffset), 0, 0, 0);
                activity.addContentView(getTitleBarView(), titleBarLayoutParams);
                isAttached = true;
            }
        });
    }

    /**
     * 隐藏侧边标题栏并恢复锚点视图
     */
    private void slideIn(final ViewGroup container, final View anchorView) {
        // INVISIBLE keeps the bar in the content view, so a later slideOut only toggles its
        // visibility.
        getTitleBarView().setVisibility(View.INVISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.game_menu_slide_enter);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAttached = false;
                if (!titleBarEnabled) {
                    return;
                }
                // While the bar is enabled, the anchor stays shown only until the timer brings the
                // bar back.
                scheduleAutoHide(container, anchorView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anchorView.startAnimation(slideIn);
    }
    private View getTitleBarView() {
        if (titleBarView == null) {
            // Inflated without a parent so it can later be added to whichever activity's content
            // view is current.
            titleBarView = LayoutInflater.from(context).inflate(R.layout.game_slide_titilebar, null);
            // An unspecified measure gives the bar's natural size, which the centring needs before
            // any layout.
            titleBarView.measure(0, 0);
            redDot = titleBarView.findViewById(R.id.view_red_dot);
            CommonHelper.setRoundedBackground(redDot, R.dimen.dp_4, R.color.game_background_color_FF3636_fix);
            if (redPointVisible) {
                redDot.setVisibility(View.VISIBLE);
            }
        }
        return titleBarView;
    }

    private void scheduleAutoHide(final ViewGroup container, final View anchorView) {
        // Cancelling first keeps at most one pending timer, so repeated slideIn calls restart the
        // delay instead of stacking shows.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (!titleBarEnabled) {
            return;
        }
        // The one-second ticks do nothing; only the finish after autoHideDelay matters.
        hideTimer = new CountDownTimer(autoHideDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Rechecked because the bar may have been disabled during the countdown.
                if (!titleBarEnabled) {
                    return;
                }
                slideOut(container, anchorView);
            }
        };
        hideTimer.start();
    }
}
