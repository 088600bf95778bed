/*
 * Wraps one scrollable child and, when that child hits an edge, moves it along the layout's
 * orientation with a damped rubber-band drag, then springs it back. Nested-scroll callbacks pass
 * the child's unconsumed deltas to onScroll, which shrinks them according to how far the child is
 * already pulled and stores the result in mMoveDistance through transContent. onNestedPreScroll
 * takes that displacement back first when the finger reverses. Flings and releases run a
 * SpringScroller that computeScroll polls each frame, either to detect an edge hit during a fling
 * or to drive the spring-back position. dispatchTouchEvent resets per-gesture state, stops any
 * running animation on the first move, and can decide whether the parent may intercept.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.R;
import com.vivo.springkit.scroller.SpringScroller;
import com.vivo.springkit.util.LogUtil2;

/**
 * Implements the first-generation NestedScrollingParent callbacks; below Lollipop most of them do
 * nothing or return false.
 */
@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {
    private final String TAG = "NestedDragLayout";
    private final String TAG_FRQ = "test>>>";
    /**
     * The first child, the only view this layout positions and moves; set in onFinishInflate.
     */
    private View mContentLayout;
    /**
     * Created once in initScroller; it drives both fling edge detection and the spring-back
     * position read in computeScroll.
     */
    private SpringScroller mScroller;
    /**
     * Multiplies each damped delta in onScroll. At -1, a positive unconsumed delta (child scrolled
     * past its bottom) becomes a negative translation, which moves the content up.
     */
    private float mScrollFactor = -1f;

    /**
     * 是否启动过弹性滑动
     */
    private boolean mIsOverScrollTriggered = false;
    /**
     * 向上超出上边界
     */
    public static final int DRAG_BEYOND_TOP = 1;
    /**
     * 向下超出底边界
     */
    public static final int DRAG_BEYOND_BOTTOM = 2;
    /**
     * 向右超出左边界
     */
    public static final int DRAG_BEYOND_LEFT = 3;
    /**
     * 向左超出右边界
     */
    public static final int DRAG_BEYOND_RIGHT = 4;

    /**
     * These four flags gate which sign of displacement transContent and handleDrag accept, and set
     * the matching pull limits to the screen size or to 0.
     */
    private boolean mIsTopOverScrollEnabled = true;
    private boolean mIsBottomOverScrollEnabled = true;
    private boolean mIsLeftOverScrollEnabled = true;
    private boolean mIsRightOverScrollEnabled = true;
    /**
     * 上一个滚动的 X & Y 位置
     */
    private int mLastScrollX, mLastScrollY;
    /**
     * Current translation of the content along the orientation axis. Nested scroll, pre-scroll,
     * fling and spring-back all read and write it, and 0 means the content is at rest.
     */
    private float mMoveDistance;
    /**
     * Raw screen coordinates from ACTION_DOWN. They are not updated on each move, so dx and dy in
     * dispatchTouchEvent are the total travel since the finger went down.
     */
    private float mLastX = 0;
    private float mLastY = 0;

    /**
     * 是否要消费move事件
     */
    private boolean mConsumeMoveEvent = false;

    /**
     * 计算毛手滑动的阈值,如果滑动大于2次,则不再改变父layout的拦截状态
     */
    private int mMoveIndex = 0;

    /**
     * 是否启用touch事件,默认为true
     */
    private boolean mIsTouchEnable = true;
    /**
     * 是否禁用父view拦截动作，若禁用父view拦截动作，父view将不能滑动
     */
    private boolean mIsDisalowInteceptEnable = false;

    /**
     * Set on ACTION_DOWN and cleared on the first ACTION_MOVE, so any running scroller animation
     * is aborted once per gesture.
     */
    private boolean mNeedStartScroll = false;
    //下拉刷新参数
    private float mMultiplier = 1.0f;
    /**
     * Damping coefficients used by onScroll: divisor = mCoeffZoom * percent^mCoeffPow + mCoeffFix
     * * (1 + percent)^mCoeffFixFactorPow.
     */
    private float mCoeffZoom = 2.5f;
    private float mCoeffPow = 1.0f;  //指数
    private float mCoeffFix = 1.0f;      //修正项系数
    private float mCoeffFixFactorPow = 1.2f;

    /**
     * Per-direction pull limits, each either the screen height or width, or 0 when that edge is
     * disabled. Pull-down pairs with the top flag, pull-up with bottom, pull-left with right, and
     * pull-right with left.
     */
    private int mMaxPullUpDistance;
    private int mMaxPullDownDistance;
    private int mMaxPullLeftDistance;
    private int mMaxPullRightDistance;
    /**
     * Larger of the two limits on the current axis, recomputed by refreshBound.
     */
    private int mMaxDistance;

    /**
     * 拖拽超过该距离时触发回调
     */
    private float mDragCallDistance = 600f;

    /**
     * Optional listener. With it null, handleDrag returns at once and doDragCall does nothing.
     */
    private DragCallback mNestedDragCallback;

    /**
     * This file only ever sets STATUS_DEFAULT and STATUS_SWIPING_TO_LOAD_MORE. Leaving the default
     * status stops handleDrag from firing again until the status is reset.
     */
    private int mStatus = STATUS_DEFAULT;

    /**
     * Chooses which edge and sign fire the callback; setDragCallMode keeps it within 1 to 4.
     */
    private int mDragMode = DRAG_BEYOND_TOP;

    private final NestedScrollingParentHelper mParentHelper;

    /**
     * Static helpers for logging and testing mStatus values.
     */
    private final static class StatusUtil { //状态辅助类

        private static void printStatus(int status) {
            LogUtil2.logInfo("STATUS", "printStatus:" + getStatusName(status));
        }

        private static boolean isDefaultStatus(int status) {
            return status == STATUS_DEFAULT;
        }

        /**
         * Any code outside the nine STATUS_ constants maps to "status_illegal!".
         */
        private static String getStatusName(int status) {
            String statusName;
            switch (status) {
                case STATUS_SWIPING_TO_REFRESH:
                    statusName = "status_swiping_to_refresh";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    statusName = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    statusName = "status_refreshing";
                    break;
                case STATUS_REFRESH_RETURNING:
                    statusName = "status_refresh_returning";
                    break;
                case STATUS_DEFAULT:
                    statusName = "status_default";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    statusName = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    statusName = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    statusName = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    statusName = "status_load_more_returning";
                    break;
                default:
                    statusName = "status_illegal!";
                    break;
            }
            return statusName;
        }
    }
    /**
     * 处于下拉刷新状态
     */
    private static final int STATUS_SWIPING_TO_REFRESH = -1;
    /**
     * 处于释放后刷新状态
     */
    private static final int STATUS_RELEASE_TO_REFRESH = -2;
    /**
     * 正处于刷新中状态
     */
    private static final int STATUS_REFRESHING = -3;
    /**
     * 刷新返回中的状态
     */
    private static final int STATUS_REFRESH_RETURNING = -4;
    /**
     * 默认的刷新状态
     */
    private static final int STATUS_DEFAULT = 0;
    /**
     * 处于上拉加载状态
     */
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
    /**
     * 处于释放后加载状态
     */
    private static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
    /**
     * 正处于加载中的状态
     */
    private static final int STATUS_LOADING_MORE = 3;
    /**
     * 加载返回中的状态
     */
    private static final int STATUS_LOAD_MORE_RETURNING = 4;

    /**
     * 回弹方向
     */
    private static final int ORIENTATION_DOWN = 0;
    private static final int ORIENTATION_UP = 1;
    private static final int ORIENTATION_RIGHT = 2;
    private static final int ORIENTATION_LEFT = 3;

    /**
     * Passes defStyle 0 to the three-argument constructor, which reads the attributes.
     */
    public NestedDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mParentHelper = new NestedScrollingParentHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
        // Only the two boolean attributes actually present in the XML are applied; any missing one
        // keeps its field default (touch enabled, parent intercept allowed).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout,
                defStyle, 0);
        try {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(a.getBoolean(attr, true));
                }
            }
        } finally {
            // Recycles the TypedArray in finally, so this runs even if a setter throws.
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initContentView();
        initScroller();
        // Limits are set only after inflation, from the enable flags as they stand then; the
        // setters below recompute the same values later.
        int screenHeight = ViewScrollUtils.getScreenHeight(getContext());
        int screenWidth = ViewScrollUtils.getScreenWidth(getContext());
        mMaxPullDownDistance = mIsTopOverScrollEnabled ? screenHeight : 0;
        mMaxPullUpDistance = mIsBottomOverScrollEnabled ? screenHeight : 0;
        mMaxPullLeftDistance = mIsRightOverScrollEnabled ? screenWidth : 0;
        mMaxPullRightDistance = mIsLeftOverScrollEnabled ? screenWidth : 0;
        // Refreshes mMaxDistance to match the new limits.
        refreshBound();
    }

    private void initContentView() {
        mContentLayout = getChildAt(0);
        // Inflating with no child fails here instead of at the first layout pass.
        if (mContentLayout == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        } else {
            if (mContentLayout instanceof RecyclerView || mContentLayout instanceof NestedScrollView) {
                // For RecyclerView or NestedScrollView children, NestedScrollHelper is applied
                // only when FlingEffectHelper reports that it did not apply.
                if (!FlingEffectHelper.applySpringEffect(getContext(), mContentLayout, true)) {
                    NestedScrollHelper.applyScrollHelper(getContext(), mContentLayout, true);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures every child again with its margins after LinearLayout's own pass; the cast to
        // MarginLayoutParams in onLayout depends on LinearLayout's params type.
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed, at the padding plus its margins with its measured size;
        // its movement comes from translation, not from layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        mContentLayout.layout(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                getPaddingLeft() + lp.leftMargin + mContentLayout.getMeasuredWidth(),
                getPaddingTop() + lp.topMargin + mContentLayout.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any fling or spring still running so computeScroll is not driven after detach.
        abortScroller();
    }

    /**
     * 禁用/启用拦截Touch事件的父View，表现是否支持父View滑动
     */
    public void setDisallowInterceptEnable(boolean enable) {
        LogUtil2.logVerbose(TAG, "setDisalowInterceptEnable, enable = " + enable);
        mIsDisalowInteceptEnable = enable;
    }

    /**
     * 屏蔽/启用子view接收touch事件
     */
    public void setTouchEnable(boolean enable) {
        mIsTouchEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled, every event is reported as handled and never reaches the children.
        if (!mIsTouchEnable) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mNeedStartScroll = true;
                mMoveIndex = 0;
                mConsumeMoveEvent = false;
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                // A new gesture with the content at rest clears a leftover non-default status, so
                // the drag callback can fire again.
                if (mMoveDistance == 0 && !StatusUtil.isDefaultStatus(mStatus)) {
                    setStatus(STATUS_DEFAULT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mNeedStartScroll) {
                    onStartScroll();
                }
                //处理父view滑动
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();
                //前几次move时，根据滑动方向决定父view是否可拦截
                if (!mConsumeMoveEvent && mIsDisalowInteceptEnable) {
                    float dx = currentX - mLastX;
                    float dy = currentY - mLastY;
                    ViewParent viewParent = getParent();
                    //orientation为水平时按水平方向判断，否则按垂直方向判断。避免对多方向子view产生影响
                    if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            viewParent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            viewParent.requestDisallowInterceptTouchEvent(false);
                        } else {
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                mMoveIndex++;
                //当移动超过2次，不再改变父view的拦截状态
                if (mMoveIndex > 2) {
                    mConsumeMoveEvent = true;
                }

                // Returns early so MOVE does not fall through to the dispatch at the end of the
                // method.
                boolean handle = super.dispatchTouchEvent(ev);
                return handle;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //恢复父view拦截
                if (mIsDisalowInteceptEnable) {
                    // Hands interception back to the parent at the end of each gesture when this
                    // feature is on.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * @param child      包含target的直接子View
     * @param target     开始嵌套滑动的子View，即RecyclerView/NestedScrollView
     * @param axes       滑动的方向
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mParentHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        //表示是否可以参与NestedScrolling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Accepts only a nested scroll on this layout's own axis, so the child keeps scrolls
            // on the other axis to itself.
            if (getOrientation() == VERTICAL) {
                return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        } else {
            return false;
        }
    }

    /**
     * //onNestedScrollAccepted()执行完后，并在其后每次都会执行onNestedScroll()
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //在child将要完成滑动时调用，最后未消费的距离

            LogUtil2.logVerbose(TAG_FRQ, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
            // Only the part the child could not consume is turned into overscroll; a delta the
            // child fully consumed gives 0, and onScroll ignores it.
            if (getOrientation() == LinearLayout.VERTICAL) {
                onScroll(dyUnconsumed);
            } else {
                onScroll(dxUnconsumed);
            }
        }
    }

    /**
     * 停止滑动，反弹
     * @param target
     */
    @Override
    public void onStopNestedScroll(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
            // Runs only when the content is displaced: marks the spring as triggered so
            // computeScroll sends the scroller position straight to transContent, then starts
            // springBack from the current displacement.
            if (mMoveDistance != 0) {
                mIsOverScrollTriggered = true;
                if (getOrientation() == LinearLayout.VERTICAL) {
                    mScroller.springBackY((int) mMoveDistance, 0, 0);
                } else {
                    mScroller.springBackX((int) mMoveDistance, 0, 0);
                }
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onPreScroll(dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);
            // At rest, a fling toward a disabled edge is not handled here. A negative vertical
            // velocity with top overscroll off returns false before any fling starts.
            if (mMoveDistance == 0) {
                if (getOrientation() == LinearLayout.VERTICAL) {
                    if (!mIsTopOverScrollEnabled && velocityY < 0) {
                        return false;
                    }
                    if (!mIsBottomOverScrollEnabled && velocityY > 0) {
                        return false;
                    }
                } else {
                    if (!mIsLeftOverScrollEnabled && velocityX < 0) {
                        return false;
                    }
                    if (!mIsRightOverScrollEnabled && velocityX > 0) {
                        return false;
                    }
                }
            }
            // Starts a scroller fling in every remaining case, so computeScroll can watch for the
            // child hitting an edge during the fling.
            onPreFling(velocityX, velocityY);
            if (getOrientation() == LinearLayout.VERTICAL) {
                // Reports the fling as consumed only when it points the same way as the current
                // displacement. For example, velocityY 800 with mMoveDistance 40 returns true,
                // while velocityY -800 with mMoveDistance 40 returns false and lets the child
                // fling.
                if ((velocityY > 0 && mMoveDistance > 0) || ((velocityY < 0 && mMoveDistance < 0))) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if ((velocityX > 0 && mMoveDistance > 0) || ((velocityX < 0 && mMoveDistance < 0))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop this reports every fling as consumed.
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        } else {
            return true;
        }
    }

    @Override
    public void computeScroll() {
        // The scroller is idle or has just finished. Any non-default status is reset and the
        // trigger flag cleared, so the next fling can detect an edge again.
        if ((mScroller == null) || mScroller.isFinished() || (!mScroller.computeScrollOffset())) {
            //弹性滑动结束或未启动

            if (!StatusUtil.isDefaultStatus(mStatus)) {
                setStatus(STATUS_DEFAULT);
            }

            LogUtil2.logVerbose(TAG, "computeScroll finish!");
            mIsOverScrollTriggered = false;
        } else {
            if (getOrientation() == LinearLayout.VERTICAL) {
                int currY = mScroller.getCurrY();
                // mLastScrollY starts at 0 in onPreFling, so dy is the scroller's movement since
                // the previous frame.
                int dy = currY - mLastScrollY;
                mLastScrollY = currY;
                // During a fling, the first frame in which the content moves toward an edge it can
                // no longer scroll past starts the overscroll. After that, mIsOverScrollTriggered
                // sends each frame's absolute position to onSpringScroll.
                if (!mIsOverScrollTriggered && dy < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollUp(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_DOWN overScroll");
                    overScroll(ORIENTATION_DOWN, dy);
                } else if (!mIsOverScrollTriggered && dy > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollDown(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_UP overScroll");
                    overScroll(ORIENTATION_UP, dy);
                } else if (mIsOverScrollTriggered) {
                    LogUtil2.logVerbose(TAG_FRQ, "currY=" + currY);
                    onSpringScroll(currY);
                }
            } else {
                int currX = mScroller.getCurrX();
                int dX = currX - mLastScrollX;
                mLastScrollX = currX;
                if (!mIsOverScrollTriggered && dX < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollLeft(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_RIGHT overScroll");
                    overScroll(ORIENTATION_RIGHT, dX);
                } else if (!mIsOverScrollTriggered && dX > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollRight(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_LEFT overScroll");
                    overScroll(ORIENTATION_LEFT, dX);
                } else if (mIsOverScrollTriggered) {
                    LogUtil2.logVerbose(TAG_FRQ, "currX=" + currX);
                    onSpringScroll(currX);
                }
            }
            // Schedules the next frame so computeScroll keeps polling until the scroller finishes.
            invalidate();
        }
    }

    /**
     * 恢复原位，根据方向判断拉动的velocity
     * @param orientation
     * @param unconsumedOffset
     */
    private void doSpringBack(int orientation, float unconsumedOffset) {
        LogUtil2.logVerbose(TAG, "doSpringBack orientation=" + orientation + " , offset = " + unconsumedOffset);
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Reads the scroller's current velocity on the axis, truncated to int, and restarts it
            // with overFling from position 0 using the negated velocity.
            int offset = (int) mScroller.getCurrVelocityY();
            if (orientation == ORIENTATION_DOWN) {
                mScroller.overFlingY(0, 0, -offset);
            } else if (orientation == ORIENTATION_UP) {
                mScroller.overFlingY(0, 0, -offset);
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int offset = (int) mScroller.getCurrVelocityX();
            if (orientation == ORIENTATION_RIGHT) {
                mScroller.overFlingX(0, 0, -offset);
            } else if (orientation == ORIENTATION_LEFT) {
                mScroller.overFlingX(0, 0, -offset);
            }
        }
        postInvalidateOnAnimation();
    }

    private void onStartScroll() {  //开始触发动作
        abortScroller();
        mNeedStartScroll = false;
    }

    /**
     * Before the child scrolls, a move that reduces the current displacement is taken by this
     * layout. With mMoveDistance 50: dy 80 consumes 50 and resets the content to 0, leaving 30 for
     * the child; dy 20 consumes all 20 and moves the content to 30.
     */
    private void onPreScroll(int dx, int dy, int[] consumed) {
        //开始滑动
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (dy > 0 && mMoveDistance > 0) {
                if (dy > mMoveDistance) {
                    float offset = mMoveDistance;
                    // The float offset is truncated to int by the compound assignment into the int
                    // array.
                    consumed[1] += offset;
                    transContent(0);
                } else {
                    consumed[1] += dy;
                    transContent(mMoveDistance - dy);
                }
            } else if (dy < 0 && mMoveDistance < 0) {
                if (dy < mMoveDistance) {
                    float offset = mMoveDistance;
                    consumed[1] += offset;
                    transContent(0);
                } else {
                    consumed[1] += dy;
                    transContent(mMoveDistance - dy);
                }
            }
        } else {
            if (dx > 0 && mMoveDistance > 0) {
                if (dx > mMoveDistance) {
                    float offset = mMoveDistance;
                    consumed[0] += offset;
                    transContent(0);
                } else {
                    consumed[0] += dx;
                    transContent(mMoveDistance - dx);
                }
            } else if (dx < 0 && mMoveDistance < 0) {
                if (dx < mMoveDistance) {
                    float offset = mMoveDistance;
                    consumed[0] += offset;
                    transContent(0);
                } else {
                    consumed[0] += dx;
                    transContent(mMoveDistance - dx);
                }
            }
        }
    }

    /**
     * unconsumed is the child's leftover delta on the layout's axis. Its sign picks the limit for
     * that pull direction.
     */
    private void onScroll(float unconsumed) {  //滑动
        //滑动距离为0，不处理
        if (unconsumed == 0) {
            return;
        }
        float maxPullDistance;
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (unconsumed > 0) {
                maxPullDistance = mMaxPullUpDistance;
            } else {
                maxPullDistance = mMaxPullDownDistance;
            }
        } else {
            if (unconsumed > 0) {
                maxPullDistance = mMaxPullLeftDistance;
            } else {
                maxPullDistance = mMaxPullRightDistance;
            }
        }

        //当前滑动状态的百分比
        if (maxPullDistance == 0) {
            return;
        }
        float percent = Math.abs(mMoveDistance) / maxPullDistance;

        float b = (float) Math.pow(1 + percent, mCoeffFixFactorPow);

        // The delta is damped more the farther the content is already pulled, then truncated. At
        // rest the divisor is 1, so 30 stays 30. At |mMoveDistance| 1000 of a 2000 limit, percent
        // is 0.5 and the divisor is about 2.5*0.5 + 1.5^1.2 ≈ 2.88, so 30 becomes 10.
        float realUnConsumed = (int) (unconsumed / (mCoeffZoom * (float) Math.pow(percent, mCoeffPow) + mCoeffFix * b));
        // The callback check runs on the proposed displacement before transContent applies it.
        handleDrag(mMoveDistance + mScrollFactor * realUnConsumed);
        transContent(mMoveDistance + realUnConsumed * mScrollFactor);
    }

    /**
     * Fires the callback at most once while the status is default, when the proposed displacement
     * is at least mDragCallDistance on the side chosen by mDragMode. Its sign gates match
     * transContent's.
     */
    private void handleDrag(float distance) {
        if (mNestedDragCallback == null) {
            return;
        }
        // A positive distance is rejected whenever left or top overscroll is off, and a negative
        // one whenever right or bottom is off, on either axis.
        if (!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) {
            if (distance > 0) {
                return;
            }
        }
        if (!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) {
            if (distance < 0) {
                return;
            }
        }
        if (StatusUtil.isDefaultStatus(mStatus)) {
            if (Math.abs(distance) >= mDragCallDistance) {
                LogUtil2.logVerbose(TAG, "drag distance : " + distance);
                if (getOrientation() == LinearLayout.VERTICAL) {
                    if (distance > 0 && mDragMode == DRAG_BEYOND_TOP) {
                        doDragCall();
                    } else if (distance < 0 && mDragMode == DRAG_BEYOND_BOTTOM) {
                        doDragCall();
                    }
                } else {
                    if (distance > 0 && mDragMode == DRAG_BEYOND_LEFT) {
                        doDragCall();
                    } else if (distance < 0 && mDragMode == DRAG_BEYOND_RIGHT) {
                        doDragCall();
                    }
                }
            }
        }
    }

    /**
     * Takes the scroller's current coordinate as the new displacement.
     */
    private void onSpringScroll(float velocity) {
        transContent(velocity);
    }

    private void initScroller() {
        // Guards against creating a second scroller if this is called again.
        if (mScroller != null) {
            return;
        }
        mScroller = new SpringScroller(getContext());
        //Disable the Spring effect of Scroller
        mScroller.setInterceptEnabled(false);

    }

    public void setTopOverScrollEnable(boolean enable) {
        // Each setter recomputes the paired limit from the current screen size, then refreshes
        // mMaxDistance.
        mMaxPullDownDistance = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        mIsTopOverScrollEnabled = enable;
        refreshBound();
    }

    public void setBottomOverScrollEnable(boolean enable) {
        mMaxPullUpDistance = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        mIsBottomOverScrollEnabled = enable;
        refreshBound();
    }

    public void setLeftOverScrollEnable(boolean enable) {
        mMaxPullRightDistance = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        mIsLeftOverScrollEnabled = enable;
        refreshBound();
    }

    public void setRightOverScrollEnable(boolean enable) {
        mMaxPullLeftDistance = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        mIsRightOverScrollEnabled = enable;
        refreshBound();
    }

    /**
     * Both flings start at 0, and mLastScrollX/Y are reset to match, so computeScroll's first
     * delta is measured from the origin.
     */
    private void onPreFling(float velocityX, float velocityY) {
        // 开始发生了弹性滑动，根据速度计算滑动结果
        if (getOrientation() == LinearLayout.VERTICAL) {
            mLastScrollY = 0;
            mScroller.fling(0, 0,
                    0, (int) velocityY,
                    0, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastScrollX = 0;
            mScroller.fling(0, 0,
                    (int) velocityX, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    0, 0);
        }
        invalidate();
    }

    private void overScroll(int orientation, int offset) {
        LogUtil2.logVerbose(TAG, "overScroll, orientation = " + orientation + ", offset = " + offset);
        // Marks the spring as triggered before the scroller is restarted, so later frames take the
        // onSpringScroll path and the edge check does not fire again.
        mIsOverScrollTriggered = true;
        doSpringBack(orientation, offset);
    }

    /**
     * The only place mMoveDistance and the child's translation change. A distance that fails the
     * sign gates or exceeds the larger limit on the axis is dropped, leaving both unchanged.
     */
    private void transContent(float distance) {
        LogUtil2.logVerbose(TAG_FRQ, "transContent : distance = " + distance);

        if (!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) {
            if (distance > 0) {
                return;
            }
        }
        if (!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) {
            if (distance < 0) {
                return;
            }
        }

        if (getOrientation() == LinearLayout.VERTICAL) {
            if (Math.abs(distance) > Math.max(mMaxPullDownDistance,mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(mMaxPullLeftDistance,mMaxPullRightDistance)) {
                return;
            }
        }

        mMoveDistance = distance;

        // Translates the child instead of laying it out again, so its measured position stays
        // fixed.
        if (mContentLayout != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                mContentLayout.setTranslationY(mMoveDistance);
            } else {
                mContentLayout.setTranslationX(mMoveDistance);
            }
        }
    }

    private void abortScroller() {
        // Only stops a scroller that exists and is still running; otherwise this does nothing.
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    //---------Callback------------
    private void doDragCall() { //触发Callback
        // After notifying the listener, it sets a non-default status so handleDrag stays quiet
        // until the status returns to default.
        if (mNestedDragCallback != null) {
            mNestedDragCallback.onDragCall();
            LogUtil2.logVerbose(TAG, "doDragCall : STATUS_SWIPING_TO_LOAD_MORE");

            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
        }
    }

    private void refreshBound() {
        if (getOrientation() == LinearLayout.VERTICAL) {
            mMaxDistance = Math.max(mMaxPullDownDistance,mMaxPullUpDistance);
        } else {
            mMaxDistance = Math.max(mMaxPullLeftDistance,mMaxPullRightDistance);
        }
        LogUtil2.logVerbose(TAG, "mMaxDistance=" + mMaxDistance);
    }

    public void setSpringConfig(double tension, double friction) {
        // mScroller is created in onFinishInflate, so this and setBounceConfig need inflation to
        // have finished.
        mScroller.setSpringConfig(tension, friction);
    }

    public void setBounceConfig(double tension, double friction) {
        mScroller.setBounceConfig(tension, friction);
    }

    public void setVelocityMultiplier(float velocity) {
        mMultiplier = velocity;
    }

    /**
     * @param offset 拖拽超过该距离时触发回调
     */
    public void setDragCallDistance(float offset) {
        mDragCallDistance = offset;
    }

    /**
     * 添加Callback和触发回调的距离
     * @param callback
     * @param distance 滑动距离
     */
    public void addDragCallback(DragCallback callback, float distance) {
        mNestedDragCallback = callback;
        mDragCallDistance = distance;
    }

    public void addDragCallback(DragCallback callback) {
        this.mNestedDragCallback = callback;
    }

    public void removeDragCallback() {
        this.mNestedDragCallback = null;
    }

    /**
     * @param mode 触发回调的条件：DRAG_BEYOND_TOP 为向上滑到顶部后触发
     *             DRAG_BEYOND_BOTTOM 为向下滑到底部后触发
     *             DRAG_BEYOND_LEFT 为向左滑到左侧后触发
     *             DRAG_BEYOND_RIGHT 为向右滑到右侧后触发
     */
    public void setDragCallMode(int mode) {
        // Values outside DRAG_BEYOND_TOP to DRAG_BEYOND_RIGHT are ignored, and the previous mode
        // is kept.
        if (mode >= DRAG_BEYOND_TOP && mode <= DRAG_BEYOND_RIGHT) {
            mDragMode = mode;
        }
    }

    /**
     * @param factor 滚动系数，下拉为负数，上拉为正数
     */
    public void setScrollFactor(Float factor) {
        // Unboxes the Float, so a null argument throws.
        mScrollFactor = factor;
    }

    /**
     * 查询当前滚动系数
     * @return 返回值为滚动系数，下拉为负数，上拉为正数
     */
    public float getScrollFactor() {
        return mScrollFactor;
    }

    public float getMultiplier() {
        return mMultiplier;
    }

    public void setMultiplier(float mMultiplier) {
        this.mMultiplier = mMultiplier;
    }

    /**
     * 重置回弹效果
     */
    public void resetSpring() {
        LogUtil2.logVerbose(TAG, "directReset: mMoveDistance=" + mMoveDistance);
        // Sets the trigger flag first so computeScroll treats the scroller's positions as
        // spring-back positions and does not check for an edge.
        mIsOverScrollTriggered = true;

        if (getOrientation() == LinearLayout.VERTICAL) {
            // Springs back from the current displacement, truncated to int, with both bounds at 0,
            // then schedules frames so computeScroll applies each position.
            mScroller.springBackY((int) mMoveDistance, 0, 0);
        } else {
            mScroller.springBackX((int) mMoveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    private void setStatus(int status) {
        LogUtil2.logVerbose(TAG, "setStatus from:" + mStatus + " to:" + status);
        mStatus = status;
        StatusUtil.printStatus(status);
    }

    /**
     * 触发回调的callback接口
     */
    public interface DragCallback {
        void onDragCall();
    }
}
