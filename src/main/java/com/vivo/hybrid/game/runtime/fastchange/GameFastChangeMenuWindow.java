/*
 * Shows two small overlay windows pinned to the left and right screen edges through WindowManager,
 * and runs a one-time guidance sequence for them. Repeated calls reuse the same views: an attached
 * view is only made visible again, and hideMenu hides the views without removing them. A counter
 * stored in MMKV under "RandomPlayAnimCount" picks the guidance. At 0 a full-screen tips view is
 * queued into the activity through TaskQueue, and both side views ignore touch until it fades out.
 * At 1 or 2 both sides play their guide animation after ten seconds, and from 3 on nothing is
 * played.
 */
package com.vivo.hybrid.game.runtime.fastchange;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 快应用悬浮菜单描述：
 * 1、窗口左右侧，分为两个小窗口[GameSlideViewLayout]
 * 2、[GameTipsViewLayout]，全屏提示信息
 */

public class GameFastChangeMenuWindow {
    private Context mContext;
    private WindowManager mWindowManager;
    private GameSlideViewLayout mLeftView;
    private GameSlideViewLayout mRightView;
    private LeftParams mLeftParams;
    private RightParams mRightParams;
    private boolean isRortrait;
    private String mCurrentName;
    private IGameSlideViewListener mSlideViewListener;
    private Handler mHandler;
    private MMKV mmkv;
    private GameTipsViewLayout mTipsView;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the window must be built on
     * a thread that has one, normally the main thread.
     */
    public GameFastChangeMenuWindow(Context context, String currentName, boolean rotatePortrait, IGameSlideViewListener iGameSlideViewListener) {
        mContext = context;
        isRortrait = rotatePortrait;
        mCurrentName = currentName;
        mLeftParams = new LeftParams(isRortrait);
        mRightParams = new RightParams(isRortrait);
        mSlideViewListener = iGameSlideViewListener;
        mmkv = MMKVUtils.getDefaultMMKV();
        mHandler = new Handler();
    }

