/*
 * Smooth-scrolls a RecyclerView to a target position along a caller-supplied interpolator instead
 * of the default deceleration curve. Once the target view is laid out, onTargetFound measures how
 * far it must move to snap, turns that distance into a duration at a slowed per-pixel speed, and
 * passes both to the action. The offset set before the scroll shifts every fit calculation, and
 * the reverse-layout flag is used only when no target direction is known.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.LayoutDirectionUtils;

public class InterpolatedSmoothScroller extends LinearSmoothScroller {

    /**
     * Used for the final approach; when null, onTargetFound leaves the action untouched.
     */
    private Interpolator interpolator;
    private int offset;
    private boolean reverseLayout;

    public InterpolatedSmoothScroller(Context context, Interpolator interpolator) {
        super(context);
        this.interpolator = interpolator;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        int dx = this.calculateDxToMakeVisible(targetView, this.getHorizontalSnapPreference());
        int dy = this.calculateDyToMakeVisible(targetView, this.getVerticalSnapPreference());
        // The duration comes from the straight-line distance; for example, dx 30 and dy 40 give 50
        // pixels.
        int distance = (int) Math.sqrt((double) (dx * dx + dy * dy));
        int time = this.calculateTimeForDeceleration(distance);
        if (time > 0 && this.interpolator != null) {
            action.update(-dx, -dy, time, this.interpolator);
        }

    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel: at 480 dpi this is about 0.21 ms, four times slower than the
        // 25/dpi rate of LinearSmoothScroller.
        return 100.0F / (float) displayMetrics.densityDpi;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Both calculateDx/DyToMakeVisible calls end up here, so the offset moves the resting
        // point: with boxStart 0, viewStart 300 and SNAP_TO_START, the base result -300 becomes
        // -320 for offset 20.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) - this.offset;
    }

    // Snaps to the end when the target lies ahead, otherwise falls back to the reverse layout flag
    @Override
    public int getVerticalSnapPreference() {
        boolean snapToEnd;
        if (this.mTargetVector != null && this.mTargetVector.x != 0.0F) {
            snapToEnd = this.mTargetVector.x > 0.0F;
        } else {
            snapToEnd = this.reverseLayout;
        }
        // 1 and -1 are the SNAP_TO_END and SNAP_TO_START values of LinearSmoothScroller.
        return snapToEnd ? 1 : -1;

    }

    // Snaps to the end when the target lies ahead, otherwise falls back to the layout direction
    @Override
    protected int getHorizontalSnapPreference() {
        boolean snapToEnd;
        if (this.mTargetVector != null && this.mTargetVector.y != 0.0F) {
            snapToEnd = this.mTargetVector.y > 0.0F;
        } else {
            snapToEnd = LayoutDirectionUtils.isRtl();
        }
        return snapToEnd ? 1 : -1;

    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }
}
