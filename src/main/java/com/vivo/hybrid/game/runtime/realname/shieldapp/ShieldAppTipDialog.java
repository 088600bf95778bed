/*
 * Shows a transparent, top-anchored, full-width tip with one button that closes itself after ten
 * seconds, and reports show, click and close events tagged with whether the user is real-name
 * verified. The base dialog's hooks set up the window (setWindow), inflate the layout into mView
 * (onInflate) and wire the views (initView). initView starts the auto-dismiss timer on mView, so
 * it relies on onInflate having run first. show registers a lifecycle listener that dismisses the
 * dialog when the host stops, and dismiss removes it.
 */
package com.vivo.hybrid.game.runtime.realname.shieldapp;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class ShieldAppTipDialog extends AbstractGameCommonDialog {
    /**
     * Ten seconds in milliseconds, the delay before mAutoDismissTask runs.
     */
    public static final long DISMISS_DELAY_TIME = 10 * 1000;
    public static final String SOURCE_TYPE_REALNAME = "pop2";
    public static final String SOURCE_TYPE_NOT_REALNAME = "pop1";
    private static final String TAG = "ShieldAppTipDialog";
    private Activity mActivity;
    private boolean mIsRealName;
    private RelativeLayout mShieldView;
    private TextView mShieldTitle;
    private TextView shieldBtn;
    /**
     * Extra pixels added below the tip's bottom edge in isOutOfBounds: 27 dp in portrait on a
     * foldable, otherwise 0.
     */
    private int mNexFoldBar = 0;
    private boolean mIsSlideUp;
    private int mLastDownY;
    private int mLastY;

    /**
     * Closes the dialog when the host stops; if the activity is already gone it only unregisters
     * itself, since dismissing then could fail.
     */
    LifecycleListener mLifeCycle =
            new LifecycleListener() {
                @Override
                public void onStop() {
                    super.onStop();
                    try {
                        if (mActivity == null ||
                                mActivity.isFinishing() || mActivity.isDestroyed()) {
                            GameRuntime.getInstance().removeLifecycleListener(this);
                            return;
                        }

                        dismiss();
                    } catch (Exception e) {
                        LogUtils.logError("AbstractGameQuitDialog", "close first start dialog error", e);
                    }
                }
            };
    private Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            // Skips the work if the activity is gone or the user already closed the tip, so no
            // duplicate close report is sent.
            if (isDestroyed() || !isShowing()) {
                return;
            }
            dismissDlg();
            // Passes true, which reports close_type "0" to mark a timed close.
            reportClose(mActivity, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource(), true);
        }
    };

    public ShieldAppTipDialog(
            Activity activity,
            String appId,
            boolean isRealName) {
        super(activity, appId, R.style.GameTopDialogAlphaStyle);
        mActivity = activity;
        mIsRealName = isRealName;
        // Example: a foldable in portrait gets a 27 dp margin; landscape or other devices keep 0.
        if (!GameRuntime.getInstance().isLand() && GameScreenUtils.isVivoFoldable()) {
            mNexFoldBar = DisplayUtil.dp2px(mActivity, 27);
        }
    }

    @Override
    protected void setWindow() {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // The height set here is replaced below by WRAP_CONTENT in lp, so the final window is
            // full width, content height and pinned to the top.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // On API 28 and up the window may extend into the cutout area along the short edges.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_shield_app_tip, null);
    }

    @Override
    public void show() {
        LogUtils.logInfo(TAG, "show");
        // Applied before and again after super.show() so the system bars stay hidden once the
        // window is attached.
        hideSystemUI(getWindow());
        super.show();
        reportShow(mActivity, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource());
        hideSystemUI(getWindow());
        // Added on every show and removed in dismiss, so the listener only lives as long as the
        // visible dialog.
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
    }

    @Override
    protected void initView() {
        mShieldView = mView.findViewById(R.id.top_tips_bg_layout);

        // Posted on mView, so dismissDlg can cancel it through the same view with removeCallbacks.
        dismissDelay(DISMISS_DELAY_TIME);

        TextView shieldMsg = mView.findViewById(R.id.shield_msg);

        shieldBtn = mView.findViewById(R.id.shield_btn);
        FontSizeUtils.limitFontSize(mActivity, shieldBtn, 6);
        shieldBtn.setClickable(true);
        shieldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation and the click report happen before closing; a button close sends no
                // close report.
                handleClickEvent();
                dismissDlg();
            }
        });

        PressEffectUtils.setPressEffect(shieldBtn, 2);

        getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Hides the system bars again whenever their visibility changes while the dialog exists.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUI(getWindow());
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI(getWindow());
    }

    /**
     * Cancels the pending auto-dismiss before closing, so the timer cannot fire and report later;
     * if the activity is gone it does nothing.
     */
    public void dismissDlg() {
        if (isDestroyed()) {
            return;
        }

        if (mView != null) {
            mView.removeCallbacks(mAutoDismissTask);
        }

        if (this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Every close path, including the lifecycle listener, ends here, so the listener is always
        // unregistered.
        super.dismiss();
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

    @Override
    public void onBackPressed() {
    }

    public void dismissDelay(long delay) {
        // Needs mView to be inflated already, otherwise it throws a NullPointerException.
        mView.postDelayed(mAutoDismissTask, delay);
    }

    private boolean isDestroyed() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    public boolean dispatchAllTouchEvent(MotionEvent event) {
        // Returns false in every case, so the manager's dispatchTouchEvent reports every touch as
        // not consumed.
        return false;
    }

    private void slideUpDismiss() {
        // Reports with isAutoClose false, which gives close_type "1" for a user-driven close.
        dismissDlg();
        reportClose(mActivity, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource(), false);
    }

    /**
     * Example: with the tip at x 0, width 1080, top 100, height 200 and no fold bar, a touch at y
     * 300 is out, y 299 is in, and a touch above the tip is never counted as out.
     */
    private boolean isOutOfBounds(MotionEvent event) {
        int[] location = new int[2];
        mShieldView.getLocationOnScreen(location);

        return (event.getX() < location[0] || event.getX() > (location[0] + mShieldView.getWidth())
                || (event.getY() >= (location[1] + mShieldView.getHeight() + mNexFoldBar)));
    }

    private void setWindowLevel() {
        if (getWindow() == null) return;

        // An application host context or offscreen rendering needs a system-level window;
        // otherwise a fixed window type is set directly.
        if (AbstractHybridFeature.isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            AbstractHybridFeature.setWindowAsSystemLevel(getWindow());
        } else {
            getWindow().setType(99);
        }
    }

    public void handleClickEvent() {
        LogUtils.logInfo(TAG, "handleClickEvent");
        // The source type tells the target page which variant was clicked: pop2 for real-name
        // users, pop1 otherwise.
        GameStartHelper.gotoChildIntelligence(mActivity, "", "com.vivo.hybrid", mIsRealName ? SOURCE_TYPE_REALNAME : SOURCE_TYPE_NOT_REALNAME);
        reportClick(mActivity, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource());
    }

    public void reportClick(Context context, String appId, Source source) {
        // The source fields are added only when a start source exists; pop_type is "1" for
        // real-name users and "0" otherwise.
        HashMap<String, String> params = new HashMap<>();

        params.put("package", appId);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", mIsRealName ? "1" : "0");

        GameReportHelper.reportSingle(context,"00275|068", params, false);
    }

    public void reportShow(Context context, String appId, Source source) {
        // Built the same way as the click report, under a separate event id for shows.
        HashMap<String, String> params = new HashMap<>();

        params.put("package", appId);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", mIsRealName ? "1" : "0");

        GameReportHelper.reportSingle(context,"00277|068", params, false);
    }

    public void reportClose(Context context, String appId, Source source, boolean isAutoClose) {
        HashMap<String, String> params = new HashMap<>();

        params.put("package", appId);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", mIsRealName ? "1" : "0");
        // close_type is "0" for the ten-second auto close and "1" for a user-driven close.
        params.put("close_type", isAutoClose ? "0" : "1");

        GameReportHelper.reportSingle(context,"00276|068", params, false);
    }
}
