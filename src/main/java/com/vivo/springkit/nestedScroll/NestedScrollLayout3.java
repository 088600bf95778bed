/*
 * Adapts NestedScrollLayout to the androidx NestedScrollingParent2 and 3 callbacks. The untyped
 * overloads forward with type 0 (touch). The typed ones act only from Lollipop on: pre-scrolls go
 * to onPreScroll, touch scrolls go to the base onNestedScroll, and pre-flings go to onPreFling.
 * When a nested scroll stops while the content is still displaced by mMoveDistance, mScroller
 * springs it back along the layout's orientation.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;

import com.vivo.springkit.util.LogUtil2;

public class NestedScrollLayout3 extends NestedScrollLayout implements NestedScrollingParent2, NestedScrollingParent3 {
    public NestedScrollLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        LogUtil2.logVerbose("NestedScrollLayout", "onStartNestedScroll2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getOrientation() == 1) {
                return (axes & 2) != 0;
            }
            return (axes & 1) != 0;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        // The base call runs on every API level; the typed helper record and the target are kept
        // only from Lollipop on.
        super.onNestedScrollAccepted(child, target, axes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose("NestedScrollLayout", "onNestedScrollAccepted");
            this.mParentHelper.onNestedScrollAccepted(child, target, axes, type);
            this.mNestedScrollingTarget = target;
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, 0);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // If the layout is still displaced, it marks the over-scroll as triggered and springs
            // from the truncated displacement with both bounds 0. Orientation 1 uses the Y axis,
            // anything else uses X; e.g. mMoveDistance 120.7 calls springBackY(120, 0, 0).
            // postInvalidateOnAnimation requests a redraw on the next animation frame.
            LogUtil2.logVerbose("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + this.mMoveDistance);
            this.mParentHelper.onStopNestedScroll(target, type);
            if (this.mMoveDistance != 0.0f) {
                this.mIsOverScrollTriggered = true;
                if (getOrientation() == 1) {
                    this.mScroller.springBackY((int) this.mMoveDistance, 0, 0);
                } else {
                    this.mScroller.springBackX((int) this.mMoveDistance, 0, 0);
                }
                postInvalidateOnAnimation();
            }
            // Cleared on every stop so the next nested scroll starts without a stale target.
            this.mNestedScrollingTarget = null;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Passes the shared compat array, which the seven-argument version below never reads or
        // writes.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, this.mNestedScrollingV2ConsumedCompat);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Only touch-driven scrolls (type 0) reach the base handler; non-touch ones are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && type == 0) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The type is not checked, so non-touch pre-scrolls also reach onPreScroll.
            onPreScroll(dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + this.mMoveDistance);
            // Returning true consumes the fling, so the child does not fling while the layout is
            // displaced or an over-scroll has been triggered.
            if (this.mMoveDistance != 0.0f || this.mIsOverScrollTriggered) {
                return true;
            }
            if (getOrientation() == 1) {
                // A fling toward a disabled edge is left to the child alone; negative velocity
                // points toward the top or left.
                if (!this.mIsTopOverScrollEnabled && velocityY < 0.0f) {
                    return false;
                }
                if (!this.mIsBottomOverScrollEnabled && velocityY > 0.0f) {
                    return false;
                }
            } else {
                if (!this.mIsLeftOverScrollEnabled && velocityX < 0.0f) {
                    return false;
                }
                if (!this.mIsRightOverScrollEnabled && velocityX > 0.0f) {
                    return false;
                }
            }
            // Otherwise the layout reacts through onPreFling but still returns false, so the child
            // flings too.
            onPreFling(velocityX, velocityY);
            return false;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        // Below Lollipop the fling is reported as consumed.
        return true;
    }

    @Override
    public int getNestedScrollAxes() {
        // Reports the axes that onNestedScrollAccepted recorded in mParentHelper.
        return this.mParentHelper.getNestedScrollAxes();
    }
}
