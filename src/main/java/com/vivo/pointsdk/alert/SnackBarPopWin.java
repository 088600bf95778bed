/*
 * Shows a points snackbar made of two PopupWindows: popWindow with title, action button and close
 * icon, and aniWindow holding the points animation layout. Both are built against the top activity
 * and its top view. show checks the global UI switch, moves to the main thread and asks listeners
 * for a delay; SnackBarPopWinManager then does the showing and the dismissal, and it posts
 * dismissTask on its main-looper handler. Clicks notify listeners, call the host listener and
 * report the click. hide switches to the collected state and closes after two seconds, and
 * bindData replaces the snackbar with a PointToast.
 */
package com.vivo.pointsdk.alert;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.R;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.utils.Task;

import java.lang.ref.WeakReference;

/**
 * snackbar
 */
public class SnackBarPopWin extends PointSnackBar implements View.OnClickListener {

    private static final String TAG = "SnackBarPopWin";

    private PopupWindow popWindow;
    private PopupWindow aniWindow;
    private View popView;
    /**
     * Both references start empty rather than null, so getAnchorView and getActivity return null
     * when the constructor stops early; after reset they are null, and the getters handle that
     * too.
     */
    private WeakReference<View> anchorViewRef = new WeakReference<View>(null);
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    /**
     * One instance routes every dismissal through the manager; cancelDismiss can remove it only
     * because the same object is posted each time. reset sets it to null, and postTask and
     * cancelTask ignore null.
     */
    private Task dismissTask = new Task() {
        @Override
        public void execute() {
            SnackBarPopWinManager.getInstance().dismissSnackBar(SnackBarPopWin.this);
        }
    };

    /**
     * The early returns leave popView and the windows null; presentPopWin then only logs, and no
     * listener callback is sent.
     */
    private SnackBarPopWin() {
        Context context = PointSdk.getInstance().getContext();
        if (context == null) {
            return;
        }

        Activity activity = AppUtils.getTopActivity();
        if (activity == null) {
            Logger.warn(TAG, "check top activity is null. cancel init snackbar.");
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        View anchorView = AppUtils.getTopView();
        if (anchorView == null) {
            Logger.warn(TAG, "check top view is null. cancel init snackbar.");
            return;
        }
        anchorViewRef = new WeakReference<View>(anchorView);
        long startTime = SystemClock.elapsedRealtime();
        Logger.debug(TAG, "init mPopView");
        popView = LayoutInflater.from(activity).inflate(R.layout.pointsdk_popwin_layout, null);
        parentView = LayoutInflater.from(activity).inflate(R.layout.pointsdk_coin_anim_layout, null);
        Logger.debug(TAG, "inflate popWin snackbar & anim layout cost: " + AppUtils.formatElapsed(startTime));

        closeIcon = popView.findViewById(R.id.btn_popwin_cross);
        rootView = popView.findViewById(R.id.rl_popwin_view);
        iconImage = popView.findViewById(R.id.iv_popwin_icon);
        titleText = popView.findViewById(R.id.tv_popwin_msg);
        actionButton = popView.findViewById(R.id.tv_popwin_action_btn);
        pointsText = parentView.findViewById(R.id.tv_plus_points);
        decorImage = popView.findViewById(R.id.iv_popwin_action_btn_anim);
        // The cast requires the layout's button background to be an AnimationDrawable; otherwise
        // the constructor throws and create returns null.
        secondaryAnimation = (AnimationDrawable) decorImage.getBackground();
        applyDefaultStyle();

        Logger.debug(TAG, "init mPreparedPopWin&&mPreparedAniWin");
        // Both windows end up not focusable and not outside-touchable, so the activity behind
        // keeps focus and receives touches outside them.
        popWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        aniWindow = new PopupWindow(parentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popWindow.setClippingEnabled(false);
        popWindow.setFocusable(false);
        popWindow.setOutsideTouchable(false);
        popWindow.setTouchable(true);
        popWindow.setAnimationStyle(R.style.pointsdk_PointPopWin);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        aniWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        aniWindow.setClippingEnabled(false);
        aniWindow.setFocusable(false);
        aniWindow.setOutsideTouchable(false);
        aniWindow.setTouchable(true);
        aniWindow.setAnimationStyle(R.style.pointsdk_PointAniWin);
        aniWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        aniWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        prepareAnimation();
        // 500 ms after the animator set ends, dismissal is scheduled. onAnimationCancel does
        // nothing, so canceling the set, as dismissSnackBarNow does, schedules nothing.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleDismiss(500L);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        closeIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * The action click does not dismiss the snackbar; exceptions from the host listener are caught
     * so they do not escape onClick.
     */
    private void invokeAction() {
        if (null != listener) {
            try {
                listener.onAction();
            } catch (Throwable tb) {
                Logger.info(TAG, "snackbar onAction error: ", tb);
            }
        }
    }

    /**
     * The windows are closed before the host hears onClose.
     */
    private void invokeClose() {
        SnackBarPopWinManager.getInstance().dismissSnackBar(this);
        if (null != listener) {
            try {
                listener.onClose();
            } catch (Throwable tb) {
                Logger.info(TAG, "snackbar onClose error: ", tb);
            }
        }
    }

    /**
     * A failure in the constructor returns null, but a failure in fill still returns the built
     * instance, so presentPopWin may later find its parts missing.
     */
    public static SnackBarPopWin create(String title, long duration, String action, String url, String extra) {
        SnackBarPopWin snackBarPopWin = null;
        try {
            snackBarPopWin = new SnackBarPopWin();
            PointSnackBar.fill(snackBarPopWin, title, action, url, duration, extra);
        } catch (Throwable tb) {
            Logger.error(TAG, "initial popwin snackbar failed. " + tb.getMessage());
        }
        return snackBarPopWin;
    }

    /**
     * 弹出snackbar
     */
    private void presentPopWin() {
        // Needs both windows, the view and the animator set; if one is missing it only logs, and
        // listeners get no callback. A delay above 5000 ms cancels instead.
        if (popView != null
                && popWindow != null
                && aniWindow != null
                && animatorSet != null) {
            int delay = computeDelay();
            if (delay <= 5000) {
                Logger.info(TAG, "PointSdk presentPopWin ");
                SnackBarPopWinManager.getInstance().showSnackBar(this, delay);
            } else {
                notifyCanceled();
            }
        } else {
            Logger.info(TAG, "PointSdk doShow error. mPopView : " + popView + ",mPreparedPopWin : " + popWindow
                    + ",mPreparedAniWin : " + aniWindow + ",mPreparedAnimatorSet : " + animatorSet);
        }
    }

    /**
     * Disables the action button, dims it to 70% alpha and shows the collected text. The icon
     * loads url, or extra when url is empty. Both Glide callbacks return false, so Glide still
     * puts the result into iconImage itself.
     */
    private void runAnimation() {
        try {
            if (null != actionButton) {
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.7F);
                actionButton.setText(actionButton.getResources().getString(R.string.pointsdk_points_button_collected));
            }
            String finalUrl = TextUtils.isEmpty(url) ? extra : url;
            if (!TextUtils.isEmpty(finalUrl) && null != iconImage) {
                Glide.with(iconImage).load(finalUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) resource;
                            gifDrawable.setLoopCount(0);
                        }
                        return false;
                    }
                })
                        .into(iconImage);
            }

