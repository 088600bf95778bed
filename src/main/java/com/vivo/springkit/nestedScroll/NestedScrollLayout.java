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

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.IVivoHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;

import com.vivo.springkit.R;
import com.vivo.springkit.scroller.SpringScroller;
import com.vivo.springkit.snap.FlingSnapHelper;
import com.vivo.springkit.util.LogUtil2;
import com.vivo.springkit.util.physics.SpringCurve;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that stretches its content child with a spring, vertically or horizontally, when the child can not scroll
 * any further.
 */
public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
    public static final float MILLISECONDS_PER_INCH = 100;
    /**
     * Default friction and tension for the spring used when the content is a ViewPager2;
     * onFinishInflate gives them to the scroller only in that case.
     */
    public static final float DEFAULT_VP_SPRING_FRICTION = 30f;
    public static final float DEFAULT_VP_SPRING_TENSION = 250f;

    protected final String TAG = "NestedScrollLayout";
    /**
     * Multiplies the damped drag in onScroll; the default -1 flips its sign, so a positive
     * unconsumed scroll distance becomes a negative translation of the content.
     */
    private float mScrollFactor = -1;

    /**
     * True while the scroller drives a spring: set when a fling hits an edge or a stretched drag
     * is released, cleared in computeScroll once the scroller stops. While it is set,
     * dispatchTouchEvent may swallow cross-axis moves and computeScroll writes the scroller
     * position to the content.
     */
    protected boolean mIsOverScrollTriggered = false;
    /**
     * Set while a nested drag stretches the content with dynamic intercept control on, and cleared
     * in onStopNestedScroll.
     */
    protected boolean mIsOverDragTriggered = false;
    protected boolean mIsTopOverScrollEnabled = true;
    protected boolean mIsBottomOverScrollEnabled = true;
    protected boolean mIsLeftOverScrollEnabled = true;
    protected boolean mIsRightOverScrollEnabled = true;
    /**
     * Current translation of the content along the orientation, in pixels. 0 is at rest and
     * positive means shifted down or right; only transContent writes it.
     */
    protected float mMoveDistance;
    /**
     * Raw screen coordinates of the ACTION_DOWN. Moves do not update them, so the deltas in
     * dispatchTouchEvent measure total travel since the down.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    protected View mNestedScrollingTarget;
    protected SpringScroller mScroller;
    /**
     * Becomes true on the third move of a gesture; until then each move re-decides whether
     * ancestors may intercept.
     */
    private boolean mConsumeMoveEvent = false;
    private int mMoveIndex = 0;
    /**
     * When false, dispatchTouchEvent swallows every event and no child sees any.
     */
    private boolean mIsTouchEnable = true;
    /**
     * Static intercept control: when true, the first moves of a gesture ask the parent and the
     * registered views not to intercept moves along the orientation, and ACTION_UP or
     * ACTION_CANCEL lets them intercept again.
     */
    private boolean mIsDisalowIntecept = false;
    /**
     * Dynamic intercept control: when true, stretching by a nested drag blocks interception and
     * onStopNestedScroll releases it.
     */
    protected boolean mIsDynamicDisallowIntercept = true;
    /**
     * Further ancestors, beyond the direct parent, that receive the same disallow-intercept
     * requests; null entries are skipped.
     */
    private final List<ViewParent> mDisallowInterceptViews = new ArrayList<>();
    /**
     * True from ACTION_DOWN until onStartScroll aborts a running spring, so a move can stop the
     * spring only once per gesture; it also gates mIsTouchMove.
     */
    private boolean mNeedStartScroll = false;
    /**
     * spring velocity multiplier
     */
    private float mMultiplier = 1;

    /** If overScroll, the drag is divided by the damping res = K1 * (s1 / s0)^N + K2 * (1 + s1 / s0)^M
     * K1 default valueis 2.5f **/
    private float mCoeffZoom = 2.5f;
    /** N default valueis 1f **/
    private float mCoeffPow = 1f;
    /** K2 default valueis 1f **/
    private float mCoeffFix = 1f;
    /** M default valueis 1.2f **/
    private float mCoeffFixFactorPow = 1.2f;

    /**
     * Index of the content child, -1 until initContentView picks one; once chosen, later calls
     * keep it.
     */
    private int mContentIndex = -1;
    private View mContentLayout;

    /** Last scroller position Y **/
    private int mLastScrollY;

    /** Last scroller position X **/
    private int mLastScrollX;

    protected final int[] mNestedScrollingV2ConsumedCompat = new int[2];
    /**
     * True when the content is a ViewPager2, whether detected in initContentView or set by
     * setIsViewPager. It switches the spring config, the velocity source and the over-fling calls.
     */
    private boolean mIsViewPager = false;

    /**
     * When false, onNestedScroll still forwards to the nested parent but no longer stretches the
     * content.
     */
    private boolean mEnableOverDrag = true;

    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mVpSpringFriction = DEFAULT_VP_SPRING_FRICTION;
    private float mVpSpringTension = DEFAULT_VP_SPRING_TENSION;
    /**
     * Thresholds given to the scroller on a vertical ViewPager spring back; values of 0 or less,
     * such as the default -1, leave the scroller's own thresholds in place.
     */
    private int mDisplacementThreshold = -1;
    private int mVelocityThreshold = -1;
    private NestedScrollListener mNestedListener;

    // Over-scroll distances set by the user
    private int mUserMaxPullUpDistance;
    private int mUserMaxPullDownDistance;
    private int mUserMaxPullLeftDistance;
    private int mUserMaxPullRightDistance;
    /**
     * Effective limits read by onScroll and transContent: the user value when above 0, else the
     * screen height or width, and 0 when that edge's over-scroll is off. A 0 limit makes onScroll
     * ignore pulls in that direction.
     */
    private int mMaxPullUpDistance;
    private int mMaxPullDownDistance;
    private int mMaxPullLeftDistance;
    private int mMaxPullRightDistance;

    /**
     * Optional velocity source for a spring back; doSpringBack reads it only when mIsViewPager is
     * true.
     */
    private IVivoHelper mVivoPagerSnapHelper;
    /**
     * Optional velocity source that, when set, overrides every other velocity in doSpringBack.
     */
    private FlingSnapHelper mFlingSnapHelper;

    /**
     * When true, an ACTION_DOWN outside the first child starts a drag in which the content follows
     * the finger directly.
     */
    private boolean allowedListenOutOfChild = false;
    /**
     * True for a drag that began outside the child. dispatchTouchEvent translates the content by
     * the raw delta and releases it through onStopNestedScroll on ACTION_UP or ACTION_CANCEL.
     */
    boolean isDrag = false;

    /**
     * Whether nested scrolls are forwarded to this layout's own nested-scrolling parent. It is
     * kept separately because setNestedChildEnable can run from the constructor before
     * mChildHelper exists.
     */
    private boolean mChildHelperNestedScrollingEnabled = false;
    private final NestedScrollingChildHelper mChildHelper;

    /**
     * Scratch arrays reused on each dispatch to the nested parent; dispatchNestedPreScroll and
     * dispatchNestedScroll overwrite them.
     */
    protected int[] mParentOffsetInWindow = new int[2];
    protected int[] mParentConsumed = new int[2];
    /**
     * True during a touch gesture that began while no spring had yet been stopped; onPreScroll
     * pre-dispatches an unstretched scroll to the nested parent only then.
     */
    private boolean mIsTouchMove = false;
    /**
     * When true, cross-axis moves made while a spring runs are consumed here and never reach the
     * child.
     */
    private boolean mIsConsumeMoveEvent = true;
    /**
     * Set by setPageScrollStateChangeEnd; with a ViewPager content it lets computeScroll stop the
     * scroller once the pager can scroll both ways.
     */
    private boolean mIsPageScrollEnd = false;
    protected final NestedScrollingParentHelper mParentHelper;
    /**
     * Constructor used when inflating a view from XML.
     */
    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML with a default style attribute.
     * <p/>
     * The method onFinishInflate() will be called after all children have been added.
     *
     * @param context the Context the view is running in, through which it can access the current theme,
     * resources, etc.
     * @param attrs the attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource
     * that supplies default values for the view. Can be 0 to not look for defaults.
     * @see View#View(Context, AttributeSet, int)
     */
    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read in the order TypedArray reports them, and each maps to a public
        // setter, so XML and code take the same path.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            int size = typedArray.getIndexCount();
            for (int i = 0; i < size; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowIntercept(typedArray.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(typedArray.getBoolean(attr, true));
                } else if (attr == R.styleable.NestedScrollLayout_nested_scrolling_enable) {
                    // mChildHelper is still null at this point, so setNestedChildEnable only
                    // stores the flag; it is applied to the helper below.
                    setNestedChildEnable(typedArray.getBoolean(attr, false));
                }
            }
        } finally {
            typedArray.recycle();
        }

        mParentHelper = new NestedScrollingParentHelper(this);
        mChildHelper = new NestedScrollingChildHelper(this);
        // Below Lollipop, nested scrolling stays off, and the nested callbacks of this class skip
        // their work on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Enable nested scrolling for this view.
            setNestedScrollingEnabled(true);
            mChildHelper.setNestedScrollingEnabled(mChildHelperNestedScrollingEnabled);
        }
    }

    /**
     * Runs after inflation and again from onViewAdded for every added child, so each step must
     * tolerate repeats. initScroller creates the scroller only once, while the pull limits and the
     * scroll-change listener are recomputed each time. initContentView throws when there is no
     * child at the chosen index.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil2.logVerbose(TAG, "onFinishInflate");
        initContentView();
        initScroller();
        // The ViewPager spring config is applied here only if mIsViewPager is already true; later
        // setters go through resetSpringParameter.
        if (mIsViewPager) {
            mScroller.setSpringConfig(mVpSpringTension, mVpSpringFriction);
        }
        // Set up the maximum slide distance of the View
        setMaxPullDistance();
        initScrollChangeListener();
    }

    /**
     * Re-runs the full setup for each child added, including children added during inflation
     * before onFinishInflate itself runs.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LogUtil2.logVerbose(TAG, "onViewAdded");
        onFinishInflate();
    }

    /**
     * Set up the maximum slide distance of the View
     */
    private void setMaxPullDistance() {
        // A user limit above 0 wins over the screen size, and a disabled edge gives 0. The left
        // limit follows the right-edge flag and the right limit follows the left-edge flag, the
        // same pairing used by setRightOverScrollEnable and setLeftOverScrollEnable. For example,
        // with no user values and a 2400-pixel-high screen, both vertical limits become 2400.
        int screenHeight = ViewScrollUtils.getScreenHeight(getContext());
        int screenWidth = ViewScrollUtils.getScreenWidth(getContext());
        // top
        if (mUserMaxPullDownDistance > 0) {
            mMaxPullDownDistance = mIsTopOverScrollEnabled ? mUserMaxPullDownDistance : 0;
        } else {
            mMaxPullDownDistance = mIsTopOverScrollEnabled ? screenHeight : 0;
        }
        // bottom
        if (mUserMaxPullUpDistance > 0) {
            mMaxPullUpDistance = mIsBottomOverScrollEnabled ? mUserMaxPullUpDistance : 0;
        } else {
            mMaxPullUpDistance = mIsBottomOverScrollEnabled ? screenHeight : 0;
        }

        // left
        if (mUserMaxPullLeftDistance > 0) {
            mMaxPullLeftDistance = mIsRightOverScrollEnabled ? mUserMaxPullLeftDistance : 0;
        } else {
            mMaxPullLeftDistance = mIsRightOverScrollEnabled ? screenWidth : 0;
        }
        // right
        if (mUserMaxPullRightDistance > 0) {
            mMaxPullRightDistance = mIsLeftOverScrollEnabled ? mUserMaxPullRightDistance : 0;
        } else {
            mMaxPullRightDistance = mIsLeftOverScrollEnabled ? screenWidth : 0;
        }
    }

    private void initContentView() {
        // Scans until a child is a RecyclerView, a NestedScrollView or a ViewPager2. Each child
        // that does not match sets the index to 0, so the first child is used when nothing
        // matches. For example, children [TextView, RecyclerView] give index 1, and [TextView,
        // ImageView] give 0.
        if (mContentIndex == -1) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LogUtil2.logVerbose(TAG, i + " = " + child.getClass());
                if (child instanceof RecyclerView || child instanceof NestedScrollView) {
                    mContentIndex = i;
                    break;
                }
                try {
                    // ViewPager2 is looked up by name, so the layout also runs without that
                    // library; a ClassNotFoundException just treats the child as not matching.
                    Class<?> vpClass = Class.forName("androidx.viewpager2.widget.ViewPager2");
                    if (vpClass.isInstance(child)) {
                        mIsViewPager = true;
                        mContentIndex = i;
                        break;
                    }
                } catch (ClassNotFoundException ignored) {
                    // ViewPager2 is not on the class path
                }
                mContentIndex = 0;
            }
        }
        LogUtil2.logVerbose(TAG, "Is ViewPager?= " + mIsViewPager);
        // getChildAt returns null for an index out of range, which turns into the exception below.
        mContentLayout = getChildAt(mContentIndex);
        if (mContentLayout == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
    }

    /**
     * After the default pass, every child is measured again with its margins against this view's
     * specs; measureChildWithMargins needs MarginLayoutParams, which LinearLayout's layout params
     * provide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先调用super的onMeasure方法，即默认的测量主布局
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量所有子布局
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            final View child = getChildAt(index);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * Only the content child is placed, at the padding plus its margins and at its measured size.
     * Its stretch is applied as a translation, so layout never has to change, and no other child
     * is laid out here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) mContentLayout.getLayoutParams();
        mContentLayout.layout(getPaddingLeft() + params.leftMargin, getPaddingTop() + params.topMargin,
                getPaddingLeft() + params.leftMargin + mContentLayout.getMeasuredWidth(),
                getPaddingTop() + params.topMargin + mContentLayout.getMeasuredHeight());
    }

    /**
     * Aborts any running spring or fling when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        abortScroller();
    }

    /**
     * Disallow the parent view to intercept touch event
     *
     * @param enable if enable is true, disallow the parent view to intercept touch event.
     */
    public void setDisallowInterceptEnable(boolean enable) {
        // Has the same effect as setDisallowIntercept; both write mIsDisalowIntecept.
        LogUtil2.logVerbose(TAG, "setDisalowInterceptEnable, enable = " + enable);
        mIsDisalowIntecept = enable;
    }

    /**
     * @param disallow Whether to disable the parent view intercepting events, the default is false.
     */
    public void setDisallowIntercept(boolean disallow) {
        LogUtil2.logVerbose(TAG, "setDisallowIntercept, disallow = " + disallow);
        mIsDisalowIntecept = disallow;
    }

    /**
     * Dynamically control whether the parent view is disallowed to intercept events
     *
     * @param enable The default is true. When true, the parents are disallowed to intercept events while over-dragging.
     */
    public void setDynamicDisallowInterceptEnable(boolean enable) {
        LogUtil2.logVerbose(TAG, "setDynamicDisallowInterceptEnable, enable = " + enable);
        mIsDynamicDisallowIntercept = enable;
    }

    /**
     * Set whether to respond to touch events
     *
     * @param enable Set whether to respond to touch events
     */
    public void setTouchEnable(boolean enable) {
        // Takes effect on the next event, because dispatchTouchEvent checks it first.
        mIsTouchEnable = enable;
    }

    /**
     * If true, open nested scrolling as a child
     *
     * @param enable set enable
     */
    public void setNestedChildEnable(boolean enable) {
        LogUtil2.logVerbose(TAG, "setNestedChildEnable: " + enable);
        mChildHelperNestedScrollingEnabled = enable;
        // mChildHelper is null while the constructor is still reading attributes; the stored flag
        // is applied once the helper exists.
        if (null != mChildHelper) {
            mChildHelper.setNestedScrollingEnabled(enable);
        }
    }

    /**
     * Returns true if nested scrolling is enabled for this view.
     *
     * @return If true, open nested scrolling.
     */
    public boolean isNestedChildEnabled() {
        return mChildHelperNestedScrollingEnabled;
    }

    /**
     * Add viewparent to the control list
     *
     * @param interceptView view
     */
    public void addDisallowInterceptView(ViewParent interceptView) {
        // Duplicates are allowed, and each remove call drops one occurrence.
        mDisallowInterceptViews.add(interceptView);
    }

    /**
     * Remove viewparent from  the control list
     *
     * @param interceptView view
     */
    public void removeDisallowInterceptView(ViewParent interceptView) {
        mDisallowInterceptViews.remove(interceptView);
    }

    /**
     * clear DisallowIntercept List
     */
    public void clearDisallowInterceptViews() {
        mDisallowInterceptViews.clear();
    }

    /**
     * Requests that the views of the control list not attempt to intercept touch events.
     *
     * @param disallowIntercept If true, the views are asked not to intercept touch events.
     */
    private void requestDisallowIntercept(boolean disallowIntercept) {
        // Each call reaches every registered view in insertion order.
        for (ViewParent interceptView : mDisallowInterceptViews) {
            if (interceptView != null) {
                interceptView.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /**
     * Reached when no child consumed the event. With out-of-child listening on, an ACTION_DOWN
     * outside the first child sets isDrag, and returning true keeps the rest of the gesture coming
     * to this view, so dispatchTouchEvent can drag the content.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowedListenOutOfChild) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (!inChild(x, y)) {
                    isDrag = true;
                }
            }
        }
        return super.onTouchEvent(event) || isDrag;
    }

    /**
     * Is it in the area of the child?
     *
     * @param x default event.getX();
     * @param y default event.getY();
     * @return true if the point is inside the first child
     */
    private boolean inChild(int x, int y) {
        // Tests the child at index 0, which is not always the content child, and shifts its
        // vertical bounds by this view's scrollY; the right and bottom edges are exclusive.
        if (getChildCount() > 0) {
            final int scrollY = getScrollY();
            final View child = getChildAt(0);
            return !(y < child.getTop() - scrollY || y >= child.getBottom() - scrollY || x < child.getLeft() || x >= child.getRight());
        }
        return false;
    }

    /**
     * Controls whether cross-axis moves are swallowed while a spring runs; dispatchTouchEvent
     * reads it.
     */
    public void setConsumeMoveEvent(boolean consume) {
        LogUtil2.logVerbose(TAG, "setConsumeMoveEvent: " + consume);
        mIsConsumeMoveEvent = consume;
    }

    /**
     * Runs before any interception, so it sees every event of a gesture. ACTION_DOWN resets
     * per-gesture state. ACTION_MOVE may stop a running spring, swallow cross-axis moves, drag the
     * content for an out-of-child drag and set the intercept policy. ACTION_UP and ACTION_CANCEL
     * restore interception and release an out-of-child drag. Every path that does not return true
     * hands the event to the normal ViewGroup dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch disabled: consume every event
        if (!mIsTouchEnable) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil2.logVerbose(TAG, "MotionEvent.ACTION_DOWN");
                mNeedStartScroll = true;
                mMoveIndex = 0;
                mConsumeMoveEvent = false;
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the down point. For example, a down at raw y 500 and a
                // move at 560 give deltaY 60, whatever moves came between.
                float deltaX = ev.getRawX() - mLastX;
                float deltaY = ev.getRawY() - mLastY;
                mDeltaX = deltaX;
                mDeltaY = deltaY;
                // mIsTouchMove can become true only before onStartScroll has cleared
                // mNeedStartScroll in this gesture.
                if (mNeedStartScroll) {
                    mIsTouchMove = true;
                }
                // While a spring runs, the first move along the orientation stops it so the finger
                // takes over. A move across the orientation is swallowed when mIsConsumeMoveEvent
                // is set, so the child never sees it.
                if (mIsOverScrollTriggered) {
                    if (getOrientation() == VERTICAL) {
                        if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            // prepare viewpager moving
                            if (mNeedStartScroll) {
                                onStartScroll();
                            }
                        } else {
                            if (mIsConsumeMoveEvent) {
                                LogUtil2.logVerbose(TAG, "VERTICAL consume");
                                return true;
                            }
                        }
                    } else if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            // prepare viewpager moving
                            if (mNeedStartScroll) {
                                onStartScroll();
                            }
                        } else {
                            if (mIsConsumeMoveEvent) {
                                LogUtil2.logVerbose(TAG, "HORIZONTAL consume");
                                return true;
                            }
                        }
                    }
                }
                // An out-of-child drag sets the translation to the total finger travel, undamped,
                // limited only by the checks in transContent.
                if (isDrag) {
                    if (getOrientation() == VERTICAL) {
                        transContent(deltaY);
                    } else {
                        transContent(deltaX);
                    }
                }

                // Within the first moves, let the parents intercept only across the layout's orientation
                if (!mConsumeMoveEvent && mIsDisalowIntecept) {
                    // The first three moves each re-evaluate. In a vertical layout, deltas of 10
                    // across and 30 along ask the parent and the registered views not to
                    // intercept, while 30 across and 10 along let them intercept. A tie counts as
                    // horizontal travel in both orientations.
                    final ViewParent parent = getParent();
                    if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestDisallowIntercept(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestDisallowIntercept(false);
                        }
                    } else {
                        if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestDisallowIntercept(true);
                        } else {
                            LogUtil2.logVerbose(TAG, "request X");
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestDisallowIntercept(false);
                        }
                    }
                }
                // Trace: moves 1 to 3 run the intercept check and the third sets
                // mConsumeMoveEvent, so from the fourth move on the decision stays as it was.
                mMoveIndex++;
                if (! mConsumeMoveEvent && mMoveIndex > 2) {
                    mConsumeMoveEvent = true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                LogUtil2.logVerbose(TAG, "MotionEvent.ACTION_UP/ACTION_CANCEL");
                // Cleared so that a later nested pre-scroll without a touch, such as a fling, is
                // not forwarded by the unstretched branch of onPreScroll.
                mIsTouchMove = false;
                // Allow the parents to intercept again
                if (mIsDisalowIntecept) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestDisallowIntercept(false);
                }
                // A drag started outside the child is released like a nested scroll.
                if (isDrag) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // onStopNestedScroll springs the content back from the drag's last
                        // translation, the same release path as a nested drag.
                        onStopNestedScroll(mContentLayout);
                    }
                }
                isDrag = false;
                break;
            default:
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /*************************************************Event Handle Begin*************************************************/

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // A new nested scroll arriving while a spring runs notifies the listener that the spring
        // was cancelled. The layout then starts its own nested scroll toward its parent on the
        // axis of its orientation only, so a vertical layout never offers horizontal scroll
        // upward.
        super.onNestedScrollAccepted(child, target, axes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onNestedScrollAccepted");
            if (mIsOverScrollTriggered && null != mNestedListener) {
                mNestedListener.onScrollCancel();
            }
            mParentHelper.onNestedScrollAccepted(child, target, axes);
            if (getOrientation() == VERTICAL) {
                mChildHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
            } else {
                mChildHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_HORIZONTAL);
            }
        }
    }

    /**
     * Accepts only scrolls that include the orientation's axis. It first resets the scroller's
     * displacement and velocity thresholds, so values set for a ViewPager spring back do not carry
     * into this gesture; mScroller must already exist, which the setup in onFinishInflate ensures.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onStartNestedScroll and reset Displacement+Velocity threshold");
            mScroller.resetDisplacementThreshold();
            mScroller.resetVelocityThreshold();
            if (getOrientation() == VERTICAL) {
                return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }
        return false;
    }

    /**
     * Forwards to onPreScroll, which takes back any stretch before the child scrolls.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onNestedPreScroll, dx = " + dx + ", dy = " + dy + ", mMoveDistance = " + mMoveDistance);
            onPreScroll(dx, dy, consumed);
        }
    }

    /**
     * The child's leftover distance goes first to this layout's own nested parent. If nothing took
     * it, the direct parent is asked not to intercept, so the stretch keeps the gesture. The
     * unconsumed distance plus the window offset from that dispatch then drives onScroll; for
     * example, 30 unconsumed pixels with no parent movement stretch the content by a damped 30.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final boolean scrolled = mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                    mParentOffsetInWindow);
            LogUtil2.logVerbose(TAG, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + mParentOffsetInWindow[0] + ", "
                    + mParentOffsetInWindow[1]);
            // if no nested-scrolling parent took the scroll
            if (!scrolled) {
                final ViewParent parent = getParent();
                if (parent != null) {
                    // keep the parent from intercepting
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            // feed the unconsumed distance into the over-drag
            if (mEnableOverDrag) {
                LogUtil2.logVerbose(TAG, "target.getY=" + target.getY() + " , target.getX=" + target.getX() + " , mConsumeMoveEvent=" + mConsumeMoveEvent);
                if (getOrientation() == VERTICAL) {
                    LogUtil2.logVerbose(TAG, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
                    onScroll(dyUnconsumed + mParentOffsetInWindow[1]);
                } else {
                    LogUtil2.logVerbose(TAG, "onNestedScroll, dxConsumed = " + dxConsumed + ", dxUnconsumed = " + dxUnconsumed);
                    onScroll(dxUnconsumed + mParentOffsetInWindow[0]);
                }
            }
        }
    }

    /**
     * Ends a nested drag or an out-of-child drag. A non-zero stretch, truncated to an int (12.7
     * becomes 12), starts the scroller's spring back and sets mIsOverScrollTriggered.
     * computeScroll then writes each scroller position to the content through onSpringScroll until
     * the scroller stops, and postInvalidateOnAnimation starts those frames.
     */
    @Override
    public void onStopNestedScroll(@NonNull View child) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
            mParentHelper.onStopNestedScroll(child);
            if(mIsDynamicDisallowIntercept) {
                mIsOverDragTriggered = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                requestDisallowIntercept(false);
            }
            if (mMoveDistance != 0) {
                mIsOverScrollTriggered = true;
                if (getOrientation() == VERTICAL) {
                    mScroller.springBackY((int) mMoveDistance, 0, 0);
                } else {
                    mScroller.springBackX((int) mMoveDistance, 0, 0);
                }
                postInvalidateOnAnimation();
            }
            mChildHelper.stopNestedScroll();
        }
    }

    /**
     * Returns true to take the fling away from the child. At rest, a negative velocity with top or
     * left over-scroll off, or a positive one with bottom or right off, is left to the child
     * without a shadow fling. A running spring always takes the fling. While stretched, a fling
     * whose sign matches the stretch is taken, for example mMoveDistance 40 with velocityY 1500.
     * Otherwise a shadow fling starts and the child flings too.
     */
    private boolean startFlingIfNeed(float velocityX, float velocityY) {
        LogUtil2.logVerbose(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = "
                + velocityY + ", moveDistance = " + mMoveDistance);
        if (mMoveDistance == 0) {
            if (getOrientation() == VERTICAL) {
                if (!mIsTopOverScrollEnabled && velocityY < 0) {
                    return false;
                } else if (!mIsBottomOverScrollEnabled && velocityY > 0) {
                    return false;
                }
            } else {
                if (!mIsLeftOverScrollEnabled && velocityX < 0) {
                    return false;
                } else if (!mIsRightOverScrollEnabled && velocityX > 0) {
                    return false;
                }
            }
        }
        // if we are overscrolling now, cancle possible fling.
        if (mIsOverScrollTriggered) {
            LogUtil2.logVerbose(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (getOrientation() == VERTICAL) {
            // While stretched, a fling with the same sign as the stretch is consumed.
            if (((velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0))) {
                LogUtil2.logVerbose(TAG, "PreFling forbidden!");
                return true;
            }
        } else {
            if (((velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0))) {
                LogUtil2.logVerbose(TAG, "PreFling forbidden!");
                return true;
            }
        }
        onPreFling(velocityX, velocityY);
        return false;
    }

    /**
     * A fling this layout takes is never offered to the nested parent; otherwise the parent may
     * still claim it.
     */
    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return startFlingIfNeed(velocityX, velocityY) || mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
        } else {
            return false;
        }
    }

    /**
     * Flings are only passed upward here; this layout's own fling tracking starts in
     * onNestedPreFling.
     */
    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        } else {
            return true;
        }
    }

    /*************************************************Event Handle End*************************************************/

    @Override
    public void computeScroll() {
        // Compute the scroller's current values
        boolean finish = mScroller == null || mScroller.isFinished() || !mScroller.computeScrollOffset();
        // finish is true when there is no scroller, when it has stopped, or when
        // computeScrollOffset reports no further step.
        if (finish) {
            LogUtil2.logVerbose(TAG, "isFinish=" + finish);
        }

        if (!finish) {
            int y;
            int x;

            // Two phases share this branch. During a shadow fling, positions start at 0 from
            // onPreFling, and each frame's step is checked against the content's edges; once the
            // content can no longer scroll that way, overScroll switches to a spring that uses the
            // fling's velocity. During a spring, the scroller position is the translation itself,
            // so getCurrY 35 puts the content 35 pixels down.
            if (getOrientation() == VERTICAL) {
                y = mScroller.getCurrY();
                int dy = y - mLastScrollY;
                mLastScrollY = y;

                // 在 ACTION_MOVE 阶段能够实时预测是否发生拉伸，但是突发拉伸(快速滑动) 操作需要实时计算
                if (!mIsOverScrollTriggered && dy < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollUp(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_DOWN overScroll");
                    overScroll(ScrollType.ORIENTATION_DOWN, dy);
                } else if (!mIsOverScrollTriggered && dy > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollDown(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_UP overScroll");
                    overScroll(ScrollType.ORIENTATION_UP, dy);
                } else if (mIsOverScrollTriggered) {
                    onSpringScroll(y);
                }
            } else {
                x = mScroller.getCurrX();
                int dx = x - mLastScrollX;
                mLastScrollX = x;

                // 在 ACTION_MOVE 阶段能够实时预测是否发生拉伸，但是突发拉伸(快速滑动) 操作需要实时计算
                if (!mIsOverScrollTriggered && dx < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollLeft(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_RIGHT overScroll");
                    overScroll(ScrollType.ORIENTATION_RIGHT, dx);
                } else if (!mIsOverScrollTriggered && dx > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollRight(mContentLayout)) {
                    LogUtil2.logVerbose(TAG, "ORIENTATION_LEFT overScroll");
                    overScroll(ScrollType.ORIENTATION_LEFT, dx);
                } else if (mIsOverScrollTriggered) {
                    onSpringScroll(x);
                }
            }

            boolean invalidate = true;
            // With a ViewPager whose page scroll has ended, a pager that can scroll both ways is
            // at neither end, so the scroller is aborted instead of drawing another frame.
            if (mIsViewPager && mIsPageScrollEnd) {
                if (getOrientation() == HORIZONTAL) {
                    if (ViewScrollUtils.canScrollLeft(mContentLayout) && ViewScrollUtils.canScrollRight(mContentLayout)) {
                        invalidate = false;
                        LogUtil2.logVerbose(TAG, "HORIZONTAL - invalidate false");
                    }
                } else {
                    if (ViewScrollUtils.canScrollUp(mContentLayout) && ViewScrollUtils.canScrollDown(mContentLayout)) {
                        LogUtil2.logVerbose(TAG, "VERTICAL - invalidate false");
                        invalidate = false;
                    }
                }
            }

            if (invalidate) {
                invalidate();
            } else {
                abortScroller();
            }
        } else {
            // The scroller has stopped: a finished spring is reported to the listener, and the
            // flag is cleared so the next fling or drag starts fresh.
            if (mIsOverScrollTriggered && (null != mNestedListener)) {
                mNestedListener.onScrollEnd();
            }
            mIsOverScrollTriggered = false;
            LogUtil2.logVerbose(TAG, "OnFlingOverScrollEnd");
        }
    }

    /**
     * Start the spring back after a fling reached an edge
     *
     * @param type : the over-scroll direction
     */
    private void doSpringBack(int type, float moveDistance) {
        // The chosen velocity is handed to the scroller with its sign reversed. Sources are tried
        // in order, each overriding the one before: the scroller's current velocity, the
        // mVivoPagerSnapHelper value for a ViewPager, then mFlingSnapHelper when set. For example,
        // a scroller velocity of 1800.6 becomes 1800, times 1.5 gives 2700, and the scroller gets
        // -2700. moveDistance is only logged.
        LogUtil2.logVerbose(TAG, "doSpringBack orientation=" + type + " , offset = " + moveDistance);
        int velocity = 0;
        if (getOrientation() == VERTICAL) {
            velocity = (int) mScroller.getCurrVelocityY();
            if (mIsViewPager && mVivoPagerSnapHelper != null) {
                velocity = (int) mVivoPagerSnapHelper.getVPInterpolatorVel();
                LogUtil2.logVerbose("VivoPagerSnapHelper", "doSpringBack velocity=" + velocity);
            }
            if (null != mFlingSnapHelper) {
                velocity = (int) mFlingSnapHelper.getVelocity();
                LogUtil2.logVerbose("FlingSnapHelper", "doSpringBack velocity=" + velocity);
            }
            velocity = (int) (velocity * mMultiplier);
            LogUtil2.logVerbose(TAG, "doSpringBack velocityY=" + velocity);
            // Only the vertical ViewPager path applies the user thresholds, and only values above
            // 0.
            if (mIsViewPager) {
                mScroller.pagerOverFlingY(0, 0, -velocity);
                if (mDisplacementThreshold > 0) {
                    mScroller.setDisplacementThreshold(mDisplacementThreshold);
                }
                if (mVelocityThreshold > 0) {
                    mScroller.setVelocityThreshold(mVelocityThreshold);
                }
            } else {
                // Both vertical types make the same call; any other type starts nothing here,
                // though the invalidation below still happens.
                if (type == ScrollType.ORIENTATION_DOWN) {
                    mScroller.overFlingY(0, 0, -velocity);
                } else if (type == ScrollType.ORIENTATION_UP) {
                    mScroller.overFlingY(0, 0, -velocity);
                }
            }
        } else if (getOrientation() == HORIZONTAL) {
            velocity = (int) mScroller.getCurrVelocityX();
            if (mIsViewPager && mVivoPagerSnapHelper != null) {
                velocity = (int) mVivoPagerSnapHelper.getVPInterpolatorVel();
                LogUtil2.logVerbose("VivoPagerSnapHelper", "doSpringBack velocity=" + velocity);
            }
            if (null != mFlingSnapHelper) {
                velocity = (int) mFlingSnapHelper.getVelocity();
                LogUtil2.logVerbose("FlingSnapHelper", "doSpringBack velocity=" + velocity);
            }
            velocity = (int) (velocity * mMultiplier);
            LogUtil2.logVerbose(TAG, "doSpringBack velocityX=" + velocity);

            if (mIsViewPager) {
                mScroller.pagerOverFlingX(0, 0, -velocity);
            } else {
                if (type == ScrollType.ORIENTATION_RIGHT) {
                    mScroller.overFlingX(0, 0, -velocity);
                } else if (type == ScrollType.ORIENTATION_LEFT) {
                    mScroller.overFlingX(0, 0, -velocity);
                }
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Stops a running spring once per gesture so the finger takes over from the animation.
     */
    private void onStartScroll(){
        abortScroller();
        mNeedStartScroll = false;
    }

    /**
     * Consume the scroll that reduces the current stretch first and pass the rest to the nested-scrolling parent
     *
     * @param dx : horizontal scroll distance
     * @param dy : vertical scroll distance
     * @param consumed : the distances consumed, as returned to dispatchNestedPreScroll
     */
    protected void onPreScroll(int dx, int dy, @NonNull int[] consumed) {
        // Reverses an existing stretch before the child scrolls. A scroll pointing back toward
        // rest consumes up to the stretch: with mMoveDistance 50, dy 20 consumes 20 and leaves the
        // content at 30, while dy 80 consumes 50, resets the content to 0 and offers the remaining
        // 30 to the nested parent. Whatever the parent consumes is added on top, and a fractional
        // stretch is truncated when added to consumed.
        if (getOrientation() == VERTICAL) {
            if (dy > 0 && mMoveDistance > 0) {
                if (dy > mMoveDistance) {
                    consumed[1] += mMoveDistance;
                    int remainingDy = (int) (dy - mMoveDistance);
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(dx, remainingDy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                } else {
                    consumed[1] += dy;
                    transContent(-dy + mMoveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(dx, 0, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                    }
                }
            } else if (dy < 0 && mMoveDistance < 0) {
                // Mirror case for a negative stretch: mMoveDistance -50 and dy -80 consume -50,
                // reset the content to 0 and pass -30 on.
                if (dy < mMoveDistance) {
                    consumed[1] += mMoveDistance;
                    int remainingDy = (int) (dy - mMoveDistance);
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(dx, remainingDy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                } else {
                    consumed[1] += dy;
                    transContent(-dy + mMoveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(dx, 0, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                    }
                }
            } else {
                // With no stretch to take back, the scroll reaches the nested parent only during a
                // touch move, with nested forwarding on, and for a positive distance.
                if (mChildHelperNestedScrollingEnabled && mIsTouchMove && dy > 0) {
                    if (mChildHelper.dispatchNestedPreScroll(dx, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                }
            }
        } else {
            // Same rules on the x axis, with the vertical distance passed through to the parent
            // unchanged.
            if (dx > 0 && mMoveDistance > 0) {
                if (dx > mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    int remainingDx = (int) (dx - mMoveDistance);
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(remainingDx, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                } else {
                    consumed[0] += dx;
                    transContent(-dx + mMoveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(0, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[1] += mParentConsumed[1];
                    }
                }
            } else if (dx < 0 && mMoveDistance < 0) {
                if (dx < mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    int remainingDx = (int) (dx - mMoveDistance);
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(remainingDx, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                } else {
                    consumed[0] += dx;
                    transContent(-dx + mMoveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(0, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[1] += mParentConsumed[1];
                    }
                }
            } else {
                if (mChildHelperNestedScrollingEnabled && mIsTouchMove && dx > 0) {
                    if (mChildHelper.dispatchNestedPreScroll(dx, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                }
            }
        }
    }

    /**
     * Set the damping exponent M.
     * @param coefffactorpow default valueis 1.2f
     */
    public void setDampCoeffFactorPow(float coefffactorpow) {
        // A larger M makes the divisor grow faster as the stretch approaches the limit.
        mCoeffFixFactorPow = coefffactorpow;
    }

    /**
     * Damp the drag by the stretch relative to the maximum pull distance:
     * the drag is divided by K1 * (s1 / s0)^N + K2 * (1 + s1 / s0)^M
     *
     * @param dy pull the distance
     */
    protected void onScroll(float dy) {
        // A zero distance returns early, before the intercept request and any translation.
        if (0 == dy) {
            return;
        }

        if(mIsDynamicDisallowIntercept){
            mIsOverDragTriggered = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            requestDisallowIntercept(true);
        }

        // Get the maximum pull distance for this direction
        final float maxPullDistance;
        // A positive distance is limited by the up limit (vertical) or the left limit
        // (horizontal); a negative one by the down or right limit.
        if (getOrientation() == VERTICAL) {
            maxPullDistance = dy > 0 ? mMaxPullUpDistance : mMaxPullDownDistance;
        } else {
            maxPullDistance = dy > 0 ? mMaxPullLeftDistance : mMaxPullRightDistance;
        }

        // A 0 limit means that direction is disabled; returning here also keeps the division below
        // from dividing by 0.
        if (0 == maxPullDistance) { return; }
        // s1 / s0
        float s = Math.abs(mMoveDistance) / maxPullDistance;
        // (1 + s1 / s0)^M
        float fs = (float) Math.pow((1 + s), mCoeffFixFactorPow);
        // K1 * (s1 / s0)^N + K2 * (1 + s1 / s0)^M
        float res = mCoeffZoom * ((float) Math.pow(s, mCoeffPow)) + mCoeffFix * fs;
        // Worked example with the defaults and a 2000-pixel limit: at rest s is 0, the divisor is
        // 2.5 x 0 + 1 x 1 = 1, and dy 30 times mScrollFactor moves the content to -30. Stretched
        // to -400, s is 0.2, 1.2^1.2 is about 1.245, the divisor is about 1.745, and 30 becomes
        // 17, so the content moves to -417.
        res = dy / res;
        // Truncation toward zero means a small pull on a large stretch adds nothing: 1 divided by
        // 1.745 becomes 0.
        res = (int) (res);
        res *= mScrollFactor;
        transContent(mMoveDistance + res);
    }

    /**
     * Moves the content to the spring's current position
     */
    private void onSpringScroll(float y) {
        LogUtil2.logVerbose(TAG, "onSpringScroll:" + y);
        transContent(y);
    }

    /**
     * Initialize the Scroller
     */
    private void initScroller() {
        // The guard keeps a single scroller across the repeated onFinishInflate calls, so any
        // spring config set on it survives them.
        if (null != mScroller) {
            return;
        }
        mScroller = new SpringScroller(getContext());
        mScroller.setInterceptEnabled(false);
    }

    private void resetSpringParameter() {
        // The stored ViewPager spring values reach the scroller immediately only when it exists
        // and the content is a pager. Otherwise they are only stored, and onFinishInflate applies
        // them if the content turns out to be a pager.
        if (mIsViewPager && mScroller != null) {
            mScroller.setSpringConfig(mVpSpringTension, mVpSpringFriction);
        }
    }

    /**
     * Is the top over-scroll enabled?
     *
     * @param enable true is enable, false is not
     */
    public void setTopOverScrollEnable(boolean enable) {
        // Recomputes only on a real change. Disabling sets the down limit to 0; enabling restores
        // the user limit when above 0, else the screen height. transContent also reads this flag
        // and drops positive translations while it is off.
        if (enable != mIsTopOverScrollEnabled) {
            if (mUserMaxPullDownDistance > 0) {
                mMaxPullDownDistance = enable ? mUserMaxPullDownDistance : 0;
            } else {
                mMaxPullDownDistance = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
            }

            mIsTopOverScrollEnabled = enable;
        }
    }

    /**
     * Is the bottom over-scroll enabled?
     *
     * @param enable true is enable, false is not
     */
    public void setBottomOverScrollEnable(boolean enable) {
        // Same pattern for the up limit; while this flag is off, transContent drops negative
        // translations.
        if (enable != mIsBottomOverScrollEnabled) {
            if (mUserMaxPullUpDistance > 0) {
                mMaxPullUpDistance = enable ? mUserMaxPullUpDistance : 0;
            } else {
                mMaxPullUpDistance = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
            }

            mIsBottomOverScrollEnabled = enable;
        }
    }

    // left
    public void setLeftOverScrollEnable(boolean enable) {
        // Enabling the left edge restores the right pull limit, the same pairing
        // setMaxPullDistance uses.
        if (enable != mIsLeftOverScrollEnabled) {
            if (mUserMaxPullRightDistance > 0) {
                mMaxPullRightDistance = enable ? mUserMaxPullRightDistance : 0;
            } else {
                mMaxPullRightDistance = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
            }

            mIsLeftOverScrollEnabled = enable;
        }
    }

    // right
    public void setRightOverScrollEnable(boolean enable) {
        // Enabling the right edge restores the left pull limit, and turning it off makes
        // transContent drop negative translations.
        if (enable != mIsRightOverScrollEnabled) {
            if (mUserMaxPullLeftDistance > 0) {
                mMaxPullLeftDistance = enable ? mUserMaxPullLeftDistance : 0;
            } else {
                mMaxPullLeftDistance = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
            }

            mIsRightOverScrollEnabled = enable;
        }
    }

    /**
     * Starts a shadow fling from 0 with unbounded limits on the orientation's axis, and zeroes the
     * last position so computeScroll's first step equals the scroller's first position. The child
     * flings its own content; this fling only tells computeScroll when, and how fast, an edge is
     * hit.
     */
    protected void onPreFling(float velocityX, float velocityY) {
        if (getOrientation() == VERTICAL) {
            mLastScrollY = 0;
            mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastScrollX = 0;
            mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Over-scroll directions passed to doSpringBack
     */
    static class ScrollType {
        /**
         * Labels the edge reached; doSpringBack makes the same scroller call for both types of one
         * axis.
         */
        static final int ORIENTATION_DOWN = 0;
        static final int ORIENTATION_UP = 1;
        static final int ORIENTATION_RIGHT = 2;
        static final int ORIENTATION_LEFT = 3;
    }

    private void overScroll(int type, int dy) {
        // Announces the spring start to the listener before setting the flag, then hands the edge
        // type to doSpringBack; dy is passed on only for logging.
        LogUtil2.logVerbose(TAG, "OnFlingOverScrollStart, orientation = " + type + ", offset = " + dy);
        if (null != mNestedListener) {
            mNestedListener.onScrollStart();
        }
        mIsOverScrollTriggered = true;
        doSpringBack(type, dy);
    }

    /**
     * Translate the content view along the layout's orientation and notify the listener
     *
     * @param distanceY distance Y
     */
    private void transContent(float distanceY) {
        // Every write to mMoveDistance goes through here, so a rejected value leaves both the
        // field and the view unchanged. Positive values are dropped when top or left over-scroll
        // is off, and negative ones when bottom or right is off, whatever the orientation; 0
        // always passes, which is how callers reset the content. Values beyond the larger limit on
        // the axis are dropped: with limits of 2400, a value of -2500 is ignored and the content
        // stays where it was.
        LogUtil2.logVerbose(TAG, "transContent : distance = " + distanceY);
        if ((!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) && distanceY > 0) {
            return;
        }

        if ((!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) && distanceY < 0) {
            return;
        }

        // Cannot out of maximum pull distance
        if (getOrientation() == VERTICAL) {
            if (Math.abs(distanceY) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distanceY) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }

        mMoveDistance = distanceY;
        // The listener hears only accepted translations.
        if (null != mContentLayout) {
            if (getOrientation() == VERTICAL) {
                mContentLayout.setTranslationY(mMoveDistance);
            } else {
                mContentLayout.setTranslationX(mMoveDistance);
            }
            if (null != mNestedListener) {
                mNestedListener.onScrollOffset(mMoveDistance);
            }
        }
    }

    /**
     * Terminate scroller application
     */
    private void abortScroller() {
        if (null != mScroller && !mScroller.isFinished()) {
            LogUtil2.logVerbose(TAG, "abortAnimation");
            mScroller.abortAnimation();
        }
    }

    /**
     * set spring config
     *
     * @param tension : spring tension
     * @param friction : spring friction
     */
    public void setSpringConfig(double tension, double friction) {
        // Needs mScroller, which exists only after onFinishInflate or onViewAdded. Unlike the
        // ViewPager setters, this acts on the scroller directly.
        mScroller.setSpringConfig(tension, friction);
    }

    /**
     * set bounce back config
     *
     * @param tension : spring tension
     * @param friction : spring friction
     */
    public void setBounceConfig(double tension, double friction) {
        mScroller.setBounceConfig(tension, friction);
    }

    /**
     * spring velocity is multiplied by the velocity of the multiplier, easy to control the resilience speed
     *
     * @param multiplier 速度乘数
     */
    public void setVelocityMultiplier(float multiplier) {
        // Scales the velocity chosen in doSpringBack; the product is truncated to an int.
        this.mMultiplier = multiplier;
    }

    public float getVelocityMultiplier() {
        return this.mMultiplier;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

    /**
     * Multiplies the damped drag in onScroll; its sign sets which way a pull moves the content.
     */
    public void setScrollFactor(float mScrollFactor) {
        this.mScrollFactor = mScrollFactor;
    }

    /**
     * Set the damping factor K1, the main factor of the damping amplitude.
     *
     * @param coeffZoom default value:2.5f
     */
    public void setDampCoeffZoom(float coeffZoom) {
        mCoeffZoom = coeffZoom;
    }

    /**
     * Set the damping exponent N of the K1 term.
     *
     * @param coeffPow default value:1f
     */
    public void setDampCoeffPow(float coeffPow) {
        mCoeffPow = coeffPow;
    }

    /**
     * Set the damping factor K2 of the (1 + s1 / s0)^M term.
     *
     * @param coeffFix default valueis 1f
     */
    public void setDampCoeffFix(float coeffFix) {
        mCoeffFix = coeffFix;
    }

    /**
     * Modify the damping parameters K1, N and K2
     *
     * @param coeffZoom default value:2.5f
     * @param coeffPow default valueis 1f
     * @param coeffFix default valueis 1f
     */
    public void setDampCoeff(float coeffZoom, float coeffPow, float coeffFix) {
        mCoeffZoom = coeffZoom;
        mCoeffPow = coeffPow;
        mCoeffFix = coeffFix;
    }

    public void setNestedListener(final NestedScrollListener nestedListener) {
        // Registers the scroll-change forwarding at once if the content is already known;
        // otherwise onFinishInflate does it later.
        mNestedListener = nestedListener;
        initScrollChangeListener();
    }

    private void initScrollChangeListener() {
        // Requires a chosen content index, an SDK above M and a listener. For a ViewPager the
        // listener goes on the pager's first child. setOnScrollChangeListener holds one listener
        // per view, so this replaces any earlier one on that view.
        if(mContentIndex >= 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && mNestedListener != null) {
            View child = getChildAt(mContentIndex);
            if (child == null) {
                return;
            }

            if (mIsViewPager) {
                child = ((ViewGroup)child).getChildAt(0);
            }

            child.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    mNestedListener.onNestedScrolled(view, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
        }
    }


    public SpringScroller getOverScroller() {
        return mScroller;
    }

    public void setIsViewPager(boolean viewpager) {
        // When set before onFinishInflate, the ViewPager spring config is applied there;
        // afterwards resetSpringParameter reads it.
        mIsViewPager = viewpager;
    }

    public void setSpringFriction(float friction) {
        mVpSpringFriction = friction;
        resetSpringParameter();
    }

    public void setSpringTension(float tension) {
        mVpSpringTension = tension;
        resetSpringParameter();
    }

    public void setSpringDampingRatio(float dampingRatio) {
        // Derives friction from the ratio and the current tension, so set the stiffness first when
        // changing both.
        mVpSpringFriction = (float) SpringCurve.computeStiffness(dampingRatio, mVpSpringTension);
        resetSpringParameter();
    }

    public void setSpringStiffness(float stiffness) {
        // Changes only the stored tension and reapplies it; a friction derived from an earlier
        // ratio is not recomputed.
        mVpSpringTension = (float) SpringCurve.identity(stiffness);
        resetSpringParameter();
    }

    public float getSpringFriction() {
        return mVpSpringFriction;
    }

    public float getSpringTension() {
        return mVpSpringTension;
    }

    public int getUserMaxPullDownDistance() {
        return mUserMaxPullDownDistance;
    }

    /**
     * set max pull distance between top of child and edge
     *
     * @param distance unit:pixels
     */
    public void setUserMaxPullDownDistance(int distance) {
        // A value of 0 or less falls back to the screen height; the edge flag still decides
        // whether the limit is 0.
        mUserMaxPullDownDistance = distance;
        setMaxPullDistance();
    }

    public int getUserMaxPullUpDistance() {
        return mUserMaxPullUpDistance;
    }

    /**
     * set max pull distance between bottom of child and edge
     *
     * @param distance unit:pixels
     */
    public void setUserMaxPullUpDistance(int distance) {
        // A value of 0 or less falls back to the screen height, as for the down limit.
        mUserMaxPullUpDistance = distance;
        setMaxPullDistance();
    }

    public int getUserMaxPullLeftDistance() {
        return mUserMaxPullLeftDistance;
    }

    /**
     * set max pull distance between left of child and edge
     *
     * @param distance unit:pixels
     */
    public void setUserMaxPullLeftDistance(int distance) {
        // The left limit follows the right-edge flag; a value of 0 or less falls back to the
        // screen width.
        mUserMaxPullLeftDistance = distance;
        setMaxPullDistance();
    }

    public int getUserMaxPullRightDistance() {
        return mUserMaxPullRightDistance;
    }

    /**
     * set max pull distance between right of child and edge
     *
     * @param distance unit:pixels
     */
    public void setUserMaxPullRightDistance(int distance) {
        // The right limit follows the left-edge flag; a value of 0 or less falls back to the
        // screen width.
        mUserMaxPullRightDistance = distance;
        setMaxPullDistance();
    }

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper vivoPagerSnapHelper) {
        // Both this setter and setVivoHelper fill the same field, whose velocity is used only when
        // mIsViewPager is true.
        mVivoPagerSnapHelper = vivoPagerSnapHelper;
    }

    public void setVivoHelper(IVivoHelper vivoPagerSnapHelper) {
        mVivoPagerSnapHelper = vivoPagerSnapHelper;
    }

    public void setFlingSnapHelper(FlingSnapHelper flingSnapHelper) {
        // When set, its velocity overrides every other source in doSpringBack.
        mFlingSnapHelper = flingSnapHelper;
    }

    /**
     * Set whether to enable out-of-child listening
     * @param enable Whether a touch down outside the child starts a drag
     */
    public void setAllowedListenOutOfChild(boolean enable) {
        allowedListenOutOfChild = enable;
    }

    /**
     * @return whether enable out-of-child listening
     */
    public boolean getAllowedListenOutOfChild() {
        return allowedListenOutOfChild;
    }

    /**
     * Set whether to enable overscrolling
     * */
    public void setEnableOverDrag(boolean isEnableOverDrag) {
        // Only the nested-scroll path reads this; out-of-child drags still move the content.
        mEnableOverDrag = isEnableOverDrag;
    }

    public boolean isEnableOverDrag() {
        return mEnableOverDrag;
    }

    public void setDisplacementThreshold(int displacementThreshold) {
        // Applied only on a vertical ViewPager spring back and only when above 0;
        // onStartNestedScroll resets the scroller's thresholds at each new nested scroll.
        mDisplacementThreshold = displacementThreshold;
    }

    public void setVelocityThreshold(int velocityThreshold) {
        mVelocityThreshold = velocityThreshold;
    }

    /**
     * Marks whether the ViewPager page scroll has ended
     *
     * @param scrollEnd true(page scroll end) , false(page scroll back)
     */
    public void setPageScrollStateChangeEnd(boolean scrollEnd) {
        // With a ViewPager, true lets computeScroll abort the scroller while the pager can scroll
        // both ways.
        mIsPageScrollEnd = scrollEnd;
    }

    private NestedScrollLayout getSelf() {
        return this;
    }
}
