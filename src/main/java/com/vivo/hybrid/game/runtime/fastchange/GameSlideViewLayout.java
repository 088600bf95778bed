/*
 * Edge-of-screen swipe strip that shows an arrow over a GameGoovyView and turns horizontal drags
 * into IGameSlideViewListener callbacks, while first copying every touch to another view or a
 * registered dialog. Once the first layout has run and no animation plays, DOWN records the start
 * x, MOVE shifts the arrow and its alpha with the drag, and UP reports a click, a short drag or a
 * full drag before a two-phase release animation. The isAnim flag, shared by the release animation
 * and startGuideAnim, blocks local touch handling until the second phase ends.
 */
package com.vivo.hybrid.game.runtime.fastchange;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.logging.LogUtils;

import java.util.Collections;
import java.util.List;

public class GameSlideViewLayout extends FrameLayout {

    private String TAG = "GameSlideViewLayout";

    /**
     * True for the strip that accepts rightward drags starting near its left side; false for the
     * one that accepts leftward drags.
     */
    private boolean mIsPrevious;

    private GameGoovyView mGameGoovyView;

    private ImageView mImageView;

    private IGameSlideViewListener mSlideViewListener;

    private boolean mCanTouch = true;

    /**
     * Set by the first layout; touches are ignored before it so mImageStartX and mWidth hold real
     * values.
     */
    private boolean isLayout = false;

    /**
     * One reusable rect covering the whole view, handed to the system as the gesture exclusion
     * area.
     */
    private final List<Rect> mBounds = Collections.singletonList(new Rect());

    /**
     * Receives forwarded touch copies when no dialog is registered; null turns forwarding off.
     */
    private View mView;

    public GameSlideViewLayout(Context context, boolean isPrevious, View view, IGameSlideViewListener slideViewListener) {
        super(context);
        init(context, isPrevious, view, slideViewListener);
    }

