/*
 * Base for a draggable window that follows the finger, resists being dragged past its sliding
 * range and, on release, either flings or rolls back through subclass animations. Callers pass
 * each MotionEvent to onTouchEvent, which stores raw coordinates and velocity. onTouchDown,
 * onTouchMove and onTouchUp then turn those coordinates into windowX/windowY and report them to
 * update listeners. Optional edge suction holds the window a fixed gap from the nearer side with a
 * damped pull, then lets go through a short linear animator once the window is dragged far enough.
 * When the handler receives message 1 while the subclass is idle, endAnimation restores the window
 * layout and notifies end listeners.
 */
package com.vivo.springkit.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.vivo.springkit.animation.listener.EndListener;
import com.vivo.springkit.animation.listener.PrepareCallback;
import com.vivo.springkit.animation.listener.UpdateListener;
import com.vivo.springkit.dynamics.SpringAnimator;
import com.vivo.springkit.layout.LayoutHelper;
import com.vivo.springkit.scroller.AnimationCurve;
import com.vivo.springkit.scroller.SpringScroller;
import com.vivo.springkit.physics.SpringSolver;
import com.vivo.springkit.util.LogUtil2;

import java.util.ArrayList;

/**
 * 具备相应动效的水立方-滑动
 *
 */
@SuppressWarnings("unused")
public abstract class WaterSlideAnimBase<T extends WaterSlideAnimBase<T>> {

    private static final String TAG = "WaterSlideAnimBase";

    SpringSolver mXSpring;
    SpringSolver mYSpring;
    AnimationCurve xCurve;
    AnimationCurve yCurve;
    SpringScroller mXConfig;
    SpringScroller mYConfig;
    SpringAnimator mXVelocityUtil;
    SpringAnimator mYVelocityUtil;
    ValueAnimator mXAnimator;
    ValueAnimator mYAnimator;
    boolean windowAttached = false;
    /**
     * Touch position inside the view at press time. It is subtracted from each raw touch
     * coordinate to get the window's top-left position.
     */
    float offsetX;
    float offsetY;
    VelocityTracker velocityTracker;

    final ArrayList<EndListener> endListeners = new ArrayList<>();
    final ArrayList<UpdateListener> updateListeners = new ArrayList<>();
    final ArrayList<PrepareCallback> edgeListeners = new ArrayList<>();
    final Context context;
    final float density;
    /**
     * Raw touch coordinate recorded when the window first crossed a horizontal bound. The damping
     * in applyOverScroll is measured from this point.
     */
    private float overScrollStartX;
    private float overScrollStartY;
    /**
     * maxX and maxY bound the window's far edges, so the largest top-left position is maxX - width
     * (or maxY - height).
     */
    float maxX;
    float maxY;
    float slideDistance;
    LayoutHelper layoutHelper;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Gap in pixels between a side bound and a window held by edge suction.
     */
    int edgeThreshold;
    boolean edgeSuctionActive;
    /**
     * -1 while no suction side is chosen, 0 for the left side and 1 for the right. It is set on
     * each press and reset on release.
     */
    int edgeSuctionDirection = -1;
    /**
     * True from a press that applied layoutHelper until endAnimation restores the layout. While it
     * is true, a new press keeps the first saved origin.
     */
    boolean layoutChanged;
    int width;
    int height;
    int originalX;
    int originalY;
    int screenHeight;
    /**
     * Current top-left window position reported to update listeners. It comes from the raw touch
     * minus the offset and may then be damped.
     */
    int windowX;
    int windowY;
    float navigationBarHeight;
    float minX;
    float minY;
    float touchRawX;
    float touchRawY;
    float xVelocity;
    float yVelocity;
    protected WaterSlideAnimBase<T>.AnimHandler handler = new AnimHandler();
    @Deprecated
    private ContentObserver settingsObserver;
    View targetView;
    float minVelocity;
    float maxVelocity;
    /**
     * Release speed in pixels per second above which startFling runs instead of startRollback.
     */
    float flingThreshold;
    boolean autoHide = true;
    // 记录各个轴向上拉伸状态
    boolean overScrollX = false;
    boolean overScrollY = false;
    /**
     * Starts true and is set true again on each release. endAnimation clears it, and the handler
     * ends an animation only while it is set.
     */
    volatile boolean animating = true;

    /**
     * -1 until the first press on an attached window records the layout size.
     */
    int originalHeight = -1;
    int originalWidth = -1;

    boolean edgeSuction = false;

    ValueAnimator animator;