    /**
     * A view with no parent has not been added to the WindowManager yet, so it is added with fresh
     * params and this call's alpha. Otherwise it is only made visible, because adding an attached
     * view a second time would throw. handleAnim runs on every call, so each show re-reads the
     * stored counter.
     */
    public void showMenu(float alpha, boolean isManual, Activity activity, View statusBar) {
        if (isStopHandler(activity)) {
            return;
        }
        if (mWindowManager == null)
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mLeftView == null)
            mLeftView = new GameSlideViewLayout(mContext, true, statusBar, mSlideViewListener);
        if (mLeftView.getParent() == null) {
            WindowManager.LayoutParams layoutParams = getSlideLayoutParams(alpha, true);
            mWindowManager.addView(mLeftView, layoutParams);
        } else
            mLeftView.setVisibility(View.VISIBLE);
        if (mRightView == null)
            mRightView = new GameSlideViewLayout(mContext, false, statusBar, mSlideViewListener);
        if (mRightView.getParent() == null) {
            WindowManager.LayoutParams layoutParams = getSlideLayoutParams(alpha, false);
            mWindowManager.addView(mRightView, layoutParams);
        } else
            mRightView.setVisibility(View.VISIBLE);
        handleAnim(isManual, activity);
    }

    /**
     * A null activity counts as still running, so callers that pass none are never stopped here.
     */
    private boolean isStopHandler(Activity activity) {
        return activity != null && activity.isFinishing();
    }

    private void handleAnim(boolean isManual, Activity activity) {

        // The counter is read once. Both callbacks below store this snapshot plus one rather than
        // re-reading it, so 0 becomes 1 and 1 becomes 2.
        int playAnimCount = mmkv.decodeInt("RandomPlayAnimCount", 0);
        // The tips branch needs a non-null activity, because the tips view is attached to that
        // activity's content view.
        if (playAnimCount == 0 && !isManual && activity != null) {
            // The tips view is built now but attached only when TaskQueue runs the task. The
            // listener callbacks may fire later, so each one checks the activity again before
            // animating a side view.
            mTipsView = new GameTipsViewLayout(mContext, isRortrait, new GameTipsViewLayout.ITipsViewClickListener() {
                @Override
                public void startLeftAnim() {
                    if (isStopHandler(activity)) {
                        return;
                    }
                    mLeftView.startGuideAnim();
                    Map<String, String> params = new HashMap<>();
                    params.put("package", mCurrentName);
                    GameReportHelper.reportSingle(mContext, "00197|068", params, false);
                }

                @Override
                public void startRightAnim() {
                    if (isStopHandler(activity)) {
                        return;
                    }
                    mRightView.startGuideAnim();
                }

                @Override
                public void finishAnima() {
                    // The fade-out comes before complete so the queue slot is freed only after the
                    // tips start leaving. The key must match the one passed to enqueue, or later
                    // queued tasks would wait.
                    hideStrongAnim();
                    TaskQueue.getInstance().complete("GameFastTipsView");
                    Map<String, String> params = new HashMap<>();
                    params.put("package", mCurrentName);
                    GameReportHelper.reportSingle(mContext, "00198|068", params, false);
                }
            });
            // The runnable runs when TaskQueue dispatches it, possibly after the activity has
            // finished or been destroyed, which is checked first.
            TaskQueue.getInstance().enqueue("GameFastTipsView", 1, true, new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // mTipsView can already be null here if hideStrongAnim finished its fade
                    // before the queued task ran, and then nothing is attached or counted.
                    if (mTipsView != null) {
                        mTipsView.setBackgroundColor(activity.getResources().getColor(R.color.fastgame_tips_bg));
                        activity.addContentView(mTipsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        mTipsView.bringToFront();
                        // Both side views are non-null here because showMenu creates them before
                        // calling handleAnim. Touch stays off until hideStrongAnim turns it back
                        // on.
                        mLeftView.setTouchEnable(false);
                        mRightView.setTouchEnable(false);
                        // The counter advances only once the tips are actually attached. A
                        // finished activity leaves it at 0, so the tips are tried again on a later
                        // automatic show.
                        int newCount = playAnimCount + 1;
                        mmkv.encode("RandomPlayAnimCount", newCount);
                    }
                }

            });
        } else if (!isManual && (playAnimCount == 1 || playAnimCount == 2)) {
            // The delayed guide runs for stored counts 1 and 2. For example, count 1 runs and
            // stores 2, the next show runs and stores 3, and after that neither branch matches.
            // hideMenu cancels a pending run, and then the count is not advanced.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isStopHandler(activity)) {
                        return;
                    }
                    if (mLeftView != null && mRightView != null) {
                        mLeftView.startGuideAnim();
                        mRightView.startGuideAnim();
                    }
                    int newCount = playAnimCount + 1;
                    mmkv.encode("RandomPlayAnimCount", newCount);
                }
            }, 10000L);
        }
    }

    /**
     * The views are only set to GONE and stay attached to the window manager, which is why
     * showMenu can re-show them with setVisibility.
     */
    public void hideMenu() {
        if (mWindowManager != null) {
            if (mLeftView != null) {
                mLeftView.setVisibility(View.GONE);
            }
            if (mRightView != null) {
                mRightView.setVisibility(View.GONE);
            }
            // Clearing every callback drops a pending ten-second guide, so a hide within that
            // delay means the guide never plays.
            mHandler.removeCallbacksAndMessages(null);
        }
        // The tips fade runs even when no window manager was ever obtained, because the tips live
        // in the activity and not in the overlay windows.
        hideStrongAnim();
    }

    /**
     * The tips fade out over 300 ms. fillAfter keeps the view transparent until the end callback
     * detaches it and clears the field. isTipsShow stays true during the fade, because the field
     * is still set and the view is still VISIBLE.
     */
    public void hideStrongAnim() {
        if (mTipsView != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTipsView.setVisibility(View.GONE);
                    ViewParent parent = mTipsView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(mTipsView);
                    }
                    mTipsView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mTipsView.startAnimation(animation);
            //恢复touch事件
            if (mLeftView != null) {
                // Touch is restored at the start of the fade, not at its end, so the side views
                // respond while the tips are still fading.
                mLeftView.setTouchEnable(true);
            }
            if (mRightView != null) {
                mRightView.setTouchEnable(true);
            }
        }
    }

    /**
     * Type, flags and y come from mLeftParams for both sides. Those three values are set only in
     * CommonParams, so they match on both sides. Only gravity, x, size and window animation are
     * chosen per side.
     */
    private WindowManager.LayoutParams getSlideLayoutParams(float alpha, boolean isLeft) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = mLeftParams.type;
        params.gravity = isLeft ? mLeftParams.gravity : mRightParams.gravity;
        params.flags = mLeftParams.flags;
        params.x = isLeft ? mLeftParams.x : mRightParams.x;
        params.y = mLeftParams.y;
        params.alpha = alpha;
        params.format = PixelFormat.RGBA_8888;
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES exists only from API 28. It lets the edge
        // windows extend into a cutout on the short edges instead of being pushed aside.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.width = isLeft ? mLeftParams.width : mRightParams.width;
        params.height = isLeft ? mLeftParams.height : mRightParams.height;
        params.windowAnimations = isLeft ? mLeftParams.windowAnimations : mRightParams.windowAnimations;
        return params;
    }

    public boolean isTipsShow() {
        return mTipsView != null && mTipsView.getVisibility() == View.VISIBLE;
    }

    /**
     * START gravity with x of 0 pins this window against the leading edge, and its window
     * animation style is separate from the right side's.
     */
    private class LeftParams extends CommonParams {

        public LeftParams(boolean isRortrait) {
            super(isRortrait);
            gravity = Gravity.TOP | Gravity.START;
            windowAnimations = R.style.GameFastChangeLeftTheme;
        }


    }

    private class RightParams extends CommonParams {


        public RightParams(boolean isRortrait) {
            super(isRortrait);
            gravity = Gravity.TOP | Gravity.END;
            windowAnimations = R.style.GameFastChangeRightTheme;
        }
    }

    /**
     * Field initializers run when each params object is built, so the size and the screen height
     * used for y are fixed when the menu window is constructed. Later rotations do not change
     * them.
     */
    private class CommonParams {
        protected int gravity = Gravity.TOP;//对齐方式
        /**
         * Each side window is 55 dp wide and 62 dp tall, converted to pixels with the application
         * context.
         */
        protected int width = DisplayUtil.dp2px(RuntimeApplicationDelegate.getInstance().getContext(), 55.0f);
        protected int height = DisplayUtil.dp2px(RuntimeApplicationDelegate.getInstance().getContext(), 62.0f);
        protected int x = 0;
        /**
         * With TOP gravity, y is measured from the top of the screen: half the screen height plus
         * 20 dp. For example, with a 2400 px screen and a density of 3, y is 1200 + 60 = 1260 px.
         */
        protected int y = DisplayUtil.getScreenHeight(RuntimeApplicationDelegate.getInstance().getContext()) / 2 + DisplayUtil.dp2px(RuntimeApplicationDelegate.getInstance().getContext(), 20.0f);
        /**
         * TYPE_APPLICATION_OVERLAY needs API 26 and the overlay-window permission for addView to
         * succeed.
         */
        protected int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        protected int windowAnimations = 0;
        /**
         * Not being focusable keeps key input with the game window. Not being touch modal passes
         * touches outside the small window through to the windows behind it.
         */
        protected int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//窗口外的事件交给后面的窗口
        protected boolean isRortrait;

        public CommonParams(boolean isRortrait) {
            this.isRortrait = isRortrait;
        }
    }
}
