/*
 * Animates a window position (windowX, windowY) after release, one axis at a time, and publishes
 * each rounded position through notifyUpdateListeners with scene 1. startFling runs one
 * SpringAnimator per axis, with friction derived from the window size. When a fling crosses an
 * edge, its update handler cancels that fling, raises the other axis's friction and hands the axis
 * to a SpringScroller that springs it back inside the edge. startRollback uses plain
 * ValueAnimators instead. Each finishing path calls endAnimation(false) only when isIdle reports
 * all six animators stopped and animating is set.
 */
package com.vivo.springkit.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.vivo.springkit.animation.listener.EndListener;
import com.vivo.springkit.animation.listener.UpdateListener;
import com.vivo.springkit.dynamics.SpringAnimator;
import com.vivo.springkit.dynamics.StopListener;
import com.vivo.springkit.physics.SpringSolver;
import com.vivo.springkit.scroller.AnimationCurve;
import com.vivo.springkit.scroller.SpringScroller;
import com.vivo.springkit.util.LogUtil2;

public class WaterSlideAnimHelper extends WaterSlideAnimBase {
    /**
     * Base friction for the fling animators. It is computed by calculateFriction in initAnimation
     * and floored at 0.1 when that result is zero or less.
     */
    private float friction;
    /**
     * Multiplier on friction for the axis still flinging once the other axis has hit an edge;
     * floored at 0.1 like friction.
     */
    private float frictionFactor;

    @Override
    public WaterSlideAnimBase addEndListener(EndListener endListener) {
        return super.addEndListener(endListener);
    }

    @Override
    public WaterSlideAnimBase addUpdateListener(UpdateListener updateListener) {
        return super.addUpdateListener(updateListener);
    }

    /**
     * Notifying edge listeners first stops every running animation; checkEdgeOverScroll then calls
     * the base notifier.
     */
    @Override
    public WaterSlideAnimBase notifyEdgeListeners() {
        return checkEdgeOverScroll();
    }

    @Override
    public WaterSlideAnimBase removeSettingsObserver() {
        return super.removeSettingsObserver();
    }

    @Override
    @Deprecated
    public WaterSlideAnimBase setAutoHide() {
        return super.setAutoHide();
    }

    @Override
    public WaterSlideAnimBase setEdgeThreshold(int threshold) {
        return super.setEdgeThreshold(threshold);
    }

    @Override
    public WaterSlideAnimBase setSize(int width, int height) {
        return super.setSize(width, height);
    }

    @Override
    public WaterSlideAnimBase setSlidingRange(float minX, float minY, float maxX, float maxY) {
        return super.setSlidingRange(minX, minY, maxX, maxY);
    }

    @Override
    public void onTouchDown(float x, float y) {
        super.onTouchDown(x, y);
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
    }

    @Override
    public void onTouchMove() {
        super.onTouchMove();
    }

    @Override
    public void onTouchUp() {
        super.onTouchUp();
    }

    @Deprecated
    public WaterSlideAnimHelper(Context context, int initialX, int initialY) {
        this(context, null, initialX, initialY);
    }

    @Deprecated
    public WaterSlideAnimHelper(Context context, WindowManager windowManager, int initialX, int initialY) {
        super(context, windowManager, initialX, initialY);
        // Solvers, scrollers and value animators are built once here, so later calls find them
        // non-null. The two SpringAnimators are created only by startFling, which is why every use
        // of them null-checks.
        initSpringAnimators();
    }

