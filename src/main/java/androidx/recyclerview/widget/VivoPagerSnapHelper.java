/*
 * Snaps a RecyclerView to one page per fling and animates the settle with a spring-based
 * interpolator. On attach it sets itself as the view's fling listener and adds a scroll listener.
 * A fling records its velocities, picks a target page through the inherited snap logic and starts
 * a ReboundSmoothScroller. That scroller's onTargetFound uses a fixed-duration viscous-fluid mode
 * for slow flings and a spring mode with clamped velocity for fast ones. After scrolling that
 * actually moved comes to rest, it snaps to the nearest page and reports idle to an optional
 * ScrollerListener, which also gets start and end events.
 */
package androidx.recyclerview.widget;

import android.util.DisplayMetrics;
import android.view.View;

import com.vivo.springkit.config.SpringConfig;
import com.vivo.springkit.interpolator.SpringInterpolator;
import com.vivo.springkit.scroller.ReboundSmoothScroller;
import com.vivo.springkit.util.LogUtil2;

/**
 * The velocity constants below are compared directly with the fling velocities RecyclerView passes
 * to onFling, so they share those units.
 */
public class VivoPagerSnapHelper extends PagerSnapHelper implements IVivoHelper {
    public static final float SPRING_DAMPINGRATIO = 0.95f;
    public static final float SPRING_STIFFNESS = 250.0f;
    public static final float MILLISECONDS_PER_INCH = 100.0f;

    /**
     * Below MIN_VELOCITY on the scroll axis a fling uses viscous-fluid mode; faster flings have
     * their spring speed clamped into MIN_SNAP_VELOCITY to MAX_SNAP_VELOCITY.
     */
    public static final int MIN_VELOCITY = 7000;
    public static final int MIN_SNAP_VELOCITY = 15000;
    public static final int MAX_SNAP_VELOCITY = 24000;
    public static final int DEFAULT_VISCOUSFLUID_DURATION = 550;

    private float offset = 0.0f;
    /**
     * The setters below change this shared object in place; the interpolator receives it only when
     * attachToRecyclerView calls setConfig.
     */
    private SpringConfig springConfig = SpringConfig.create((double) SPRING_DAMPINGRATIO, (double)SPRING_STIFFNESS);
    private SpringInterpolator springInterpolator;
    private RecyclerView.OnFlingListener flingListener;
    /**
     * These three are reset to the constants on every attach, so values set through the setters
     * before attachToRecyclerView are overwritten.
     */
    private int minVelocity;
    private int snapMinVelocity;
    private int snapMaxVelocity;
    /**
     * Velocities of the latest fling, read later by the scroller's onTargetFound and by
     * getVelocity.
     */
    private int velocityX;
    private int velocityY;
    private float springDampingRatio = SPRING_DAMPINGRATIO;
    private float springStiffness = SPRING_STIFFNESS;
    private int viscousfluidDuration = DEFAULT_VISCOUSFLUID_DURATION;

    private ScrollerListener scrollerListener;

