/*
 * Coordinates popup snackbars as a lazily created singleton. It keeps a main-looper Handler for
 * delayed dismissals and a map from each anchor view's toString() to the snackbar shown on it.
 * showSnackBar clamps the delay and hands off to showSnackBarNow, which checks the activity,
 * window token and any snackbar still showing on that anchor, then shows the window, schedules a
 * 5000 ms auto-dismiss, records it, notifies listeners and reports it. dismissSnackBarNow stops
 * the windows and animations, and while the activity is alive it also removes the map entry,
 * resets the snackbar and sends the dismissed callback. Each failed show ends in notifyCanceled.
 */
package com.vivo.pointsdk.alert;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.vivo.pointsdk.R;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.utils.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理snackbar弹窗
 */
public class SnackBarPopWinManager {

    private static final String TAG = "SnackBarPopWinManager";

    /**
     * SnackBarPopWinManager 对象引用
     */
    private static SnackBarPopWinManager instance;
    /**
     * Runs the snackbars' dismiss tasks on the main thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are the anchor view's toString(), so any lookup, including getSnackBar, must pass that
     * same string.
     */
    private final Map<String, SnackBarPopWin> snackBars = new ConcurrentHashMap<String, SnackBarPopWin>();

    /**
     * Double-checked locking, so only one instance is created even when first called from several
     * threads.
     */
    public static SnackBarPopWinManager getInstance() {
        if (null == instance) {
            synchronized (SnackBarPopWinManager.class) {
                if (null == instance) {
                    instance = new SnackBarPopWinManager();
                }
            }
        }
        return instance;
    }

    /**
     * dismiss view对应显示的snackBar
     *
     * @param anchorView 锚定view
     */
    private void removeViewSnackBars(View anchorView) {
        if (null != anchorView) {
            // The key is removed again after dismissal, because dismissSnackBarNow removes it only
            // while the activity is alive.
            SnackBarPopWin snackBar = snackBars.get(anchorView.toString());
            dismissSnackBarNow(snackBar);
            snackBars.remove(anchorView.toString());
        }
    }

    /**
     * dismiss指定 snackbar 立即执行
     */
    private void dismissSnackBarNow(SnackBarPopWin snackBar) {
        if (null != snackBar) {
            // Removing the pending dismiss first keeps a queued dismissTask from running again on
            // a snackbar that is already closed.
            snackBar.cancelDismiss();
            PopupWindow popWindow = snackBar.getPopWindow();
            PopupWindow aniWindow = snackBar.getAniWindow();
            AnimatorSet animatorSet = snackBar.getAnimatorSet();
            AnimationDrawable boxAnimation = snackBar.getIconAnimation();
            AnimationDrawable secondaryAnimation = snackBar.getActionAnimation();

            if (null != popWindow) {
                popWindow.dismiss();
            }
            if (null != aniWindow) {
                aniWindow.dismiss();
            }
            if (null != animatorSet) {
                animatorSet.cancel();
            }
            if (null != boxAnimation) {
                boxAnimation.stop();
                boxAnimation.setVisible(false, false);
            }
            if (null != secondaryAnimation) {
                secondaryAnimation.stop();
                secondaryAnimation.setVisible(false, false);
            }
            Activity activity = snackBar.getActivity();
            // For a finishing or gone activity the windows are still closed, but the map entry,
            // the reset and the dismissed callback are skipped.
            if (null != activity && !activity.isFinishing()) {
                View snackAnchor = snackBar.getAnchorView();
                if (null != snackAnchor) {
                    snackBars.remove(snackAnchor.toString());
                }
                snackBar.reset();
                snackBar.notifyDismissed();
            }
        }
    }

