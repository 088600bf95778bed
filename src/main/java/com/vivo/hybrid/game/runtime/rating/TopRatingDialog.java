/*
 * Full-width dialog pinned to the top of the screen, with down and up buttons whose click
 * listeners and dismiss listener the caller supplies before showing it. A single Runnable posted
 * on the root view drives auto-dismiss: dismissDelay schedules it, cancelAutoDismiss removes it,
 * and when it runs it notifies onDismissDelay and then closes the dialog. startRateAnim shows the
 * chosen icon and tip, slides the rating row up 36dp over 300 ms, then reveals the bottom view and
 * schedules a 2000 ms dismiss. Every show, dismiss and schedule path first checks that the owning
 * activity is not finishing or destroyed.
 */
package com.vivo.hybrid.game.runtime.rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;

public class TopRatingDialog extends AbstractGameCommonDialog {
    private static final String TAG = "TopRatingDialog";

    private static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";

    /**
     * Delay before closing after the rating animation ends.
     */
    public static final long DISMISS_DELAY_RATING = 2000;

    /**
     * Delay the presenter schedules right after showing, when the user has not rated.
     */
    public static final long DISMISS_DELAY_NO_RATING = 5000;

    private View mRatingSpan;
    private View.OnClickListener mOnDownListener;
    private View.OnClickListener mOnUpListener;
    private View mUpIcon;
    private View mUpTip;
    private View mDownIcon;
    private View mDownTip;
    private View mBottomView;
    /**
     * Receives both back presses and timer expiries, despite the field's name.
     */
    protected OnDialogListener mOnBackPressedListener;

    /**
     * Notifies the listener before dismissing, so the listener runs while the dialog is still
     * showing. The same instance is used for posting and for removeCallbacks, which is why it is a
     * field.
     */
    private Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            if (mOnBackPressedListener != null) {
                mOnBackPressedListener.onDismissDelay();
            }
            dismissDlg();
        }
    };

    public TopRatingDialog(Activity activity, String orientation) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameTopDialogAlphaStyle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a match-parent layout once the base onCreate has run.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void setWindow() {
        // Touches outside do not close the dialog, so only the buttons, back press and timer end
        // it.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // In this method the attributes' WRAP_CONTENT height replaces the MATCH_PARENT height
            // set by setLayout just above.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 重力为上中
            params.gravity = Gravity.TOP | Gravity.CENTER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 onward the window may extend into the display cutout on short edges,
                // so it can reach the very top.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(params);
            window.setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_top_rating_dialog, null);
    }

    @Override
    public void show() {
        // Skips showing when the activity is finishing or destroyed, because a dialog window needs
        // a live activity.
        if (isDestroyed()) {
            return;
        }
        super.show();
        // Hides the system bars only after super.show(), once the window is attached.
        hideSystemUI(getWindow());
    }

    @Override
    protected void initView() {

        // Listener fields are copied onto the buttons here, so setting them later has no effect on
        // the buttons.
        mRatingSpan = mView.findViewById(R.id.rl_top_rating_span);

        ImageView downBt = mView.findViewById(R.id.iv_top_rating_down);
        ImageView upBt = mView.findViewById(R.id.iv_top_rating_up);
        mUpIcon = mView.findViewById(R.id.iv_top_rating_up_icon);
        mUpTip = mView.findViewById(R.id.tv_top_rating_up_tip);
        mDownIcon = mView.findViewById(R.id.iv_top_rating_down_icon);
        mDownTip = mView.findViewById(R.id.tv_top_rating_down_tip);

        mBottomView = mView.findViewById(R.id.iv_top_bottom);

        TextView tvTopRatingTip = mView.findViewById(R.id.tv_top_rating_tip);
        tvTopRatingTip.setText(R.string.how_about_this_game);

        ((TextView) mDownTip).setText(R.string.receiving_feedback);

        downBt.setOnClickListener(mOnDownListener);
        upBt.setOnClickListener(mOnUpListener);

        PressEffectUtils.setPressEffect(downBt, 2);
        PressEffectUtils.setPressEffect(upBt, 2);
    }

    public void dismissDlg() {
        if (isDestroyed()) {
            return;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public void setOnDownListener(View.OnClickListener onDownListener) {
        mOnDownListener = onDownListener;
    }

    public void setOnUpListener(View.OnClickListener onUpListener) {
        mOnUpListener = onUpListener;
    }

    public void setOnBackPressedListener(OnDialogListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }

    /**
     * Cancels the pending timer first, so the 5-second dismiss cannot close the dialog
     * mid-animation. It then shows only the chosen side's icon and tip.
     */
    public void startRateAnim(boolean isUp) {
        cancelAutoDismiss();
        if (!isUp) {
            mUpIcon.setVisibility(View.GONE);
            mUpTip.setVisibility(View.GONE);
            mDownIcon.setVisibility(View.VISIBLE);
            mDownTip.setVisibility(View.VISIBLE);
        } else {
            mUpIcon.setVisibility(View.VISIBLE);
            mUpTip.setVisibility(View.VISIBLE);
            mDownIcon.setVisibility(View.GONE);
            mDownTip.setVisibility(View.GONE);
        }

        float startYOffset = 0;
        // The end offset is 36dp converted to pixels and negated, so the row moves up from its
        // resting position.
        float endYOffset = startYOffset - DisplayUtil.dp2px(getContext(), 36.0F);

        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mRatingSpan, "translationY", startYOffset, endYOffset);
        translateAnim.setDuration(300);

        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the activity has gone by the time the animation ends, no views change and no
                // dismiss is scheduled.
                if (isDestroyed()) {
                    return;
                }
                mRatingSpan.setVisibility(View.GONE);
                mBottomView.setVisibility(View.VISIBLE);
                // The 2000 ms task then calls onDismissDelay, where the presenter returns early
                // because hasRating is set, and closes the dialog.
                dismissDelay(DISMISS_DELAY_RATING);
            }
        });
        translateAnim.start();
    }

    /**
     * removeCallbacks drops every pending post of this task and does nothing if none is pending.
     */
    public void cancelAutoDismiss() {
        mView.removeCallbacks(mAutoDismissTask);
    }

    /**
     * Cancels the timer before notifying, so the listener cannot get both onBackPressed and
     * onDismissDelay for one dialog. It closes through dismissDlg rather than super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        cancelAutoDismiss();
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressed();
        }
        dismissDlg();
    }

    /**
     * Does nothing when the activity is gone or the view has not been inflated. Each call posts
     * another copy of the task, and cancelAutoDismiss removes all of them.
     */
    public void dismissDelay(long ms) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (mView != null) {
            mView.postDelayed(mAutoDismissTask, ms);
        }
    }

    private boolean isDestroyed() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    public interface OnDialogListener {

        void onBackPressed();

        void onDismissDelay();
    }

}