    private final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                // Set only when onScrolled reports real movement, so an idle state reached without
                // motion neither re-snaps nor fires idle.
                boolean scrolled = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (scrolled) {
                            // Cleared before snapping, so the next idle state snaps only if new
                            // movement happened.
                            scrolled = false;
                            snapToTargetExistingView();
                            LogUtil2.logVerbose("VivoPagerSnapHelper", "SCROLL_STATE_IDLE");
                            if (scrollerListener != null) {
                                scrollerListener.idle();
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dx != 0 || dy != 0) {
                        scrolled = true;
                    }
                }
            };

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView)
            throws IllegalStateException {
        if (this.mRecyclerView == recyclerView) {
            return; // nothing to do
        }
        // The new view is stored before the listener calls below, so both detachListeners and
        // attachListeners act on it.
        this.mRecyclerView = recyclerView;
        if (this.mRecyclerView != null) {
            // Clears the new view's fling listener, so the check in attachListeners then finds
            // none set.
            detachListeners();
        }
        if (this.mRecyclerView != null) {
            attachListeners();
            minVelocity = MIN_VELOCITY;
            snapMinVelocity = MIN_SNAP_VELOCITY;
            snapMaxVelocity = MAX_SNAP_VELOCITY;
            // A new interpolator is built on each attach, so an end-scroll hook installed by an
            // earlier setScrollerListener is not carried over; call setScrollerListener after
            // attaching.
            springInterpolator = new SpringInterpolator();
            springInterpolator.setConfig(springConfig);
            // Aligns whatever is on screen to a page right away.
            snapToTargetExistingView();
        }
    }

    private void attachListeners() throws IllegalStateException {
        // Only one fling listener can be installed on a RecyclerView.
        if (mRecyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        mRecyclerView.addOnScrollListener(scrollListener);
        // Add it as a fling listener to trigger snap scrolling on fling.
        mRecyclerView.setOnFlingListener(this);
    }

    private void detachListeners() {
        mRecyclerView.removeOnScrollListener(scrollListener);
        mRecyclerView.setOnFlingListener(null);
    }

    public void setOnFlingListener(RecyclerView.OnFlingListener onFlingListener) {
        this.flingListener = onFlingListener;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        LogUtil2.logVerbose("VivoPagerSnapHelper", "fling begin");
        // The external listener is told about every fling, even ones this method then declines or
        // fails to snap.
        if (flingListener != null) {
            flingListener.onFling(velocityX, velocityY);
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int minFlingVelocity = mRecyclerView.getMinFlingVelocity();
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // The snap is tried only when either axis beats the view's minimum fling velocity; true
        // means the fling was consumed and a smooth scroll started.
        return (Math.abs(velocityY) > minFlingVelocity
                        || Math.abs(velocityX) > minFlingVelocity)
                && smoothScrollToSnap(layoutManager, velocityX, velocityY);
    }

    /**
     * Returns false, leaving the fling to RecyclerView, when the layout manager cannot give scroll
     * vectors, no scroller is made, or no target page is found.
     */
    private boolean smoothScrollToSnap(
            RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }

        RecyclerView.SmoothScroller smoothScroller = createScroller(layoutManager);
        if (smoothScroller == null) {
            return false;
        }

        int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }

        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);

        return true;
    }

    /**
     * This override and the next two only log, then defer to PagerSnapHelper unchanged.
     */
    @Override
    void snapToTargetExistingView() {
        LogUtil2.logVerbose("VivoPagerSnapHelper", "snapToTargetExistingView");
        super.snapToTargetExistingView();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        LogUtil2.logVerbose("VivoPagerSnapHelper", "findSnapView");
        return super.findSnapView(layoutManager);
    }

    @Override
    public int[] calculateScrollDistance(int velocityX, int velocityY) {
        LogUtil2.logVerbose(
                "VivoPagerSnapHelper",
                "calculateScrollDistance velocityX=" + velocityX + " , velocityY=" + velocityY);
        return super.calculateScrollDistance(velocityX, velocityY);
    }

    @Override
    protected RecyclerView.SmoothScroller createScroller(
            RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        // The anonymous scroller reads the helper's fields when a target is found, so the
        // velocities of the most recent fling drive the animation.
        return new ReboundSmoothScroller(mRecyclerView.getContext()) {
            @Override
            protected void onTargetFound(
                    View targetView, RecyclerView.State state, Action action) {
                // The helper may have been detached while the scroll was pending; then nothing is
                // updated.
                if (VivoPagerSnapHelper.this.mRecyclerView == null) {
                    return;
                }

                // Pixel offset from the target view's current place to its snapped place, per
                // axis.
                int[] snapDistances =
                        calculateDistanceToFinalSnap(
                                VivoPagerSnapHelper.this.mRecyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                int distance;
                int duration;
                int velocity;

                // Horizontal is checked first, so a manager that scrolls both ways uses velocityX
                // and dx.
                if (layoutManager.canScrollHorizontally()) {
                    velocity = velocityX;
                    distance = dx;
                } else if (layoutManager.canScrollVertically()) {
                    velocity = velocityY;
                    distance = dy;
                } else {
                    // With no scroll axis the spring is zeroed and the action is left unchanged.
                    setSpringDistance(0, 0);
                    return;
                }

                // With the default 7000, a velocity of 5000 goes here and runs 550 ms; -9000 takes
                // the spring branch.
                if (Math.abs(velocity) < minVelocity) {
                    // viscous-fluid mode with a fixed duration
                    springInterpolator.setMode(1);
                    LogUtil2.logVerbose(
                            "VivoPagerSnapHelper", "VISCOUSFLUID_MODE: velocity=" + velocity);
                    duration = viscousfluidDuration;
                } else {
                    int direction = (int) Math.signum(velocity);
                    int speed = Math.abs(velocity);
                    // Clamps the speed and keeps the sign: -9000 becomes -15000, 30000 becomes
                    // 24000, 18000 stays.
                    int snapSpeed = Math.min(Math.max(snapMinVelocity, speed), snapMaxVelocity);
                    velocity = direction * snapSpeed;
                    setSpringDistance(distance, velocity);
                    // spring mode; the duration comes from the spring simulation
                    springInterpolator.setMode(0);
                    LogUtil2.logVerbose(
                            "VivoPagerSnapHelper",
                            "SPRING_MODE: velocity=" + velocity + ", dxy=" + distance);
                    // The spring value set just above determines this duration.
                    duration = (int) springInterpolator.getDuration();
                }

                // A zero duration leaves the action untouched, so neither the listener nor the
                // scroll is started here.
                if (duration > 0) {
                    if (scrollerListener != null) {
                        scrollerListener.startScroll(duration);
                    }
                    LogUtil2.logVerbose(
                            "ReboundSmoothScroller",
                            "onTargetFound : dx="
                                    + dx
                                    + " , dy="
                                    + dy);
                    // Both offsets are passed even though the velocity came from one axis; the
                    // interpolator shapes the timing.
                    action.update(dx, dy, duration, springInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
    }

    /**
     * Sets the raw spring parameters directly on the shared config.
     */
    public void setSpringConfig(double tension, double friction) {
        this.springConfig.tension = tension;
        this.springConfig.friction = friction;
    }

    /**
     * Derives both config fields from stiffness and damping ratio through SpringCurve, leaving the
     * stored springStiffness and springDampingRatio fields unchanged.
     */
    public void setDampingRatioSpringConfig(double stiffness, double dampingRatio) {
        this.springConfig.tension = com.vivo.springkit.util.physics.SpringCurve.identity(stiffness);
        this.springConfig.friction = com.vivo.springkit.util.physics.SpringCurve.computeStiffness(dampingRatio, stiffness);
    }

    /**
     * Replacing the reference reaches the interpolator only at the next attachToRecyclerView.
     */
    public void setSpringConfig(SpringConfig config) {
        this.springConfig = config;
    }

    public SpringConfig getSpringConfig() {
        return this.springConfig;
    }

    private void setSpringDistance(int distance, int velocity) {
        LogUtil2.logVerbose("VivoPagerSnapHelper", "setValue distance=" + distance);
        this.springInterpolator.setValue(distance, velocity);
    }

    public void setMinVelocity(int minVelocity) {
        this.minVelocity = minVelocity;
    }

    public void setSnapMinVelocity(int snapMinVelocity) {
        this.snapMinVelocity = snapMinVelocity;
    }

    public void setSnapMaxVelocity(int snapMaxVelocity) {
        this.snapMaxVelocity = snapMaxVelocity;
    }

    /**
     * Friction is recomputed with the current springStiffness, so call setSpringStiffness first
     * when changing both.
     */
    public void setSpringDampingRatio(float springDampingRatio) {
        this.springDampingRatio = springDampingRatio;
        this.springConfig.friction = com.vivo.springkit.util.physics.SpringCurve.computeStiffness(springDampingRatio, springStiffness);
    }

    public void setSpringStiffness(float springStiffness) {
        this.springStiffness = springStiffness;
        this.springConfig.tension = com.vivo.springkit.util.physics.SpringCurve.identity(springStiffness);
    }

    @Override
    public float getVPInterpolatorVel() {
        // Reports 0 before the first attach, when no interpolator exists.
        return (springInterpolator != null) ? springInterpolator.getCurrentVelocity() : 0;
    }

    public int getVelocity() {
        // Magnitude of the last fling: velocities (3000, 4000) give 5000.
        return (int) Math.hypot(velocityX, velocityY);
    }

    public int getMinVelocity() {
        return minVelocity;
    }

    public int getSnapMinVelocity() {
        return snapMinVelocity;
    }

    public int getSnapMaxVelocity() {
        return snapMaxVelocity;
    }

    public float getSpringDampingRatio() {
        return springDampingRatio;
    }

    public float getSpringStiffness() {
        return springStiffness;
    }

    /**
     * idle comes from the scroll listener, startScroll from onTargetFound with the chosen
     * duration, and endScroll from the interpolator's end callback.
     */
    public interface ScrollerListener {
        public void idle();

        public void startScroll(int durationMillis);

        public void endScroll();
    }

    public void setScrollerListener(ScrollerListener scrollerListener) {
        this.scrollerListener = scrollerListener;
        // The end-scroll hook is installed only if attach has already built the interpolator.
        if (springInterpolator != null) {
            springInterpolator.setEndScrollListener(
                    new SpringInterpolator.EndScrollListener() {
                        @Override
                        public void endScroll() {
                            // The field is read at call time, so after removeScrollerListener the
                            // hook stays installed but does nothing.
                            if (VivoPagerSnapHelper.this.scrollerListener != null) {
                                VivoPagerSnapHelper.this.scrollerListener.endScroll();
                            }
                        }
                    });
        }
    }

    public void removeScrollerListener() {
        // Clears only the reference; no hook on the interpolator is removed.
        this.scrollerListener = null;
    }

    /** Sets the duration used in viscous-fluid mode; non-positive values are ignored. */
    public void setViscousfluidDuration(int viscousfluidDuration) {
        if (viscousfluidDuration > 0) {
            this.viscousfluidDuration = viscousfluidDuration;
        }
    }
}