    /**
     * show指定 snackBar 立即执行
     */
    private void showSnackBarNow(SnackBarPopWin snackBarPopWin) {
        if (null == snackBarPopWin) {
            Logger.info("SnackBarPopWinManager", "snackBarPopWin is null ");
            return;
        }
        try {
            Activity activity = snackBarPopWin.getActivity();
            if (activity == null || activity.isFinishing()) {
                Logger.info("SnackBarPopWinManager", "target activity is null ");
                return;
            }
            PopupWindow popWindow = snackBarPopWin.getPopWindow();
            View anchorView = snackBarPopWin.getAnchorView();
            if (anchorView != null) {
                // A null token means the anchor is not attached to a window, so the popup would
                // have nothing to attach to.
                IBinder windowToken = anchorView.getWindowToken();
                if (windowToken == null) {
                    Logger.warn(TAG, "activity may already destroyed before try to show popwin.");
                    // 展示失败，反向通知给原始调用方
                    snackBarPopWin.notifyCanceled();
                    return;
                }
                // 当前view是否存在snackbar
                SnackBarPopWin lastSnackBar = snackBars.get(anchorView.toString());
                // Only a snackbar still on screen blocks the new one; a stored entry that is no
                // longer showing is overwritten by the put below.
                boolean lastShowing = lastSnackBar != null && lastSnackBar.applyVideoButtonStyle();
                if (lastShowing) {
                    Logger.warn(TAG, "has snackbar showing in this view currently, cancel showing the new one.");
                    snackBarPopWin.notifyCanceled();
                    return;
                }
                Resources res = activity.getResources();
                // The window sits at the bottom centre, lifted by the anchor's bottom offset plus
                // the snackbar bottom margin from resources.
                popWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.getBottomOffset(anchorView)
                        + res.getDimensionPixelSize(R.dimen.pointsdk_margin_bottom_snackbar));
                // Closes by itself after 5000 ms unless the animation or a click closes it sooner.
                snackBarPopWin.scheduleDismiss(5000L);
                snackBars.put(anchorView.toString(), snackBarPopWin);
                snackBarPopWin.notifyShown();
                PointReporter.report(2, snackBarPopWin.getPointType(),
                        snackBarPopWin.pointSubType, snackBarPopWin.getTitle(), snackBarPopWin.getAction(),
                        String.valueOf(snackBarPopWin.getDuration()), snackBarPopWin.subtitle);
                Logger.info(TAG, "show popwin snackbar. in view: " + anchorView);
            } else {
                // Without an anchor view the snackbar cannot be placed, so it is reported as
                // canceled.
                snackBarPopWin.notifyCanceled();
            }
        } catch (Throwable tb) {
            Logger.info(TAG, "error in show popwin", tb);
            snackBarPopWin.notifyCanceled();
        }
    }

    public SnackBarPopWin getSnackBar(String viewHashCode) {
        return snackBars.get(viewHashCode);
    }

    /**
     * Closes whatever snackbar is recorded for this anchor; off the main thread the work is posted
     * through PointExecutor.
     */
    public void dismissPopWinsInView(final View anchorView) {
        if (null != anchorView) {
            Logger.debug(TAG, "dismissPopWinInView: dismiss popWins in view: " + anchorView.toString());
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                PointExecutor.postDelayed(new Task() {
                    @Override
                    public void execute() {
                        removeViewSnackBars(anchorView);
                    }
                }, 0);
            } else {
                removeViewSnackBars(anchorView);
            }
        }
    }

    public void cancelTask(Task task) {
        if (null != task) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * Posts the same object each time, so cancelTask with that object removes every pending copy.
     */
    public void postTask(Task task, long delay) {
        if (null != task) {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Off the main thread the dismissal is posted through PointExecutor with no delay.
     */
    public void dismissSnackBar(final SnackBarPopWin snackBarPopWin) {
        if (null != snackBarPopWin) {
            Logger.debug(TAG, "dismissSnackBarPopWin: dismiss popwin snackbar: " + snackBarPopWin);
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                PointExecutor.postDelayed(new Task() {
                    @Override
                    public void execute() {
                        dismissSnackBarNow(snackBarPopWin);
                    }
                }, 0);
            } else {
                dismissSnackBarNow(snackBarPopWin);
            }
        }
    }

    public void showSnackBar(final SnackBarPopWin snackBarPopWin, int delay) {
        if (null != snackBarPopWin) {
            // The delay is clamped to 0..5000 ms, so -5 becomes 0 and 7000 becomes 5000. Only a
            // zero delay on the main thread shows at once.
            if (delay < 0) {
                delay = 0;
            }
            if (delay > 5000) {
                delay = 5000;
            }
            if (Thread.currentThread() != Looper.getMainLooper().getThread()
                    || delay > 0) {
                PointExecutor.postDelayed(new Task() {
                    @Override
                    public void execute() {
                        showSnackBarNow(snackBarPopWin);
                    }
                }, delay);
            } else {
                showSnackBarNow(snackBarPopWin);
            }

        }
    }
}
