/*
 * Shows a full-width tip dialog pinned to the top of the screen that links to a pay-task page and
 * closes itself after three seconds. The view comes from onInflate and is wired in initView.
 * show() does nothing if the dialog is already visible, the activity is gone or there is no
 * window. Otherwise it displays the dialog, hides the system UI, arms the auto-dismiss runnable on
 * the main-thread handler and sends a show report. Tapping the button opens the stored link,
 * closes the dialog and reports whether the jump worked. Each way of closing clears pending
 * handler callbacks first, and marks the "GameAdCard" queue entry complete only while the activity
 * and window still exist.
 */
package com.vivo.hybrid.game.feature.service.pay.task;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.shape.ColorTintUtils;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;

import java.util.HashMap;
import java.util.Map;

public class GamePayTaskDialog extends AbstractGameCommonDialog {

    private static final String TAG = "GamePayTaskDialog";

    private RelativeLayout mClickBtn;
    /**
     * Posted by show() with a 3000 ms delay. dismiss() and dismissDlg() clear it, so a stale run
     * is dropped once the dialog has closed another way.
     */
    private Runnable mAutoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Bound to the main looper, so the auto-dismiss runs on the UI thread whichever thread called
     * show().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mJumpLink;

    /**
     * jumpLink is kept until the button is tapped. The same style resource is also applied as the
     * window animation in setWindow.
     */
    public GamePayTaskDialog(Activity activity, String jumpLink) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameTopDialogAlphaStyle);
        mJumpLink = jumpLink;
    }

    @Override
    protected void initView() {
        mClickBtn = (RelativeLayout) mView.findViewById(R.id.pay_task_btn);
        TextView tipTask = (TextView) mView.findViewById(R.id.tv_pay_task_confirm);

        mClickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdTipBtnClick();
            }
        });

        ColorTintUtils.setClickEffect(mClickBtn, 2);
        FontSizeUtils.limitFontSize(mActivity, tipTask, 6);
    }

    @Override
    protected void setWindow() {
        // Outside touches do not close the tip; only the timer or the button does.
        setCanceledOnTouchOutside(false);
        if (getWindow() == null) {
            return;
        }

        // Full-width transparent window with zero decor padding, so the inflated layout alone
        // decides the visible shape.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Top-centre gravity with wrap-content height makes the tip hang from the top edge instead
        // of centring.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // From API 28 the window may draw into a short-edge display cutout, so the banner is not
        // pushed below a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.GameTopDialogAlphaStyle);

        AbstractHybridFeature.setWindowAsSystemLevel(getWindow());
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_pay_task_tip, null);
    }

    @Override
    public void show() {
        // Any exception while showing is logged and swallowed, so callers never see a failure from
        // show().
        try {
            // An already visible dialog returns here without re-arming the timer or sending a
            // second show report.
            if (isShowing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            if (getWindow() == null) {
                return;
            }
            super.show();
            hideSystemUI(getWindow());
            // Auto-close after 3000 ms. This is cancelled if the dialog is dismissed first.
            mHandler.postDelayed(mAutoDismissRunnable, 3000);
            reportShow();
        } catch (Exception e) {
            LogUtils.logError(TAG, " show error ", e);
        }
    }

    /**
     * Public close path. It skips a finishing or destroyed activity, always drops the timer, and
     * calls dismiss() only when visible.
     */
    public void dismissDlg() {
        if (isDestroyed()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The jump is attempted before closing, and its boolean result is what reportClick records as
     * is_success.
     */
    private void handleAdTipBtnClick() {
        boolean jumpSuccess = GameStartHelper.startHybridH5(mActivity, mJumpLink, mPkgName, false, false);
        dismissDlg();
        reportClick(jumpSuccess);
    }

    @Override
    public void dismiss() {
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }

            if (isDestroyed()) {
                return;
            }
            if (getWindow() == null) {
                return;
            }

            // The task-queue entry is completed before the window is removed. It is skipped when
            // the early returns above fire.
            TaskQueue.getInstance().complete("GameAdCard");
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logError(TAG, " dismiss error ", e);
        }
    }

    /**
     * True when there is no activity or it is finishing or destroyed. show, dismiss and dismissDlg
     * all bail out on it.
     */
    private boolean isDestroyed() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * The show event always carries the package. Source package and type are added only when the
     * runtime knows a start source.
     */
    public void reportShow() {
        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(mActivity, "00634|068", maps, false);
    }

    public void reportClick(boolean isSuccess) {
        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        // Sent as the string "true" or "false" from the jump result.
        maps.put("is_success", String.valueOf(isSuccess));
        GameReportHelper.reportSingle(mActivity, "00635|068", maps, false);
    }
}