    WaterSlideAnimBase(Context context, WindowManager windowManager, int width, int height) {
        LogUtil2.logVivo(TAG, "VERSION: _v2.1.1.28_");
        this.context = context;
        this.windowManager = windowManager;
        this.width = width;
        this.height = height;
        density = context.getResources().getDisplayMetrics().density;
        // 10 dp converted to pixels and rounded: at density 2.75 this is (int) 28.0 = 28.
        edgeThreshold = (int) (10 * density + 0.5f);
        LogUtil2.logVivo(TAG, "width: " + this.width + ", height: " + this.height + ", density: " + density);
        // The bar height must be known before initSlidingRange subtracts it from maxY. The bounds
        // are set before initAnimation runs.
        updateNavigationBarHeight();
        initSlidingRange();
        initAnimation();
        // At density 3 this is 99 px, the distance the damped suction position may move from the
        // snap point before suction lets go.
        slideDistance = 33f * density;
        // Used when edge suction lets go: moves windowX from the held position to the
        // finger-derived one over 220 ms and keeps windowY unchanged.
        animator = new ValueAnimator();
        animator.setDuration(220)
                .setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float)animation.getAnimatedValue();
            // Rounds to the nearest pixel for non-negative values, so 119.6 becomes 120.
            windowX = (int)(value+ .5f);
            notifyUpdateListeners(windowX, windowY, 2);
        });
    }

    public T setSize(int width, int height) {
        this.width = width;
        this.height = height;
        LogUtil2.logVivo(TAG, "width: " + this.width + ", height: " + this.height + ", density: " + density);
        // Only the subclass animations are rebuilt here. Edge and over-scroll checks read width
        // and height directly on the next touch.
        initAnimation();
        return (T) this;
    }


    public T setSlidingRange(float minX, float minY, float maxX, float maxY) {
        // Equal bounds leave no room to move and are rejected. Reversed bounds are swapped, so
        // (500, 0, 100, 800) gives minX 100 and maxX 500.
        if (minX == maxX || minY == maxY) {
            throw new IllegalArgumentException("左右边界不可相同，上下边界不可相同");
        }
        if (minX > maxX) {
            float temp = minX;
            minX = maxX;
            maxX = temp;
        }
        if (minY > maxY) {
            float temp = minY;
            minY = maxY;
            maxY = temp;
        }
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        removeSettingsObserver();
        LogUtil2.logVivo(TAG, "set sliding range:(" + this.minX + "-" + this.minY + "-" + this.maxX + "-" + this.maxY + ")");
        return (T) this;
    }

    public T setEdgeThreshold(int threshold) {
        // threshold is in dp: 12 at density 3 gives 36 pixels.
        edgeThreshold = (int) (threshold * density + 0.5f);
        return (T) this;
    }

    public T setAutoHide() {
        this.autoHide = true;
        return (T) this;
    }

    @Deprecated
    public T removeSettingsObserver() {
        if (settingsObserver != null) {
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
        return (T) this;
    }

    public T addEndListener(EndListener listener) {
        // contains compares with equals, so a listener already present is not added twice.
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return (T) this;
    }

    public T addUpdateListener(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return (T) this;
    }

    // 记录触摸位置并收集速度
    public void onTouchEvent(MotionEvent motionEvent) {
        // Must run for every event before onTouchDown, onTouchMove and onTouchUp, which read the
        // raw coordinates stored below. A press notifies edge listeners first.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            notifyEdgeListeners();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Only single-pointer events feed the tracker. Each is passed as a copy carrying raw
        // screen coordinates, so velocity is measured on screen rather than relative to the moving
        // view.
        if (motionEvent.getPointerCount() <= 1) {
            MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                    motionEvent.getEventTime(), motionEvent.getAction(),
                    motionEvent.getRawX(),
                    motionEvent.getRawY(), motionEvent.getMetaState());
            velocityTracker.addMovement(ev);
            ev.recycle();
        }
        touchRawX = motionEvent.getRawX();
        touchRawY = motionEvent.getRawY();
        LogUtil2.logVerbose(TAG, "touchListenerInitiator: " + touchRawX + ", " + touchRawY);
    }

    /**
     * 按下时记录偏移并判断吸边状态
     */
    public void onTouchDown(float x, float y) {
        LogUtil2.logVivo(TAG, ">>> ACTION_DOWN");
        LogUtil2.logVivo(TAG, "sliding range:(" + minX + "-" + minY + "-" + maxX + "-" + maxY + ")");
        // 保存窗口布局参数
        if (windowAttached) {
            // A press that arrives before endAnimation has restored the layout keeps the origin
            // saved by the earlier press.
            if (!layoutChanged) {
                originalX = layoutParams.x;
                originalY = layoutParams.y;
            }
            originalHeight = layoutParams.height;
            originalWidth = layoutParams.width;
            // Paired with layoutHelper.restore() in endAnimation, which runs only while
            // layoutChanged is set.
            layoutHelper.apply();
            layoutChanged = true;
        }
        // 获取点击位置和当前位置的距离差
        offsetX = x;
        offsetY = y;
        LogUtil2.logVerbose(TAG, "Offset: " + offsetX + ", " + offsetY);
        windowX = (int) (touchRawX - offsetX + 0.5f);
        windowY = (int) (touchRawY - offsetY + 0.5f);
        if (edgeSuction) {
            // The side is chosen by comparing the left edge with half the largest left position.
            // With maxX 1080 and width 200 that half is 880 / 2 = 440, so windowX 500 picks the
            // right side.
            if (windowX > (int) (maxX - width + 0.5f) / 2) {
                // Suction is active only if the window already sits within 1 px of its snap point.
                // With a 30 px threshold that point is (int)(1080 - 30 - 200 + 0.5) = 850.
                edgeSuctionActive = Math.abs(windowX - (int) (maxX - edgeThreshold - width + 0.5f)) <= 1;
                edgeSuctionDirection = 1;
                LogUtil2.logVerbose(TAG, "EdgeSuction -- Right");
            } else {
                edgeSuctionActive = Math.abs(windowX - (int) (minX + edgeThreshold + 0.5f)) <= 1;
                edgeSuctionDirection = 0;
                LogUtil2.logVerbose(TAG, "EdgeSuction -- Left");
            }
        }
        LogUtil2.logVivo(TAG, "window current position: (" + windowX + ", " + windowY + ")");
        LogUtil2.logVivo(TAG, ">>> ACTION_MOVE");
    }

    abstract boolean isIdle();

    /**
     * 执行跟随流程
     */
    public void onTouchMove() {
        // Recomputed from the latest raw touch on every move. checkEdgeOverScroll and
        // animateEdgeSuction may then overwrite it before it is reported.
        windowX = (int) (touchRawX - offsetX + 0.5f);
        windowY = (int) (touchRawY - offsetY + 0.5f);
        LogUtil2.logVerbose(TAG, "touchListenerActionMove: " + windowX + ", " + windowY);
        if (autoHide) {
            checkEdgeOverScroll();
        }
        if (edgeSuction) {
            if (edgeSuctionActive) {
                if (edgeSuctionDirection == 0) {
                    animateEdgeSuction(windowX, minX + edgeThreshold);
                } else if (edgeSuctionDirection == 1) {
                    animateEdgeSuction(windowX, maxX - edgeThreshold - width);
                }
            }
            // While the release animator runs, its target moves to the new finger position instead
            // of being reported directly. The window then glides toward the finger from where it
            // currently is.
            if (animator != null && animator.isRunning()) {
                animator.setFloatValues((Float)animator.getAnimatedValue(), windowX);
            } else {
                notifyUpdateListeners(windowX, windowY, 2);
            }
        } else {
            notifyUpdateListeners(windowX, windowY, 2);
        }
    }


    /**
     * 执行释放流程
     */
    public void onTouchUp() {
        LogUtil2.logVivo(TAG, ">>> ACTION_UP");
        // Without a prior onTouchEvent there is no velocity data, so neither fling nor rollback
        // starts and the drag flags are left as they are.
        if (velocityTracker == null) return;
        // 计算释放时的速度
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        xVelocity = WaterSlideUtils.clampVelocity(velocityTracker.getXVelocity(), minVelocity, maxVelocity);
        yVelocity = WaterSlideUtils.clampVelocity(velocityTracker.getYVelocity(), minVelocity, maxVelocity);
        LogUtil2.logVivo(TAG, "mXVelocity: " + xVelocity + ", mYVelocity: " + yVelocity);
        // 设置状态正在运行动画
        animating = true;
        // 判定速度是否超过阈值
        if (xVelocity * xVelocity + yVelocity * yVelocity > flingThreshold * flingThreshold) {
            LogUtil2.logVivo(TAG, "fling start!");
            startFling();
        } else {
            LogUtil2.logVivo(TAG, "rollback start!");
            startRollback();
        }
        // 析构对象
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker.clear();
            velocityTracker = null;
        }
        // Cleared so the next drag records fresh over-scroll start points.
        overScrollX = false;
        overScrollY = false;
        if (edgeSuction) {
            edgeSuctionActive = false;
            edgeSuctionDirection = -1;
        }
    }

    /**
     * 初始化抽象动画
     */
    abstract void initAnimation();

    abstract void startRollback();

    abstract void startFling();

    /**
     * 触摸时判断是否处于拉伸状态，若处于拉伸状态，进行预处理
     */
    private void checkEdgeOverScroll() {
        // Crossing happens past the left bound, or when the window's right edge passes maxX. The
        // raw touch at the first crossing becomes the damping origin and stays fixed until the
        // window returns inside.
        if (windowX < (int) (minX + 0.5f)) {
            if (!overScrollX) {
                overScrollX = true;
                overScrollStartX = touchRawX;
                LogUtil2.logVivo(TAG, "edge over scroll > LEFT");
            }
            applyOverScroll(touchRawX, overScrollStartX, 0);
        } else if (windowX > (int) (maxX - width + 0.5f)) {
            if (!overScrollX) {
                overScrollX = true;
                overScrollStartX = touchRawX;
                LogUtil2.logVivo(TAG, "edge over scroll > RIGHT");
            }
            applyOverScroll(touchRawX, overScrollStartX, 1);
        } else {
            // Back inside the range, so a later crossing records a new start.
            overScrollX = false;
        }
        // The same test runs vertically using height, with codes 2 for top and 3 for bottom.
        if (windowY < (int) (minY + 0.5f)) {
            if (!overScrollY) {
                overScrollY = true;
                overScrollStartY = touchRawY;
                LogUtil2.logVivo(TAG, "edge over scroll > TOP");
            }
            applyOverScroll(touchRawY, overScrollStartY, 2);
        } else if (windowY > (int) (maxY - height + 0.5f)) {
            if (!overScrollY) {
                overScrollY = true;
                overScrollStartY = touchRawY;
                LogUtil2.logVivo(TAG, "edge over scroll > BOTTOM");
            }
            applyOverScroll(touchRawY, overScrollStartY, 3);
        } else {
            overScrollY = false;
        }
    }

    /**
     * 拉伸状态下进行拉伸距离计算和位置重新计算
     *
     * @param pos   触摸位置，针对方向有不同的含义
     * @param start 拉伸开始位置
     */
    private void applyOverScroll(float pos, float start, int trend) {
        // No movement since the crossing, so the undamped position is kept.
        if (pos == start) return;
        float dx = pos - start;
        float range;
        if (trend == 0)
            range = Math.abs(start - minX);
        else if (trend == 1)
            range = Math.abs(start - maxX);
        else if (trend == 2)
            range = Math.abs(start - minY);
        else range = Math.abs(start - maxY);
        // A start exactly on the bound gives no range, so the undamped position is kept.
        if (range == 0) return;
        float overScrollParam = 0.0f;
        // With overScrollParam at 0 the divisor is exactly 2, so moving the finger 60 px beyond
        // the start moves the window only 30 px.
        dx /= (2 + overScrollParam * Math.pow(Math.abs(dx) / range, 2));
        // The damped touch position minus the in-view offset gives the new top-left coordinate,
        // rounded.
        if (trend == 0)
            windowX = (int) (start + dx - offsetX + 0.5f);
        else if (trend == 1)
            windowX = (int) (start + dx - offsetX + 0.5f);
        else if (trend == 2)
            windowY = (int) (start + dx - offsetY + 0.5f);
        else windowY = (int) (start + dx - offsetY + 0.5f);
        LogUtil2.logVerbose(TAG, "overScroll after: " + windowX + ", " + windowY);
    }

    /**
     * 吸边状态下按阻尼跟随，拖离超过距离后取消吸边并动画回到触摸位置
     *
     * @param pos  当前窗口位置
     * @param edge 吸边位置
     */
    void animateEdgeSuction(float pos, float edge) {
        // pos and edge are left-edge positions. Movement from the snap point toward the screen
        // edge is not damped, so windowX keeps the raw follow position.
        if (pos == edge) return;
        float dx = pos - edge;
        if (edgeSuctionDirection == 0) {
            if (dx < 0) return;
        } else if (edgeSuctionDirection == 1 && dx > 0) {
            return;
        }
        // The 0 multiplier makes the divisor 2: with the snap point at 30 and pos at 130, dx 100
        // gives suctionX 80.
        int suctionX = (int) (dx / ((float) Math.pow(Math.abs(dx) / slideDistance, 2) * 0.0f + 2.0f) + edge + 0.5f);
        windowX = suctionX;
        if (edgeSuctionDirection == 0) {
            // At density 3 suction lets go once suctionX exceeds 30 + 99 = 129, about 198 px of
            // finger travel. The animator then carries the window to the finger-derived position.
            if (suctionX > (int) (edge + slideDistance + 0.5f)) {
                edgeSuctionActive = false;
                animator.setFloatValues(suctionX, touchRawX - offsetX + 0.5f);
                animator.start();
            }
        } else if (edgeSuctionDirection == 1 && suctionX < (int) (edge - slideDistance + 0.5f)) {
            edgeSuctionActive = false;
            animator.setFloatValues(suctionX, touchRawX - offsetX + 0.5f);
            animator.start();
        }
    }

    // 动画结束操作
    void endAnimation(boolean canceled) {
        // Undoes the layout applied on press and pushes layoutParams to the window. Clearing
        // layoutChanged lets the next press save a new origin.
        if (windowAttached && layoutChanged) {
            layoutHelper.restore();
            windowManager.updateViewLayout(targetView, layoutParams);
            layoutChanged = false;
        }
        // Iterates by index and skips nulls. The list is pruned only after every listener has run.
        for (int i = 0; i < endListeners.size(); i++) {
            if (endListeners.get(i) != null) {
                endListeners.get(i).onEnd(canceled);
            }
        }
        WaterSlideUtils.removeNullElements(endListeners);
        // Cleared last, so handler messages that arrive after this do not end the animation a
        // second time.
        animating = false;
        LogUtil2.logVivo(TAG, "anim end!");
    }

    void notifyUpdateListeners(int currentX, int currentY, int scene) {
        LogUtil2.logVerbose(TAG, "animUpdateListenerInternal: " + currentX + ", " + currentY + ", " + scene);
        for (int i = 0; i < updateListeners.size(); i++) {
            if (updateListeners.get(i) != null) {
                updateListeners.get(i).onUpdate(currentX, currentY, scene);
            }
        }
        WaterSlideUtils.removeNullElements(updateListeners);
    }


    /**
     * Handles message 1 by ending the animation uncanceled, but only when the subclass reports
     * idle and an animation is still marked running.
     */
    private class AnimHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (isIdle() && animating)
                    endAnimation(false);
            }
        }
    }

    void updateNavigationBarHeight() {
        // Stays zero unless the secure setting navigation_gesture_on is 0 or unset and the
        // platform dimen navigation_bar_height exists (resource id above 0).
        navigationBarHeight = 0;
        if (isGestureNavigationDisabled()) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        LogUtil2.logVivo(TAG, "NavigationBarHeight: " + navigationBarHeight);
    }

    private boolean isGestureNavigationDisabled() {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) == 0;
    }

    private void initSlidingRange() {
        DisplayMetrics realSize = new DisplayMetrics();
        // Falls back to the context's window manager when none was passed.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // Real metrics give the full display size, including system bars.
        windowManager.getDefaultDisplay().getRealMetrics(realSize);
        int screenWidth = realSize.widthPixels;
        screenHeight = realSize.heightPixels;
        final boolean isPortraitRotation = isPortraitRotation();
        // Orients the size to the current rotation: width is the shorter side at 0 or 180 degrees
        // and the longer side otherwise.
        if (isPortraitRotation) {
            if (screenWidth > screenHeight) {
                final int temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }
        } else {
            if (screenWidth < screenHeight) {
                final int temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }
        }
        minX = 0;
        minY = 0;
        maxX = screenWidth;
        // The default range is the whole display minus the bottom bar: 1080 x 2400 with a 126 px
        // bar gives maxY 2274.
        maxY = screenHeight - navigationBarHeight;
        LogUtil2.logVivo(TAG, "init sliding range:(" + minX + "-" + minY + "-" + maxX + "-" + maxY + ")");
    }

    private boolean isPortraitRotation() {
        boolean isPortraitRotation = false;
        int rotation = Surface.ROTATION_0;
        Display display;
        // Without a display the rotation stays ROTATION_0, so the screen is treated as portrait.
        if (windowManager != null && (display = windowManager.getDefaultDisplay()) != null) {
            rotation = display.getRotation();
        }
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            isPortraitRotation = true;
        }
        return isPortraitRotation;
    }

    public T notifyEdgeListeners() {
        // Called on each ACTION_DOWN from onTouchEvent, before the new gesture's first movement is
        // tracked.
        for (PrepareCallback listener : edgeListeners) {
            if (listener != null) {
                listener.onPrepare();
            }
        }
        return (T) this;
    }

}