    private void init(Context context, boolean isPrevious, View view, IGameSlideViewListener slideViewListener) {
        this.mIsPrevious = isPrevious;
        this.mSlideViewListener = slideViewListener;
        this.mView = view;
        mGameGoovyView = new GameGoovyView(context, isPrevious);
        addView(mGameGoovyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView = new ImageView(context);
        mImageView.setAlpha(0.3515625f);
        mImageView.setImageDrawable(isPrevious ? context.getResources().getDrawable(R.drawable.game_fast_change_left)
                : context.getResources().getDrawable(R.drawable.game_fast_change_right));
        LayoutParams params = new LayoutParams(DisplayUtil.dp2px(context, 12.7f), DisplayUtil.dp2px(context, 18.7f));
        params.gravity = Gravity.CENTER_VERTICAL | (isPrevious ? Gravity.START : Gravity.END);
        addView(mImageView, params);
        setBackgroundColor(0);
    }

    int mWidth;

    /**
     * -1 means no valid DOWN is pending; MOVE ignores events until a DOWN sets it.
     */
    int mDownX = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarding runs before the guards below, so the target still gets this event while the
        // strip is animating or disabled.
        handleGlEvent(event);
        // Under Android touch dispatch, returning false for ACTION_DOWN means the rest of that
        // gesture is not delivered to this view.
        if (isAnim || !mCanTouch || !isLayout) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mDownX == -1) {
                    return false;
                }
                int moveX = (int) event.getX();
                int diffX = moveX - mDownX;
                // The previous strip follows only rightward drags begun within 30dp of its left
                // side; the next strip follows only leftward drags begun at least 25dp from it.
                if (mIsPrevious && (diffX <= 0 || mDownX > DisplayUtil.dp2px(getContext(), 30))) {
                    return false;
                }
                if (!mIsPrevious && (diffX >= 0 || mDownX < DisplayUtil.dp2px(getContext(), 25))) {
                    return false;
                }
                diffX = Math.abs(diffX);
                //防滑轮，数值太小不动
                if (diffX > minDistance) {
                    // With offset 0.4 and maxDistance 50dp, a 50dp drag gives 0.4 and the value
                    // reaches its cap of 1 at 125dp; at density 3 that is 150px for 0.4 and 375px
                    // for 1.
                    float persent = (diffX * offset) / maxDistance;
                    persent = persent >= 1 ? 1 : persent;
                    // Skips redundant updates while the percentage is unchanged, for example once
                    // pinned at 1.
                    if (persent != lastPercent) {
                        changeViewPosition(persent, 1);
                    }
                    lastPercent = persent;
                }
                lastMoveX = moveX;
                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                int maxUnitX = (int) Math.abs(event.getX() - mDownX);
                //尽量保证Down和Up都有效，要么都不处理
                if (mIsPrevious && mDownX > DisplayUtil.dp2px(getContext(), 30)) {
                    mDownX = -1;
                    return false;
                }
                if (!mIsPrevious && mDownX < DisplayUtil.dp2px(getContext(), 25)) {
                    mDownX = -1;
                    return false;
                }
                // Cleared before any callback so the next gesture needs a fresh DOWN.
                mDownX = -1;
                // minDistance is 0, so only a release at exactly the DOWN x counts as a click, and
                // it returns without the release animation.
                if (maxUnitX <= minDistance) {
                    mSlideViewListener.nextClickOver(mIsPrevious);
                    return false;
                }
                // Under 50dp the drag is reported as cancelled, from 50dp up as completed; both
                // then play the release animation.
                if (maxUnitX < maxDistance) {
                    mSlideViewListener.nextDragCancle(mIsPrevious);
                }
                if (maxUnitX >= maxDistance) {
                    mSlideViewListener.nextDragOver(mIsPrevious);
                }
                changeViewPosition(0, 3);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports a cancel but leaves the arrow where the drag put it.
                mSlideViewListener.nextDragCancle(mIsPrevious);
                mDownX = -1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Copies DOWN, MOVE, UP and CANCEL using raw screen coordinates to the dialog from
     * GameDialogRegisterManager if one exists, else to mView. For the dialog the copy is shifted
     * by its decor view's screen position, so a touch at raw (500, 800) over a dialog at (100,
     * 200) arrives at (400, 600). Multi-touch pointer actions don't match these values and are not
     * forwarded. Each copy is recycled after dispatch, and exceptions are logged so local handling
     * still runs.
     */
    private void handleGlEvent(MotionEvent event) {
        if (mView == null) {
            return;
        }
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                Dialog mDialog = GameDialogRegisterManager.getInstance().getDialog();
                if (mDialog != null) {
                    int[] dialogLocation = new int[2];
                    mDialog.getWindow().getDecorView().getLocationOnScreen(dialogLocation);
                    MotionEvent mEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getRawX() - dialogLocation[0], event.getRawY() - dialogLocation[1], event.getMetaState());
                    mDialog.dispatchTouchEvent(mEvent);
                    mEvent.recycle();
                } else {
                    MotionEvent mEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getRawX(), event.getRawY(), event.getMetaState());
                    mView.dispatchTouchEvent(mEvent);
                    mEvent.recycle();
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, " handleGlEvent event action = " + event.getAction() + " error ", e);
        }
    }

    /**
     * Scales drag distance before dividing by maxDistance, so a full percentage needs 2.5 times
     * maxDistance.
     */
    float offset = 0.4f;

    // mode 1: follow the drag, mode 3: play the release animation
    private void changeViewPosition(float x, int mode) {
        switch (mode) {
            case 1:
                // The arrow moves up to imageMax (6dp) inward from rest: rightward from 0 for the
                // previous strip, leftward from mImageStartX for the next.
                float translationX = imageMax * x;
                mImageView.setX(mIsPrevious ? (translationX) : (mImageStartX - translationX));
                // The GameGoovyView is updated with this percentage and mode and its return value
                // becomes the arrow alpha.
                mImageView.setAlpha(mGameGoovyView.setMovePersent(x, mode));
                break;
            case 3:
                handleViewMinOrMiddleAnima();
                break;
            default:
                break;
        }
    }

    /**
     * Field initializers run after super(context), so getContext() is already available for these
     * dp conversions.
     */
    float imageMax = DisplayUtil.dp2px(getContext(), 6f);
    float mImageStartX;

    //manager anim
    boolean isAnim = false;
    /**
     * Last applied drag percentage, compared in MOVE to skip repeats.
     */
    float lastPercent = 0;
    int lastMoveX = 0;

    /**
     * Sets isAnim before the first phase; only the second phase's end clears it, so touches stay
     * blocked across both.
     */
    private void handleViewMinOrMiddleAnima() {
        isAnim = true;
        handleViewMinAnima();
    }

    int maxDistance = DisplayUtil.dp2px(getContext(), 50);

    int minDistance = 0;

    /**
     * First release phase: over 400ms the arrow slides from its current x to fully past its edge
     * (minus its width, or beyond mWidth), then the second phase starts.
     */
    private void handleViewMinAnima() {
        startValueAnim(mImageView.getX(), mIsPrevious ? (-mImageView.getWidth()) : (mWidth + mImageView.getWidth()), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mImageView.setX((float) animation.getAnimatedValue());
                float animatedFraction = animation.getAnimatedFraction();
                mImageView.setAlpha(mGameGoovyView.setMovePersent(animatedFraction, 3));
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handleViewMiddleAnima();
            }
        });
    }

    /**
     * Second release phase: the arrow slides back to its rest x (0 or mImageStartX) and the end
     * clears isAnim so touches are accepted again.
     */
    private void handleViewMiddleAnima() {
        startValueAnim(mImageView.getX(), mIsPrevious ? 0 : mImageStartX, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mIsPrevious) {
                    mImageView.setX((float) animation.getAnimatedValue() - DisplayUtil.dp2px(getContext(), 0));
                } else {
                    mImageView.setX((float) animation.getAnimatedValue() + DisplayUtil.dp2px(getContext(), 0));
                }
                float animatedFraction = animation.getAnimatedFraction();
                mImageView.setAlpha(mGameGoovyView.setMovePersent(animatedFraction, 4));
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnim = false;
            }
        });
    }

    /**
     * Starts a 400ms decelerating float animation from start to end with the given update and
     * lifecycle listeners.
     */
    private ValueAnimator startValueAnim(float start, float end, ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter listenerAdapter) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end).setDuration(400);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.addListener(listenerAdapter);
        valueAnimator.start();
        return valueAnimator;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout records the arrow's gravity-placed rest x and the width; later
        // layouts keep these values.
        if (!isLayout) {
            mImageStartX = mImageView.getX();
            mWidth = this.getWidth();
            isLayout = true;
            mBounds.get(0).set(0, 0, right - left, bottom - top);
            // On API 29 and later the whole strip is excluded from system edge gestures so swipes
            // here reach onTouchEvent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setSystemGestureExclusionRects(mBounds);
            }
        }
    }

    /**
     * Plays a demonstration: over 500ms the drag visuals run from 0 to 1 as if fully dragged, then
     * the release animation follows, with isAnim set the whole time.
     */
    public void startGuideAnim() {
        isAnim = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                changeViewPosition(value, 1);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handleViewMinOrMiddleAnima();
            }
        });
        valueAnimator.start();
    }

    /**
     * When false, onTouchEvent still forwards events but ignores them locally.
     */
    public void setTouchEnable(boolean b) {
        mCanTouch = b;
    }
}