            // 2s后消失
            scheduleDismiss(1000 * 2);
        } catch (Throwable e) {
            Logger.info(TAG, "error while show animation popwin.", e);
        }
    }

    public void scheduleDismiss(long delay) {
        // Each call queues another run on the manager's handler; cancelDismiss removes every
        // pending run of dismissTask.
        SnackBarPopWinManager.getInstance().postTask(dismissTask, delay);
    }

    @Override
    public void show() {
        // When the switch is off, no listener callback is sent.
        if (!PointManager.getInstance().isEnabled()) {
            Logger.warn(TAG, "ui switch off. skip snackbar present.");
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PointExecutor.post(new Task() {
                @Override
                public void execute() {
                    presentPopWin();
                }
            });
        } else {
            presentPopWin();
        }
    }

    @Override
    public void hide() {
        // Off the main thread the collected state is posted through PointExecutor with no delay.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PointExecutor.postDelayed(new Task() {
                @Override
                public void execute() {
                    runAnimation();
                }
            }, 0);
        } else {
            runAnimation();
        }
    }

    @Override
    public void dismiss() {
        // Closes half a second later through the same task that cancelDismiss can remove.
        scheduleDismiss(500L);
    }

    @Override
    public void reset() {
        // Drops the activity, anchor, windows and task; afterwards the getters return null, and
        // show can no longer display this instance.
        super.reset();
        if (null != anchorViewRef) {
            anchorViewRef.clear();
        }
        anchorViewRef = null;

        if (null != activityRef) {
            activityRef.clear();
        }
        activityRef = null;
        aniWindow = null;
        popWindow = null;
        dismissTask = null;
    }

    @Override
    public void bindData(String msg) {
        // 关闭当前snackbar并弹出toast
        SnackBarPopWinManager.getInstance().dismissSnackBar(this);
        // Type 1 picks the toast layout without an icon; title serves as both pageId and
        // extraInfo, and action as sourceTag.
        PointToast pointToast = PointToast.create(msg,
                1,
                title,
                action,
                title);
        if (null != pointToast) {
            pointToast.present();
        } else {
            Logger.debug(TAG, "point toast check null. skip show.");
        }
    }

    @Override
    public void onClick(View v) {
        // The action button reports click type 1 and keeps the snackbar open. The close icon
        // reports type 2 and dismisses it. Both report the same fields except that click type.
        int id = v.getId();
        if (id == R.id.tv_popwin_action_btn) {
            notifyClicked(1);
            invokeAction();
            PointReporter.report(2,
                    pointType,
                    pointSubType,
                    1,
                    title,
                    action,
                    String.valueOf(getDuration()),
                    subtitle);

        } else if (id == R.id.btn_popwin_cross) {
            notifyClicked(2);
            invokeClose();
            PointReporter.report(2,
                    pointType,
                    pointSubType,
                    2,
                    title,
                    action,
                    String.valueOf(getDuration()),
                    subtitle);
        }
    }

    /**
     * True only while popWindow is on screen; the manager uses it to refuse a second snackbar on
     * the same anchor.
     */
    public boolean applyVideoButtonStyle() {
        return popWindow != null && popWindow.isShowing();
    }

    /**
     * Removes every pending run of dismissTask from the main-looper handler.
     */
    public void cancelDismiss() {
        SnackBarPopWinManager.getInstance().cancelTask(dismissTask);

    }

    public PopupWindow getPopWindow() {
        return popWindow;
    }

    public PopupWindow getAniWindow() {
        return aniWindow;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public AnimationDrawable getIconAnimation() {
        return boxAnimation;
    }

    public AnimationDrawable getActionAnimation() {
        return secondaryAnimation;
    }


    public View getAnchorView() {
        // Null both when the referent was collected and after reset cleared the reference.
        return null != anchorViewRef ? anchorViewRef.get() : null;
    }

    public Activity getActivity() {
        return null != activityRef ? activityRef.get() : null;
    }
}