    /**
     * Cancels both spring flings, aborts both scrollers, cancels both ValueAnimators and the base
     * animator, drops the velocity tracker and clears over-scroll state, then notifies edge
     * listeners. animating stays false while cancelling, so end callbacks fired during these
     * cancels (ValueAnimator.cancel calls onAnimationEnd) fail their animating check and do not
     * call endAnimation. It is set back to true before returning.
     */
    public WaterSlideAnimHelper checkEdgeOverScroll() {
        this.animating = false;
        if (this.mXVelocityUtil != null && this.mXVelocityUtil.isRunning()) {
            this.mXVelocityUtil.cancel();
        }
        if (this.mYVelocityUtil != null && this.mYVelocityUtil.isRunning()) {
            this.mYVelocityUtil.cancel();
        }
        if (this.mXConfig != null && !this.mXConfig.isFinished()) {
            this.mXConfig.abortAnimation();
        }
        if (this.mYConfig != null && !this.mYConfig.isFinished()) {
            this.mYConfig.abortAnimation();
        }
        if (this.mXAnimator != null && this.mXAnimator.isRunning()) {
            this.mXAnimator.cancel();
        }
        if (this.mYAnimator != null && this.mYAnimator.isRunning()) {
            this.mYAnimator.cancel();
        }
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker.clear();
            this.velocityTracker = null;
        }
        this.overScrollX = false;
        this.overScrollY = false;
        // Suction state is reset only when edgeSuction is on; otherwise it is left untouched.
        if (this.edgeSuction) {
            this.edgeSuctionActive = false;
            this.edgeSuctionDirection = -1;
        }
        this.animating = true;
        LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "anim cancel!");
        // The cast holds only if the base method returns this same object.
        return (WaterSlideAnimHelper) super.notifyEdgeListeners();
    }

    /**
     * Seeds each axis's SpringSolver with the current window coordinate and wraps it in a new
     * SpringAnimator. Friction is friction times the axis factor, and start velocity is xVelocity
     * or yVelocity. Both axes start together and report through their own update and end handlers
     * below, which may cancel them early at an edge.
     */
    @Override
    void startFling() {
        this.mXSpring.setValue(this.windowX);
        this.mXVelocityUtil = new SpringAnimator(this.mXSpring);
        ((SpringAnimator) this.mXVelocityUtil.setFriction(this.friction * WaterSlideUtils.xFactor).setStartVelocity(this.xVelocity)
                .addUpdateListener((stopListener, value, velocity) -> onXFlingUpdate(stopListener, value, velocity)))
                .addEndListener((stopListener, withinBounds, value, velocity) -> onXFlingEnd(stopListener, withinBounds, value, velocity));
        this.mYSpring.setValue(this.windowY);
        this.mYVelocityUtil = new SpringAnimator(this.mYSpring);
        LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "test_calculate_Y_factor=" + WaterSlideUtils.yFactor);
        ((SpringAnimator) this.mYVelocityUtil.setFriction(this.friction * WaterSlideUtils.yFactor).setStartVelocity(this.yVelocity)
                .addUpdateListener((stopListener, value, velocity) -> onYFlingUpdate(stopListener, value, velocity)))
                .addEndListener((stopListener, withinBounds, value, velocity) -> onYFlingEnd(stopListener, withinBounds, value, velocity));
        this.mXVelocityUtil.start();
        this.mYVelocityUtil.start();
    }

    /**
     * Rounds the spring value to a pixel, publishes it, then checks the limits. The right limit is
     * maxX - width; e.g. maxX 1080 and width 200 give 880, so windowX 881 stops the fling and
     * springs from 881 to 880 - edgeThreshold, keeping the fling's current velocity. Past the left
     * limit it springs to minX + edgeThreshold. Either way a still-running Y fling gets friction *
     * frictionFactor, and mXConfig gets xCurve so its progress updates windowX.
     */
    private void onXFlingUpdate(StopListener stopListener, float value, float velocity) {
        this.windowX = (int) (value + 0.5f);
        notifyUpdateListeners(this.windowX, this.windowY, 1);
        int i = this.windowX;
        if (i > ((int) ((this.maxX - this.width) + 0.5f))) {
            stopListener.cancel();
            if (this.mYVelocityUtil != null && this.mYVelocityUtil.isRunning()) {
                this.mYVelocityUtil.setFriction(this.friction * this.frictionFactor);
            }
            this.mXConfig.springToX(this.windowX, (int) (((this.maxX - this.width) - this.edgeThreshold) + 0.5f), (int) velocity);
            this.mXConfig.setAnimationCurve(this.xCurve);
        } else if (value < ((float) ((int) (this.minX + 0.5f)))) {
            stopListener.cancel();
            if (this.mYVelocityUtil != null && this.mYVelocityUtil.isRunning()) {
                this.mYVelocityUtil.setFriction(this.friction * this.frictionFactor);
            }
            this.mXConfig.springToX(this.windowX, (int) (this.minX + this.edgeThreshold + 0.5f), (int) velocity);
            this.mXConfig.setAnimationCurve(this.xCurve);
        }
    }

    /**
     * Ends the animation when withinBounds is false, isIdle holds and animating is set. While an
     * edge spring-back scroller is still running isIdle is false, so xCurve's onFinish ends the
     * animation later instead.
     */
    private void onXFlingEnd(StopListener stopListener, boolean withinBounds, float value, float velocity) {
        if (!withinBounds && isIdle() && this.animating) {
            endAnimation(false);
        }
    }

    /**
     * Same as the X handler, with maxY - height as the bottom limit and minY as the top. Hitting
     * either limit raises a running X fling's friction and hands Y to mYConfig with yCurve.
     */
    private void onYFlingUpdate(StopListener stopListener, float value, float velocity) {
        this.windowY = (int) (value + 0.5f);
        notifyUpdateListeners(this.windowX, this.windowY, 1);
        int i = this.windowY;
        if (i > ((int) ((this.maxY - this.height) + 0.5f))) {
            stopListener.cancel();
            if (this.mXVelocityUtil != null && this.mXVelocityUtil.isRunning()) {
                this.mXVelocityUtil.setFriction(this.friction * this.frictionFactor);
            }
            this.mYConfig.springToY(this.windowY, (int) (((this.maxY - this.height) - this.edgeThreshold) + 0.5f), (int) velocity);
            this.mYConfig.setAnimationCurve(this.yCurve);
        } else if (this.windowY < ((int) (this.minY + 0.5f))) {
            stopListener.cancel();
            if (this.mXVelocityUtil != null && this.mXVelocityUtil.isRunning()) {
                this.mXVelocityUtil.setFriction(this.friction * this.frictionFactor);
            }
            this.mYConfig.springToY(this.windowY, (int) (this.minY + this.edgeThreshold + 0.5f), (int) velocity);
            this.mYConfig.setAnimationCurve(this.yCurve);
        }
    }

    /**
     * Same end rule as onXFlingEnd, for the Y fling.
     */
    private void onYFlingEnd(StopListener stopListener, boolean withinBounds, float value, float velocity) {
        if (!withinBounds && isIdle() && this.animating) {
            endAnimation(false);
        }
    }

    /**
     * For each axis outside its limits, a ValueAnimator moves the coordinate back to edgeThreshold
     * inside that edge. E.g. windowY 1900 with maxY 2000 and height 200 (limit 1800) animates from
     * 1900 to 1800 - edgeThreshold + 0.5. An axis already inside is marked done. When both are
     * done, no animator starts to fire onAnimationEnd, so endAnimation(false) runs here directly.
     */
    @Override
    void startRollback() {
        boolean xEnd = false;
        boolean yEnd = false;
        if (this.windowX > ((int) ((this.maxX - this.width) + 0.5f))) {
            LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "rollBackInScreen: RIGHT");
            this.mXAnimator.setFloatValues(this.windowX, (this.maxX - this.width) - this.edgeThreshold + 0.5f);
            this.mXAnimator.start();
        } else if (this.windowX < ((int) (this.minX + 0.5f))) {
            LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "rollBackInScreen: LEFT");
            this.mXAnimator.setFloatValues(this.windowX, this.minX + this.edgeThreshold + 0.5f);
            this.mXAnimator.start();
        } else {
            xEnd = true;
        }
        if (this.windowY > ((int) ((this.maxY - this.height) + 0.5f))) {
            LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "rollBackInScreen: BOTTOM");
            this.mYAnimator.setFloatValues(this.windowY, (this.maxY - this.height) - this.edgeThreshold + 0.5f);
            this.mYAnimator.start();
        } else if (this.windowY < ((int) (this.minY + 0.5f))) {
            LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "rollBackInScreen: TOP");
            this.mYAnimator.setFloatValues(this.windowY, this.minY + this.edgeThreshold + 0.5f);
            this.mYAnimator.start();
        } else {
            yEnd = true;
        }
        if (xEnd && yEnd) {
            LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "end, without rollback anim");
            endAnimation(false);
        }
    }

    @Override
    void initAnimation() {
        // All physics parameters come from the current width and height through WaterSlideUtils.
        // The 0.1 floors keep friction and its factor positive when a large area drives the linear
        // formulas to zero or below.
        this.friction = WaterSlideUtils.calculateFriction(this.width, this.height);
        if (this.friction <= 0.0f) {
            this.friction = 0.1f;
        }
        this.frictionFactor = WaterSlideUtils.calculateFrictionFactor(this.width, this.height);
        if (this.frictionFactor <= 0.0f) {
            this.frictionFactor = 0.1f;
        }
        this.flingThreshold = WaterSlideUtils.calculateMinEscapeVelocity(this.width, this.height);
        this.maxVelocity = WaterSlideUtils.calculateMaxVelocity(this.width, this.height);
        this.minVelocity = WaterSlideUtils.calculateMinVelocity(this.width, this.height);
        LogUtil2.logVerbose("WaterSlideAnimCallbackHelper", "params >>> mFriction: " + this.friction + ", mFrictionFactor: " + this.frictionFactor + ", mMinEscapeVelocity: " + this.flingThreshold + ", mMaxVelocity: " + this.maxVelocity + ", mMinVelocity: " + this.minVelocity);
    }

    /**
     * Builds the per-axis solvers, the spring-back scrollers with their AnimationCurve callbacks,
     * and the rollback ValueAnimators with update and end listeners. The scrollers' friction is
     * set once here from the current friction value.
     */
    private void initSpringAnimators() {
        this.mXSpring = new SpringSolver();
        this.mYSpring = new SpringSolver();
        this.mXConfig = new SpringScroller(this.context);
        this.mXConfig.setFriction(this.friction * WaterSlideUtils.xFactor);
        // Follows the X spring-back scroller: each update copies getCurrX into windowX and
        // republishes. On finish it cancels any Y fling still running, so isIdle can become true,
        // then ends the animation if nothing else runs.
        this.xCurve = new AnimationCurve() {
            @Override
            public void onUpdate() {
                WaterSlideAnimHelper waterSlideAnimHelper = WaterSlideAnimHelper.this;
                waterSlideAnimHelper.windowX = waterSlideAnimHelper.mXConfig.getCurrX();
                WaterSlideAnimHelper waterSlideAnimHelper2 = WaterSlideAnimHelper.this;
                waterSlideAnimHelper2.notifyUpdateListeners(waterSlideAnimHelper2.windowX, WaterSlideAnimHelper.this.windowY, 1);
            }

            @Override
            public void onFinish() {
                if (WaterSlideAnimHelper.this.mYVelocityUtil != null && WaterSlideAnimHelper.this.mYVelocityUtil.isRunning()) {
                    WaterSlideAnimHelper.this.mYVelocityUtil.cancel();
                }
                if (WaterSlideAnimHelper.this.isIdle() && WaterSlideAnimHelper.this.animating) {
                    WaterSlideAnimHelper.this.endAnimation(false);
                }
            }
        };
        this.mYConfig = new SpringScroller(this.context);
        this.mYConfig.setFriction(this.friction * WaterSlideUtils.yFactor);
        // Same as xCurve for Y; its onFinish cancels a running X fling.
        this.yCurve = new AnimationCurve() {
            @Override
            public void onUpdate() {
                WaterSlideAnimHelper waterSlideAnimHelper = WaterSlideAnimHelper.this;
                waterSlideAnimHelper.windowY = waterSlideAnimHelper.mYConfig.getCurrY();
                WaterSlideAnimHelper waterSlideAnimHelper2 = WaterSlideAnimHelper.this;
                waterSlideAnimHelper2.notifyUpdateListeners(waterSlideAnimHelper2.windowX, WaterSlideAnimHelper.this.windowY, 1);
            }

            @Override
            public void onFinish() {
                if (WaterSlideAnimHelper.this.mXVelocityUtil != null && WaterSlideAnimHelper.this.mXVelocityUtil.isRunning()) {
                    WaterSlideAnimHelper.this.mXVelocityUtil.cancel();
                }
                if (WaterSlideAnimHelper.this.isIdle() && WaterSlideAnimHelper.this.animating) {
                    WaterSlideAnimHelper.this.endAnimation(false);
                }
            }
        };
        this.mXAnimator = new ValueAnimator();
        this.mXAnimator.addUpdateListener(animation -> onXAnimatorUpdate(animation));
        // Only onAnimationEnd acts. It also fires after cancel, where the cleared animating flag
        // from checkEdgeOverScroll stops it from ending the animation.
        this.mXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (WaterSlideAnimHelper.this.isIdle() && WaterSlideAnimHelper.this.animating) {
                    WaterSlideAnimHelper.this.endAnimation(false);
                }
            }
        });
        this.mYAnimator = new ValueAnimator();
        this.mYAnimator.addUpdateListener(animation -> onYAnimatorUpdate(animation));
        this.mYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (WaterSlideAnimHelper.this.isIdle() && WaterSlideAnimHelper.this.animating) {
                    WaterSlideAnimHelper.this.endAnimation(false);
                }
            }
        });
    }

    private void onXAnimatorUpdate(ValueAnimator animation) {
        // Adding 0.5 before truncating rounds half up for non-negative values: 12.5 becomes 13 and
        // 12.4 becomes 12.
        this.windowX = (int) (((Float) animation.getAnimatedValue()).floatValue() + 0.5f);
        notifyUpdateListeners(this.windowX, this.windowY, 1);
    }

    private void onYAnimatorUpdate(ValueAnimator animation) {
        this.windowY = (int) (((Float) animation.getAnimatedValue()).floatValue() + 0.5f);
        notifyUpdateListeners(this.windowX, this.windowY, 1);
    }

    @Override
    boolean isIdle() {
        // True only when none of the six animators runs. A null one, such as a SpringAnimator
        // before the first startFling, counts as idle. Every end path checks this, so endAnimation
        // waits for the last running part.
        return (this.mXVelocityUtil == null || !this.mXVelocityUtil.isRunning()) && (this.mYVelocityUtil == null || !this.mYVelocityUtil.isRunning()) && ((this.mXConfig == null || this.mXConfig.isFinished()) && ((this.mYConfig == null || this.mYConfig.isFinished()) && ((this.mXAnimator == null || !this.mXAnimator.isRunning()) && (this.mYAnimator == null || !this.mYAnimator.isRunning()))));
    }
}
