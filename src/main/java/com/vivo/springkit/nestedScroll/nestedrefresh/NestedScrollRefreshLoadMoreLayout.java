/*
 * Implements a LinearLayout that acts as a nested-scrolling parent around one scrollable content
 * child, with an optional refresh header before it and an optional load-more footer after it, and
 * turns edge over-scroll into translation of those views. Drags arrive either as nested-scroll
 * callbacks from the content or, when a touch lands outside the first child, straight from
 * dispatchTouchEvent; both feed onPreScroll or onScroll, which damp the step, update mMoveDistance
 * and translate header, content and footer. Releases and flings are handed to a SpringScroller
 * whose progress computeScroll reads on each frame to move the views and finish rebounds. A single
 * mStatus integer, negative for refresh phases and positive for load-more phases, decides which
 * trigger view receives prepare, move, release, refresh or load-more calls through the two
 * internal callback adapters. The public requestRefreshing and requestLoadingMore methods let the
 * host start or end those phases from code.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.vivo.springkit.R;
import com.vivo.springkit.scroller.SpringScroller;
import com.vivo.springkit.nestedScroll.NestedScrollListener;
import com.vivo.springkit.nestedScroll.ViewScrollUtils;
import com.vivo.springkit.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Header, content and footer are direct children of this layout; layoutChildren places the header
 * and footer outside the padded area so they stay hidden until they are translated into view.
 */
public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent {
    private final String TAG = "NestedScrollRefreshLoadMoreLayout";

    /**
     * Divisor used by calculateLayoutDistance once a header or footer is dragged past its max
     * offset, so movement beyond the threshold is slowed; with 2, a header with max offset 200
     * dragged to 300 is drawn at (300 + 200) / 2 = 250, and at the threshold itself the drawn
     * offset stays 200, so there is no jump.
     */
    private static final float DEFAULT_DISTANCE_FACTOR = 2;

    /**
     * Negative codes belong to the refresh side and positive ones to the load-more side, which
     * Status.isRefreshRelated and isLoadMoreRelated depend on, so any new code must keep that sign
     * convention; zero is idle.
     */
    private static final int STATUS_REFRESH_RETURNING = -4;
    private static final int STATUS_REFRESHING = -3;
    private static final int STATUS_RELEASE_TO_REFRESH = -2;
    private static final int STATUS_SWIPING_TO_REFRESH = -1;
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
    private static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
    private static final int STATUS_LOADING_MORE = 3;
    private static final int STATUS_LOAD_MORE_RETURNING = 4;

    /**
     * Edge that an over-fling is bouncing against, as passed to overScroll: 0 top, 1 bottom, 2
     * left, 3 right. Reset to -1 on each ACTION_DOWN; onSpringScroll moves the header for 0 or 2
     * and the footer for 1 or 3, and moves only the content for -1.
     */
    private int mOrientation = -1;

    /**
     * Static predicates over the integer status codes, so callers holding a raw status value can
     * test it without knowing the constants.
     */
    public static final class Status {
        public static boolean isRefreshing(int status) {
            return status == STATUS_REFRESHING;
        }

        public static boolean isLoadingMore(int status) {
            return status == STATUS_LOADING_MORE;
        }

        public static boolean isReleaseToRefresh(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        public static boolean isReleaseToLoadMore(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        /**
         * True for every negative code, so swiping, release, refreshing and returning on the
         * refresh side all count as refresh-related.
         */
        public static boolean isRefreshRelated(int status) {
            return status < 0;
        }

        public static boolean isLoadMoreRelated(int status) {
            return status > 0;
        }

        public static boolean isDefault(int status) {
            return status == STATUS_DEFAULT;
        }

        /**
         * Maps a code to a readable name for log lines; any value outside the nine known codes
         * yields status_illegal!.
         */
        public static String getStatusName(int status) {
            String name;
            switch (status) {
                case STATUS_DEFAULT:
                    name = "status_default";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    name = "status_swiping_to_refresh";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    name = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    name = "status_refreshing";
                    break;
                case STATUS_REFRESH_RETURNING:
                    name = "status_refresh_returning";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    name = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    name = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    name = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    name = "status_load_more_returning";
                    break;
                default:
                    name = "status_illegal!";
                    break;
            }
            return name;
        }
    }
    /***
     * 子view嵌套滑动支持开关
     */
    private boolean mChildHelperNestedScrollingEnabled = false;
    /**
     * Keeps the accepted nested-scroll axes for this layout acting as the parent of its content.
     */
    private final NestedScrollingParentHelper mParentHelper;
    /**
     * Lets this layout pass leftover scroll and fling on to its own nested-scrolling ancestor;
     * whether it does so follows mChildHelperNestedScrollingEnabled.
     */
    private final NestedScrollingChildHelper mChildHelper;
    /**
     * Scratch out-arrays reused for every dispatch to the ancestor: dispatchNestedScroll fills
     * mParentOffsetInWindow, which onNestedScroll then adds to the unconsumed distance, and
     * mParentConsumed receives what the ancestor took during a pre-scroll.
     */
    protected int[] mParentOffsetInWindow = new int[2];
    protected int[] mParentConsumed = new int[2];
    /***
     * 手指在内容区域滑动的距离，即{@link #mContentView}.setTranslationY(float y)中的y值
     */
    protected float mMoveDistance;
    /***
     * 内容区域上一次滑动的距离
     */
    protected float mLastMoveDistance = 0;
    /** 判断是否处于过度滑动状态，例如触摸回弹是否结束 */
    private boolean mIsOverScrollTriggered = false;

    /**
     * When false, dispatchTouchEvent returns true at once, swallowing every event so neither this
     * layout nor its children react to touch.
     */
    private boolean mIsTouchEnable = true;

    /**
     * Turns on the early-move logic in dispatchTouchEvent that asks the parent and the extra
     * registered parents not to intercept along this layout's axis, and the release of that
     * request on up or cancel.
     */
    private boolean mIsDisallowIntercept = false;

    /**
     * 需要同时请求不拦截事件的父view
     */
    private final List<ViewParent> mDisallowInterceptViews = new ArrayList<>();
    /**
     * 是否启用上边界回弹
     */
    private boolean mIsTopOverScrollEnabled = true;
    /**
     * 是否启用下边界回弹
     */
    private boolean mIsBottomOverScrollEnabled = true;
    /**
     * 是否启用左边界回弹
     */
    private boolean mIsLeftOverScrollEnabled = true;
    /**
     * 是否启用右边界回弹
     */
    private boolean mIsRightOverScrollEnabled = true;
    /**
     * 下拉回弹最大距离（屏高）
     */
    private int mMaxPullDownDistance;
    /**
     * 上拉回弹最大距离（屏高）
     */
    private int mMaxPullUpDistance;
    /**
     * 左拉回弹最大距离（屏宽）
     */
    private int mMaxPullLeftDistance;
    /**
     * 右拉回弹最大距离（屏宽）
     */
    private int mMaxPullRightDistance;
    /**
     * 记录ACTION_DOWN事件的x坐标
     */
    private float mLastX = 0;
    /**
     * 记录ACTION_DOWN事件的y坐标
     */
    private float mLastY = 0;
    /**
     * 记录上次ACTION_MOVE事件相对按下点在x轴上滑动的距离
     */
    private float mLastDeltaX;
    /**
     * 记录上次ACTION_MOVE事件相对按下点在y轴上滑动的距离
     */
    private float mLastDeltaY;
    /**
     * 为true后不再根据滑动方向请求父view不拦截事件
     */
    private boolean mConsumeMoveEvent = false;
    /**
     * 移动事件次数，超过2次后mConsumeMoveEvent置为true
     */
    private int mMoveIndex = 0;
    /**
     * Set on ACTION_DOWN and cleared by onStartScroll, so only the first ACTION_MOVE of a gesture
     * aborts a running spring or fling.
     */
    private boolean mNeedStartScroll = false;
    /**
     * 是否强制调用滑动动画
     */
    private boolean mIsForceScroll = false;
    /**
     * 是否为手指触摸开始的move事件
     */
    private boolean mIsTouchMove = false;
    /**
     * 是否启用下拉刷新功能
     */
    private boolean mIsRefreshEnabled = false;
    /**
     * 是否启用上拉加载功能
     */
    private boolean mIsLoadMoreEnabled = false;
    /**
     * Directions for setDragCallMode; handleDrag fires TOP only on a positive distance in a
     * vertical layout, BOTTOM on a negative vertical one, LEFT on a positive horizontal one and
     * RIGHT on a negative horizontal one.
     */
    public static final int DRAG_BEYOND_TOP = 1;
    public static final int DRAG_BEYOND_BOTTOM = 2;
    public static final int DRAG_BEYOND_LEFT = 3;
    public static final int DRAG_BEYOND_RIGHT = 4;

    /**
     * Completion styles for requestLoadingMore(false, style): ADD fades the footer out, HOLD keeps
     * it in place, DISABLE springs footer and content home and then turns load-more off, OVERTIME
     * springs everything back, BACK springs back and returns to idle only when the rebound ends.
     */
    public static final int FOOTER_COMPLETE_STYLE_ADD = 0;
    public static final int FOOTER_COMPLETE_STYLE_HOLD = 1;
    public static final int FOOTER_COMPLETE_STYLE_DISABLE = 2;
    public static final int FOOTER_COMPLETE_STYLE_OVERTIME = 3;
    public static final int FOOTER_COMPLETE_STYLE_BACK = 4;

    /**
     * Receives content translation changes through onScrollOffset and, on platform levels that
     * support it, the content's own scroll changes.
     */
    private NestedScrollListener mNestedListener;
    /**
     * 下拉刷新头View
     */
    protected View mRefreshHeader;
    /**
     * 内容区域View，即此ViewGroup内{@link RefreshTrigger}和{@link LoadMoreTrigger}之间的View
     */
    protected View mContentView;
    /**
     * Measured length of the content along the layout axis, refreshed on every layout pass.
     */
    private int mContentViewLength;
    /**
     * 上拉加载更多Footer
     */
    protected View mLoadMoreFooter;
    /**
     * Host listeners, reached only through the callback adapters below and cleared in
     * onDetachedFromWindow.
     */
    protected RefreshListener mRefreshListener;
    protected LoadMoreListener mLoadMoreListener;
    /**
     * 内部默认Spring滑动工具类
     */
    private SpringScroller mScroller;
    /***
     * 下拉刷新头长度
     */
    private float mRefreshHeaderLength = 0;
    /***
     * 上拉加载更多Footer长度
     */
    private float mLoadMoreFooterLength = 0;
    /***
     * 下拉刷新头最大位移距离，用以Release to refresh 状态判断，默认为mRefreshHeaderLength，小于mRefreshHeaderLength时以mRefreshHeaderLength为准
     */
    private float mRefreshHeaderMaxOffset = 0;
    /***
     * 上拉加载更多Footer最大位移距离，用以Release to Load More 状态判断，默认为mLoadMoreFooterLength，大于mLoadMoreFooterLength时以mLoadMoreFooterLength为准
     */
    private float mLoadMoreFooterMaxOffset = 0;
    /***
     * 初始状态Footer位置
     */
    private float mFooterInitPosition;
    /***
     * 初始状态Header位置
     */
    private float mHeaderInitPosition;

    /**
     * 取消刷新/加载更多触发Header、Footer回弹动画的时间间隔。
     * 即刷新完成或不刷新时，保持刷新/加载更多状态一段时间后再收缩Header/Footer
     */
    private long mCancelRefreshLoadMoreDuration = 200;
    /***
     * 加载更多完成时回退内容View的延迟时间
     */
    private long mResetContentViewDuration = 100;

    /**
     * 是否正在执行Footer复位动画
     */
    private boolean mIsResetFooterAnim = false;

    /**
     * 是否禁止开始FlingAnim 动画
     */
    private boolean mNeedForbiddenPreFling = true;

    /**
     * 滚动因子，相当于位移时用于指定状态位移距离的乘数
     */
    private float mScrollFactor = -1;

    /**
     * 是否触摸过程中取消刷新以及加载更多
     */
    private boolean mTouchCancelRefreshingOrLoading = false;

    /**
     * Fade-out animator for the footer, used by the ADD completion style and built once in the
     * constructor.
     */
    private ValueAnimator mFooterAlphaAnim;

    /**
     * Current phase code, one of the STATUS constants; written only through setStatus.
     */
    private int mStatus;
    /**
     * When set, further pulls toward the header while refreshing are ignored by onScroll and
     * swallowed by startFlingIfNeed.
     */
    private boolean mDisableAdditionalRefresh;
    /**
     * Whether the footer and header alpha follow their offset while they are translated; the ADD
     * fade also honours the footer flag.
     */
    private boolean mNeedFooterAlphaAnim = true;
    private boolean mNeedHeaderAlphaAnim = true;
    /**
     * Divisor used past the max offset; see DEFAULT_DISTANCE_FACTOR for a worked value.
     */
    private float mDistanceFactor = DEFAULT_DISTANCE_FACTOR;
    /**
     * Set once the DISABLE completion style has reset the content; the next idle computeScroll
     * then switches load-more off. setLoadMoreEnabled(true) clears it.
     */
    private boolean mIsCompleteStyleDisable;
    /**
     * When false, requestLoadingMore(true) is refused and most gesture-driven footer calls
     * (prepare, move, release, reset, load-more, rebound end) are skipped, while the footer itself
     * can still be translated.
     */
    private boolean mNeedContinueLoadWhileNoMoreData = true;
    /**
     * With auto load-more, a footer move in any non-idle, non-loading status jumps straight to
     * LOADING_MORE, and pulls made while loading no longer change the status.
     */
    private boolean mAutoLoadMoreEnabled;
    /**
     * Set by the BACK completion style so the load-more rebound-end callback returns the status to
     * idle and then clears the flag.
     */
    private boolean mIsResetSpring = false;
    /**
     * mMultiplier scales the scroller velocity handed to an over-fling; the mCoeff values below
     * shape the drag damping in calculateDampingDistance.
     */
    private float mMultiplier = 1;
    private float mCoeffZoom = 2.5f;
    private float mCoeffPow = 1;
    private float mCoeffFixFactorPow = 1.2f;
    private float mCoeffFix = 1;
    /**
     * Adapter between the layout and the header: each call is forwarded only while refresh is
     * enabled and the header implements the needed interface, and several also require a matching
     * status, so the header sees prepare only from idle, release only after the threshold was
     * passed and refresh only while refreshing.
     */
    private RefreshCallback mRefreshCallback = new RefreshCallback() {
        @Override
        public void onPrepare() {
            // Prepare reaches the header only from idle, so every caller fires it before moving
            // the status away from idle.
            if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger
                    && Status.isDefault(mStatus)) {
                ((NestedScrollTrigger) mRefreshHeader).onPrepare();
            }
        }

        // Forwarded for every header translation without a status check; y is the offset after any
        // slowing past the threshold, and isComplete tells whether the threshold was reached.
        @Override
        public void onMove(int y, boolean isComplete, boolean automatic, boolean isActionUpRefresh) {
            if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) mRefreshHeader).onMove(y, isComplete, automatic, isActionUpRefresh);
            }
        }

        @Override
        public void onRelease() {
            // Release is forwarded only while the status is release-to-refresh, so lifting the
            // finger before the threshold sends nothing to the header.
            if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger
                    && Status.isReleaseToRefresh(mStatus)) {
                ((NestedScrollTrigger) mRefreshHeader).onRelease();
            }
        }

        @Override
        public void onRefresh() {
            // Header and host listener are told only if the status is already REFRESHING, so
            // callers must set the status before calling this.
            if (isRefreshEnabled() && Status.isRefreshing(mStatus)) {
                if (mRefreshHeader instanceof RefreshTrigger) {
                    ((RefreshTrigger) mRefreshHeader).onRefresh();
                }
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        }

        @Override
        public void onComplete() {
            if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) mRefreshHeader).onComplete();
            }
        }

        @Override
        public void onReset() {
            // Reset is forwarded only once the status is already idle; onPreScroll sets the status
            // first and then calls it.
            if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger
                    && Status.isDefault(mStatus)) {
                ((NestedScrollTrigger) mRefreshHeader).onReset();
            }
        }

        @Override
        public void onReboundAnimationEnd() {
            if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) mRefreshHeader).onReboundAnimationEnd();
            }
        }
    };
    /**
     * Load-more counterpart of the refresh adapter, with the same gating on the enable state, the
     * footer type and the status.
     */
    private LoadMoreCallback mLoadMoreCallback = new LoadMoreCallback() {
        @Override
        public void onPrepare() {
            if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger
                    && Status.isDefault(mStatus)) {
                ((NestedScrollTrigger) mLoadMoreFooter).onPrepare();
            }
        }

        @Override
        public void onMove(int y, boolean isComplete, boolean automatic, boolean isActionUpLoadMore) {
            if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) mLoadMoreFooter).onMove(y, isComplete, automatic, isActionUpLoadMore);
            }
        }

        @Override
        public void onRelease() {
            if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger
                    && Status.isReleaseToLoadMore(mStatus)) {
                ((NestedScrollTrigger) mLoadMoreFooter).onRelease();
            }
        }

        @Override
        public void onLoadMore() {
            // Both footer and host listener are told only while the status is LOADING_MORE, so
            // every caller sets that status first.
            if (isLoadMoreEnabled() && Status.isLoadingMore(mStatus)) {
                if (mLoadMoreFooter instanceof LoadMoreTrigger) {
                    ((LoadMoreTrigger) mLoadMoreFooter).onLoadMore();
                }
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore();
                }
            }
        }

        @Override
        public void onLoadMoreComplete() {
            // Requires status LOADING_MORE, so the HOLD completion path calls it before resetting
            // the status to idle.
            if (isLoadMoreEnabled() && Status.isLoadingMore(mStatus)
                    && mLoadMoreFooter instanceof LoadMoreTrigger) {
                ((LoadMoreTrigger) mLoadMoreFooter).onLoadMoreComplete();
            }
        }

        @Override
        public void onComplete() {
            if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) mLoadMoreFooter).onComplete();
            }
        }

        @Override
        public void onReset() {
            if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger
                    && Status.isDefault(mStatus)) {
                ((NestedScrollTrigger) mLoadMoreFooter).onReset();
            }
        }

        @Override
        public void onReboundAnimationEnd() {
            if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger) {
                // BACK completion style: the rebound has finished, so the delayed return to idle
                // happens here and the flag is cleared for the next load.
                if (mIsResetSpring) {
                    setStatus(STATUS_DEFAULT);
                    mIsResetSpring = false;
                }
                ((NestedScrollTrigger) mLoadMoreFooter).onReboundAnimationEnd();
            }
        }
    };

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads styled attributes in whatever order they appear, applies the flags through their
     * setters, and stores the header max offset as a non-negative value and the footer max offset
     * as a non-positive one, so a negative or positive attribute gives the same threshold. Then
     * builds the nested-scrolling helpers and the footer fade animator.
     */
    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.NestedScrollRefreshLoadMoreLayout, defStyleAttr, 0);
        try {
            int attrCount = styledAttributes.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = styledAttributes.getIndex(i);
                if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    mChildHelperNestedScrollingEnabled = styledAttributes.getBoolean(attr,
                            false);
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowIntercept(styledAttributes.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnable(styledAttributes.getBoolean(attr, true));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(styledAttributes.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    // Header offsets are kept positive; layoutChildren later raises the value to
                    // at least the measured header length.
                    float maxOffset = styledAttributes.getDimension(attr, 0.0f);
                    if (maxOffset < 0)
                        mRefreshHeaderMaxOffset = -maxOffset;
                    else mRefreshHeaderMaxOffset = maxOffset;
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(styledAttributes.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    // Footer offsets are kept non-positive because footer translation runs toward
                    // negative values; a positive dimension is stored as its negation.
                    float maxOffset = styledAttributes.getDimension(attr, 0.0f);
                    if (maxOffset > 0)
                        mLoadMoreFooterMaxOffset = -maxOffset;
                    else mLoadMoreFooterMaxOffset = maxOffset;
                }
            }
        } finally {
            styledAttributes.recycle();
        }

        // Created after the attribute loop, so the loop only stores the nested-scrolling flag and
        // it is applied to mChildHelper just below.
        mParentHelper = new NestedScrollingParentHelper(this);
        mChildHelper = new NestedScrollingChildHelper(this);
        // Enable nested scrolling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 开启本层嵌套滑动
            setNestedScrollingEnabled(true);
            mChildHelper.setNestedScrollingEnabled(mChildHelperNestedScrollingEnabled);
        }

        // Animates from 0 to 1 over 100 ms; the update listener inverts the value so the footer
        // alpha goes from 1 down to 0.
        mFooterAlphaAnim = ValueAnimator.ofFloat(0, 1);
        mFooterAlphaAnim.setInterpolator(new LinearInterpolator());
        mFooterAlphaAnim.setDuration(100);
        mFooterAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isLoadMoreEnabled()) {
                    float value = (float) animation.getAnimatedValue();
                    value = 1 - value;
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > 1) {
                        value = 1;
                    }
                    if (mNeedFooterAlphaAnim) {
                        mLoadMoreFooter.setAlpha(value);
                    }
                    // Once the footer is almost transparent the content translation is folded into
                    // its scroll; after the first call mMoveDistance is 0, so later frames below
                    // 0.2 scroll by nothing.
                    if (value < 0.2f) {
                        resetContent();
                    }
                }
            }
        });

        // When the fade ends the footer is moved back to its laid-out place; its alpha stays at 0
        // until startFooterAlphaAnim next sets it.
        mFooterAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isLoadMoreEnabled()) {
                    if (isVertical()) {
                        mLoadMoreFooter.setTranslationY(0);
                    } else {
                        mLoadMoreFooter.setTranslationX(0);
                    }
                }
            }

        });
    }

    public NestedScrollRefreshLoadMoreLayout setDisallowIntercept(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        return this;
    }

    public boolean isDisallowIntercept() {
        return mIsDisallowIntercept;
    }

    /**
     * 添加在请求不拦截事件时一并通知的父view
     */
    public NestedScrollRefreshLoadMoreLayout addDisallowInterceptView(ViewParent disallowInterceptView){
        // Extra ancestors, beyond the direct parent, that receive the same disallow-intercept
        // requests; the list keeps duplicates and each entry is notified.
        mDisallowInterceptViews.add(disallowInterceptView);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout removeDisallowInterceptView(ViewParent disallowInterceptView){
        mDisallowInterceptViews.remove(disallowInterceptView);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout clearDisallowInterceptViews(){
        mDisallowInterceptViews.clear();
        return this;
    }

    /**
     * Null entries are skipped, so registering a null parent causes no exception here.
     */
    private void requestDisallowIntercept(boolean disallow){
        for (ViewParent parent : mDisallowInterceptViews) {
            if(parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    public NestedScrollRefreshLoadMoreLayout setTouchEnable(boolean touchEnable) {
        mIsTouchEnable = touchEnable;
        return this;
    }

    public boolean isTouchEnable() {
        return mIsTouchEnable;
    }

    /**
     * Updates both the stored flag, which onPreScroll reads, and the helper that dispatches to the
     * ancestor.
     */
    public NestedScrollRefreshLoadMoreLayout setChildHelperNestedScrollingEnabled(boolean enabled) {
        mChildHelperNestedScrollingEnabled = enabled;
        mChildHelper.setNestedScrollingEnabled(enabled);
        return this;
    }

    public boolean isChildHelperNestedScrollingEnabled() {
        return mChildHelperNestedScrollingEnabled;
    }

    /**
     * 启用/禁用上边界回弹
     */
    public NestedScrollRefreshLoadMoreLayout setTopOverScrollEnable(boolean enable) {
        // Pull-down limit used by calculateDampingDistance for steps toward the header; 0 makes
        // those steps pass undamped, while the enabled flag is what blocks the movement itself.
        mMaxPullDownDistance = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        mIsTopOverScrollEnabled = enable;
        return this;
    }

    public boolean isTopOverScrollEnabled() {
        return mIsTopOverScrollEnabled;
    }

    /**
     * 启用/禁用下边界回弹
     */
    public NestedScrollRefreshLoadMoreLayout setBottomOverScrollEnable(boolean enable) {
        mMaxPullUpDistance = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        mIsBottomOverScrollEnabled = enable;
        return this;
    }

    public boolean isBottomOverScrollEnabled() {
        return mIsBottomOverScrollEnabled;
    }

    /**
     * 启用/禁用左边界回弹
     */
    public NestedScrollRefreshLoadMoreLayout setLeftOverScrollEnable(boolean enable) {
        // Left-edge bounce maps to mMaxPullRightDistance, the limit calculateDampingDistance uses
        // for horizontal steps toward the header; onFinishInflate applies the same pairing.
        mMaxPullRightDistance = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        mIsLeftOverScrollEnabled = enable;
        return this;
    }

    public boolean isLeftOverScrollEnabled() {
        return mIsLeftOverScrollEnabled;
    }

    /**
     * 启用/禁用右边界回弹
     */
    public NestedScrollRefreshLoadMoreLayout setRightOverScrollEnable(boolean enable) {
        // Right-edge bounce maps to mMaxPullLeftDistance, the limit used for horizontal steps
        // toward the footer.
        mMaxPullLeftDistance = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        mIsRightOverScrollEnabled = enable;
        return this;
    }

    public boolean isRightOverScrollEnabled() {
        return mIsRightOverScrollEnabled;
    }

    public NestedScrollRefreshLoadMoreLayout setNestedListener(NestedScrollListener nestedListener) {
        mNestedListener = nestedListener;
        return this;
    }

    public SpringScroller getOverScroller() {
        return mScroller;
    }

    /**
     * 刷新头view必须实现{@link RefreshTrigger}和{@link NestedScrollTrigger}，否则抛出异常
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshHeader(View headerView) {
        // The view must satisfy both interfaces because the callback adapter forwards through each
        // of them; any other view raises a RuntimeException and the previous header is kept.
        if (headerView instanceof RefreshTrigger && headerView instanceof NestedScrollTrigger) {
            this.mRefreshHeader = headerView;
        } else {
            throw new RuntimeException("Refresh header must instanceof NestedScrollRefreshTrigger and NestedScrollTrigger");
        }
        return this;
    }

    /**
     * 上拉加载footer必须实现{@link LoadMoreTrigger}和{@link NestedScrollTrigger}，否则抛出异常
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooter(View loadMoreFooter) {
        // Same two-interface rule as the header; on failure the previous footer is kept and a
        // RuntimeException is thrown.
        if (loadMoreFooter instanceof LoadMoreTrigger && loadMoreFooter instanceof NestedScrollTrigger) {
            this.mLoadMoreFooter = loadMoreFooter;
        } else {
            throw new RuntimeException("load more footer must instanceof NestedScrollLoadMoreTrigger and NestedScrollTrigger");
        }
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean refreshEnabled) {
        mIsRefreshEnabled = refreshEnabled;
        return this;
    }

    /**
     * Refresh is live only when the switch is on, a header exists and the leading-edge bounce for
     * the current orientation is enabled; every header path checks this, so clearing any one of
     * the three silences them all and also guarantees mRefreshHeader is not null where it is used.
     */
    public boolean isRefreshEnabled() {
        if (isVertical()) {
            return mIsRefreshEnabled && mRefreshHeader != null && mIsTopOverScrollEnabled;
        } else {
            return mIsRefreshEnabled && mRefreshHeader != null && mIsLeftOverScrollEnabled;
        }

    }

    /**
     * Turning load-more on clears the flag left by the DISABLE completion style, so computeScroll
     * does not switch it off again.
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        mIsLoadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled) {
            mIsCompleteStyleDisable = false;
        }
        return this;
    }

    /**
     * Load-more is live only when the switch is on, a footer exists and the trailing-edge bounce
     * for the current orientation is enabled; footer paths rely on this for a non-null
     * mLoadMoreFooter.
     */
    public boolean isLoadMoreEnabled() {
        if (isVertical()) {
            return mIsLoadMoreEnabled && mLoadMoreFooter != null && mIsBottomOverScrollEnabled;
        } else {
            return mIsLoadMoreEnabled && mLoadMoreFooter != null && mIsRightOverScrollEnabled;
        }
    }

    /**
     * 设置下拉刷新Header移动到何种位置为release to refresh，比如设置200，则下拉至200时，
     * 状态会变为release to refresh
     *
     * @param headerMaxOffset 下拉刷新头最大位移距离，用以Release to refresh 状态判断，默认为mRefreshHeaderLength，小于mRefreshHeaderLength时以mRefreshHeaderLength为准
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshHeaderMaxOffset(float headerMaxOffset) {
        // The sign is dropped and the value is raised to the header length, e.g. -80 with a 120 px
        // header becomes 120; layoutChildren applies the same floor after measuring, so a value
        // set before layout is still corrected.
        if (headerMaxOffset < 0) {
            mRefreshHeaderMaxOffset = -headerMaxOffset;
        } else {
            mRefreshHeaderMaxOffset = headerMaxOffset;
        }
        // 不能小于刷新头长度
        if (mRefreshHeaderMaxOffset < mRefreshHeaderLength) {
            mRefreshHeaderMaxOffset = mRefreshHeaderLength;
        }
        LogUtil2.logVerbose(TAG, "刷新头最大位移距离mRefreshHeaderMaxOffset: " + mRefreshHeaderMaxOffset);
        return this;
    }

    public float getRefreshHeaderMaxOffset() {
        return mRefreshHeaderMaxOffset;
    }

    /**
     * 设置上拉加载Footer移动到何种位置为release to load more，比如设置-200，则上拉至-200时，
     * 状态会变为release to load more
     *
     * @param footerMaxOffset 上拉加载更多Footer最大位移距离，用以Release to Load More 状态判断，默认为mLoadMoreFooterLength，大于mLoadMoreFooterLength时以mLoadMoreFooterLength为准
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooterMaxOffset(float footerMaxOffset) {
        // Stored non-positive: 200 becomes -200, and anything shallower than the footer length,
        // e.g. -50 with a 120 px footer, becomes -120.
        if (footerMaxOffset > 0) {
            mLoadMoreFooterMaxOffset = -footerMaxOffset;
        } else {
            mLoadMoreFooterMaxOffset = footerMaxOffset;
        }
        // 不能小于Footer长度
        if (mLoadMoreFooterMaxOffset > -mLoadMoreFooterLength) {
            mLoadMoreFooterMaxOffset = -mLoadMoreFooterLength;
        }
        LogUtil2.logVerbose(TAG, "上拉加载更多最大位移距离mLoadMoreFooterMaxOffset: " + mLoadMoreFooterMaxOffset);
        return this;
    }

    public float getLoadMoreFooterMaxOffset() {
        return mLoadMoreFooterMaxOffset;
    }

    /**
     * 取消刷新/加载更多触发Header、Footer回弹动画的时间间隔。
     * 即刷新完成或不刷新时，保持刷新/加载更多状态一段时间后再收缩Header/Footer
     */
    public NestedScrollRefreshLoadMoreLayout setCancelRefreshLoadMoreDuration(long duration) {
        mCancelRefreshLoadMoreDuration = duration;
        return this;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return mCancelRefreshLoadMoreDuration;
    }

    /**
     * 加载更多完成时回退内容View的延迟时间
     */
    public NestedScrollRefreshLoadMoreLayout setResetContentViewDuration(long duration) {
        mResetContentViewDuration = duration;
        return this;
    }

    public long getResetContentViewDuration() {
        return mResetContentViewDuration;
    }

    /**
     * 设置下拉刷新滑动触发监听器
     */
    public NestedScrollRefreshLoadMoreLayout setOnRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
        LogUtil2.logVerbose(TAG, "mRefreshListener: " + mRefreshListener);
        return this;
    }

    /**
     * 设置上拉加载滑动触发监听器
     */
    public NestedScrollRefreshLoadMoreLayout setOnLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
        LogUtil2.logVerbose(TAG, "mLoadMoreListener: " + mLoadMoreListener);
        return this;
    }

    public boolean isTouchCancelRefreshingOrLoading() {
        return mTouchCancelRefreshingOrLoading;
    }

    /**
     * 启用/禁用触摸过程中取消刷新以及加载更多
     */
    public NestedScrollRefreshLoadMoreLayout setTouchCancelRefreshingOrLoading(boolean enable) {
        mTouchCancelRefreshingOrLoading = enable;
        return this;
    }

    public boolean isDisableAdditionalRefresh() {
        return mDisableAdditionalRefresh;
    }

    /**
     * 启用后正在刷新时不再响应继续下拉
     */
    public NestedScrollRefreshLoadMoreLayout setDisableAdditionalRefresh(boolean disable) {
        mDisableAdditionalRefresh = disable;
        return this;
    }

    public boolean isNeedFooterAlphaAnim() {
        return mNeedFooterAlphaAnim;
    }

    public void setNeedFooterAlphaAnim(boolean needFooterAlphaAnim) {
        mNeedFooterAlphaAnim = needFooterAlphaAnim;
    }

    public boolean isNeedHeaderAlphaAnim() {
        return mNeedHeaderAlphaAnim;
    }

    public void setNeedHeaderAlphaAnim(boolean needHeaderAlphaAnim) {
        mNeedHeaderAlphaAnim = needHeaderAlphaAnim;
    }

    public void requestRefreshing(boolean refreshing) {
        requestRefreshing(refreshing, false);
    }

    /**
     * Starts or ends a refresh from code. With auto, a start ignores the current status and an end
     * runs from any status; without it, a start needs idle and an end needs a refresh-side status.
     * Nothing happens while refresh is disabled.
     */
    public void requestRefreshing(boolean refreshing, boolean auto) {
        if (!isRefreshEnabled()) {
            LogUtil2.logError(TAG, "refresh失败，可能是开关未开启或刷新头布局为空");
            return;
        }

        LogUtil2.logVerbose(TAG, "requestRefreshing:" + refreshing
                                 + ", mStatus:" + Status.getStatusName(mStatus)
                                 + ", mRefreshHeaderMaxOffset: " + mRefreshHeaderMaxOffset);

        if (refreshing) {
            // 当前状态为下拉过程中不予处理
            if ((auto || Status.isDefault(mStatus))) {
                // 开始刷新
                mRefreshCallback.onPrepare();
                // Order matters: onPrepare needs the idle status, the status must be REFRESHING
                // before onRefresh passes its check, and startRefreshLoadMoreSpring reads the
                // status to spring to the header max offset.
                abortScroller();
                // Makes isRefreshHeaderTrans true and marks header moves as automatic until the
                // scroller is found idle in computeScroll.
                mIsForceScroll = true;
                setStatus(STATUS_REFRESHING);
                mRefreshCallback.onRefresh();
                startRefreshLoadMoreSpring();
            }
        } else {
            if ((auto || Status.isRefreshRelated(mStatus))) {
                // The header is told it is complete now; after mCancelRefreshLoadMoreDuration (200
                // ms by default) header and content spring back to 0 and the status returns to
                // idle.
                abortScroller();
                mRefreshCallback.onComplete();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetSpring();
                        setStatus(STATUS_DEFAULT);
                    }
                }, mCancelRefreshLoadMoreDuration);
            }
        }
    }

    public void requestLoadingMore(boolean loadingMore) {
        requestLoadingMore(loadingMore, FOOTER_COMPLETE_STYLE_HOLD);
    }

    public void requestLoadingMore(boolean loadingMore, int completeStyle) {
        requestLoadingMore(loadingMore, completeStyle, false);
    }

    /**
     * Starts or ends a load-more from code. completeStyle selects how an end is shown and an
     * unknown style does nothing. With auto the status checks are skipped, except for BACK, which
     * always needs a load-more-side status.
     */
    public void requestLoadingMore(boolean loadingMore, int completeStyle, boolean auto) {
        if (!isLoadMoreEnabled()) {
            LogUtil2.logError(TAG, "load more失败，可能是开关未开启或加载更多布局为空");
            return;
        }

        LogUtil2.logVerbose(TAG, "requestLoadingMore:" + loadingMore
                                 + ", mStatus:" + Status.getStatusName(mStatus)
                                 + ", mLoadMoreFooterMaxOffset" + mLoadMoreFooterMaxOffset);

        if (loadingMore) {
            if (!mNeedContinueLoadWhileNoMoreData) {
                LogUtil2.logError(TAG, "mNeedContinueLoadWhileNoMoreData为false，将不会加载更多数据！");
                return;
            }
            // 当前状态为上拉过程中不予处理
            if ((auto || Status.isDefault(mStatus))) {
                // 开始加载更多
                mLoadMoreCallback.onPrepare();
                // Same order as a refresh start: prepare from idle, then LOADING_MORE before
                // onLoadMore, then a spring to the footer max offset.
                abortScroller();
                mIsForceScroll = true;
                setStatus(STATUS_LOADING_MORE);
                mLoadMoreCallback.onLoadMore();
                startRefreshLoadMoreSpring();
            }
        } else {
            // ADD: after the delay the footer fades out; the fade folds the content translation
            // into its scroll and re-homes the footer when it ends.
            if (completeStyle == FOOTER_COMPLETE_STYLE_ADD) {
                if (auto || Status.isLoadMoreRelated(mStatus)) {
                    // 加载完成，渐隐footer
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            abortScroller();
                            mFooterAlphaAnim.start();
                            setStatus(STATUS_DEFAULT);
                        }
                    }, mCancelRefreshLoadMoreDuration);
                }
            } else if (completeStyle == FOOTER_COMPLETE_STYLE_HOLD) {
                if (auto || Status.isLoadMoreRelated(mStatus)) {
                    // 加载完成 保持footer位置
                    mLoadMoreCallback.onLoadMoreComplete();
                    // HOLD: onLoadMoreComplete just above needs LOADING_MORE, so the status is
                    // reset only after it; the footer and content keep their translation.
                    setStatus(STATUS_DEFAULT);
                }
            } else if (completeStyle == FOOTER_COMPLETE_STYLE_DISABLE) {
                // DISABLE: after the delay only the footer springs home, because resetFooter sets
                // mIsResetFooterAnim and computeScroll then moves just the footer; after
                // mResetContentViewDuration more the content is reset and load-more is switched
                // off on the next idle frame.
                if (auto || Status.isLoadMoreRelated(mStatus)) {
                    // 加载完成 复位footer和内容后禁用加载更多
                    mLoadMoreCallback.onComplete();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            abortScroller();
                            resetFooter();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetContent();
                                    mIsCompleteStyleDisable = true;
                                }
                            }, mResetContentViewDuration);
                            // Runs before the inner reset, so the status is already idle while the
                            // footer is still springing home.
                            setStatus(STATUS_DEFAULT);
                        }
                    }, mCancelRefreshLoadMoreDuration);
                }
            } else if (completeStyle == FOOTER_COMPLETE_STYLE_OVERTIME) {
                // OVERTIME: after the delay header, footer and content spring back together and
                // the status goes idle at once.
                if (auto || Status.isLoadMoreRelated(mStatus)) {
                    // 加载完成 回弹复位
                    mLoadMoreCallback.onComplete();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            abortScroller();
                            resetSpring();
                            setStatus(STATUS_DEFAULT);
                        }
                    }, mCancelRefreshLoadMoreDuration);
                }
            } else if (completeStyle == FOOTER_COMPLETE_STYLE_BACK) {
                // BACK: the auto flag is not consulted here; the status stays on the load-more
                // side until the rebound ends, where mIsResetSpring makes the footer adapter
                // restore idle.
                if (Status.isLoadMoreRelated(mStatus)) {
                    // 业务完成，开始执行收缩动画
                    abortScroller();
                    mLoadMoreCallback.onComplete();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsResetSpring = true;
                            resetSpring();
                        }
                    }, mCancelRefreshLoadMoreDuration);
                }
            }
        }
    }

    public boolean isDefaultStatus(){
        return Status.isDefault(mStatus);
    }

    public boolean isRefreshing(){
        return Status.isRefreshing(mStatus);
    }

    public boolean isLoadingMore(){
        return Status.isLoadingMore(mStatus);
    }

    public String getCurrentStatus(){
        return Status.getStatusName(mStatus);
    }

    /**
     * 没有更多数据时是否继续加载更多
     */
    public NestedScrollRefreshLoadMoreLayout setNeedContinueLoadWhileNoMoreData(boolean need) {
        mNeedContinueLoadWhileNoMoreData = need;
        return this;
    }

    public boolean isNeedContinueLoadWhileNoMoreData() {
        return mNeedContinueLoadWhileNoMoreData;
    }

    /**
     * 设置是否自动加载更多
     */
    public NestedScrollRefreshLoadMoreLayout setAutoLoadMoreEnabled(boolean auto) {
        mAutoLoadMoreEnabled = auto;
        return this;
    }

    public boolean isAutoLoadMoreEnabled() {
        return mAutoLoadMoreEnabled;
    }

    /**
     * 设置回弹动画的弹簧参数
     */
    public NestedScrollRefreshLoadMoreLayout setSpringConfig(double tension, double friction) {
        // Delegates to the scroller, which exists only after onFinishInflate has run initScroller.
        mScroller.setSpringConfig(tension, friction);
        return this;
    }

    /**
     * 设置回弹动画的弹跳参数
     */
    public NestedScrollRefreshLoadMoreLayout setBounceConfig(double stiffness, double damping) {
        mScroller.setBounceConfig(stiffness, damping);
        return this;
    }

    /**
     * 设置回弹动画：与释放手势时速度有关的乘法因子
     */
    public NestedScrollRefreshLoadMoreLayout setVelocityMultiplier(float multiplier) {
        mMultiplier = multiplier;
        return this;
    }

    public float getVelocityMultiplier() {
        return mMultiplier;
    }

    /**
     * 设置滚动因子，相当于位移时用于指定状态位移距离的乘数
     */
    public NestedScrollRefreshLoadMoreLayout setScrollFactor(float scrollFactor) {
        mScrollFactor = scrollFactor;
        return this;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

    /**
     * 设置阻尼系数，三个系数可分开设置
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffZoom(float coeffZoom) {
        mCoeffZoom = coeffZoom;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDampCoeffPow(float coeffPow) {
        mCoeffPow = coeffPow;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDampCoeffFix(float coeffFix) {
        mCoeffFix = coeffFix;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDampCoeff(float coeffZoom, float coeffPow, float coeffFix) {
        mCoeffZoom = coeffZoom;
        mCoeffPow = coeffPow;
        mCoeffFix = coeffFix;
        return this;
    }
    public NestedScrollRefreshLoadMoreLayout setDampCoeffFactorPow(float coeffFixPow) {
        mCoeffFixFactorPow = coeffFixPow;
        return this;
    }

    /**
     * Jumps the header home without animation and forces idle; the content and mMoveDistance are
     * left as they are, so pair it with resetContentNoAnim to clear a pull fully.
     */
    public NestedScrollRefreshLoadMoreLayout resetHeaderNoAnim() {
        if(mRefreshHeader != null) {
            abortScroller();
            setStatus(STATUS_DEFAULT);
            if (isVertical()) {
                mRefreshHeader.setTranslationY(0f);
            } else {
                mRefreshHeader.setTranslationX(0f);
            }
        }
        return this;
    }

    /**
     * Clears the content translation directly, unlike resetContent which also scrolls the content;
     * the listener is told the offset is 0 even when there is no content view.
     */
    public NestedScrollRefreshLoadMoreLayout resetContentNoAnim() {
        abortScroller();
        if (mContentView != null) {
            setStatus(STATUS_DEFAULT);
            if (isVertical()) {
                mContentView.setTranslationY(0f);
            } else {
                mContentView.setTranslationX(0f);
            }
        }
        // Saved before zeroing so computeScroll can still tell which side the content came back
        // from.
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
        if (mNestedListener != null) {
            mNestedListener.onScrollOffset(0);
        }
        return this;

    }

    public NestedScrollRefreshLoadMoreLayout resetFooterNoAnim() {
        if(mLoadMoreFooter != null) {
            abortScroller();
            setStatus(STATUS_DEFAULT);
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(0f);
            } else {
                mLoadMoreFooter.setTranslationX(0f);
            }
        }
        return this;
    }

    /**
     * Homes all three views and the move distance at once, with no calls to the trigger views.
     */
    public NestedScrollRefreshLoadMoreLayout resetLayoutNoAnim() {
        abortScroller();
        setStatus(STATUS_DEFAULT);
        if (isVertical()) {
            if (mRefreshHeader != null) {
                mRefreshHeader.setTranslationY(0);
            }
            if (mContentView != null) {
                mContentView.setTranslationY(0);
            }
            if (mLoadMoreFooter != null) {
                mLoadMoreFooter.setTranslationY(0);
            }
        } else {
            if (mRefreshHeader != null) {
                mRefreshHeader.setTranslationX(0);
            }
            if (mContentView != null) {
                mContentView.setTranslationX(0);
            }
            if (mLoadMoreFooter != null) {
                mLoadMoreFooter.setTranslationX(0);
            }
        }
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
        if (mNestedListener != null) {
            mNestedListener.onScrollOffset(0);
        }
        return this;
    }


    /**
     * Keeps the drag callback to at most one call per drag; cleared on an ACTION_DOWN at rest and
     * whenever computeScroll finds the scroller idle.
     */
    private boolean isDragCallTriggered = false;
    /**
     * Threshold in pixels on the target translation, compared by absolute value in handleDrag.
     */
    private float mDragCallDistance = 600;
    /**
     * 拖拽超过阈值时触发的回调接口
     */
    private DragCallback mNestedDragCallback;
    /**
     * 拖拽回调模式
     */
    private int mDragMode = DRAG_BEYOND_TOP;
    /**
     * 拖拽回调接口
     */
    public interface DragCallback {
        void onDragCall();
    }

    /**
     * 设置触发拖拽回调的拖拽距离阈值
     *
     * @param distance 触发拖拽动作的阈值
     */
    public NestedScrollRefreshLoadMoreLayout setDragCallDistance(float distance) {
        mDragCallDistance = distance;
        return this;
    }

    /**
     * 添加拖拽超过阈值时触发的回调接口
     */
    public NestedScrollRefreshLoadMoreLayout addDragCallback(DragCallback dragCallback) {
        // Holds a single callback; a later call replaces the earlier one.
        mNestedDragCallback = dragCallback;
        return this;
    }

    /**
     * 添加拖拽超过阈值时触发的回调接口，并设置阈值
     */
    public NestedScrollRefreshLoadMoreLayout addDragCallback(DragCallback dragCallback, float distance) {
        mNestedDragCallback = dragCallback;
        mDragCallDistance = distance;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout removeDragCallback() {
        mNestedDragCallback = null;
        return this;
    }

    /**
     * 设置拖拽回调模式，可以设置 分别向上、向下、向左、向右 拖拽超过一定距离 触发拖拽回调接口。默认向上拖拽,{@link DragCallback}
     *
     * @param mode DRAG_BEYOND_TOP、DRAG_BEYOND_BOTTOM、DRAG_BEYOND_LEFT、DRAG_BEYOND_RIGHT
     */
    public NestedScrollRefreshLoadMoreLayout setDragCallMode(int mode) {
        mDragMode = mode;
        return this;
    }

    /**
     * Children and the scroller are set up here, after inflation, then the pull limits are taken
     * from the screen size for each enabled edge, with the same edge-to-limit pairing as the
     * setters; calls that use mScroller need this to have run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initScroller();

        int screenHeight = ViewScrollUtils.getScreenHeight(getContext());
        int screenWidth = ViewScrollUtils.getScreenWidth(getContext());
        mMaxPullDownDistance = mIsTopOverScrollEnabled ? screenHeight : 0;
        mMaxPullUpDistance = mIsBottomOverScrollEnabled ? screenHeight : 0;
        mMaxPullLeftDistance = mIsRightOverScrollEnabled ? screenWidth : 0;
        mMaxPullRightDistance = mIsLeftOverScrollEnabled ? screenWidth : 0;
    }

    /**
     * Assigns roles by position: one child is content; with two, a first child implementing
     * RefreshTrigger gives header plus content, otherwise content plus a footer kept only if it
     * implements LoadMoreTrigger; with three, header, content and footer, dropping a header or
     * footer of the wrong type. Zero or more than three children, or a content child implementing
     * any trigger interface, raise a RuntimeException.
     */
    private void initView() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        } else if (childCount > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        }

        if (childCount == 1) {
            mContentView = getChildAt(0);
        } else if (childCount == 2) {
            View firstChild = getChildAt(0);
            if (firstChild instanceof RefreshTrigger) {
                // 为第一个view时
                mRefreshHeader = firstChild;
                mContentView = getChildAt(1);
            } else {
                mContentView = firstChild;
                mLoadMoreFooter = getChildAt(1);
                // 为第二个view时
                if (!(mLoadMoreFooter instanceof LoadMoreTrigger)) {
                    mLoadMoreFooter = null;
                }
            }
        } else {
            // 3个子view
            mRefreshHeader = getChildAt(0);
            mContentView = getChildAt(1);
            mLoadMoreFooter = getChildAt(2);

            if (!(mRefreshHeader instanceof RefreshTrigger)) {
                mRefreshHeader = null;
            }

            if (!(mLoadMoreFooter instanceof LoadMoreTrigger)) {
                mLoadMoreFooter = null;
            }
        }

        if (mContentView == null
            || mContentView instanceof NestedScrollTrigger
            || mContentView instanceof RefreshTrigger
            || mContentView instanceof LoadMoreTrigger) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }

        if (mRefreshHeader == null || !(mRefreshHeader instanceof RefreshTrigger)) {
            LogUtil2.logVerbose(TAG, "refresh header is null, refresh disabled!");
        }

        if (mLoadMoreFooter == null || !(mLoadMoreFooter instanceof LoadMoreTrigger)) {
            LogUtil2.logVerbose(TAG, "load more header is null, load more disabled!");
        }

        // API要大于23（M）才能使用此方法
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && mContentView != null) {
            // Forwards the content's own scroll changes, so the listener sees list scrolling as
            // well as translation.
            mContentView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (mNestedListener != null) {
                        mNestedListener.onNestedScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                }
            });
        }
    }

    /**
     * Creates the scroller only once; a repeated call keeps the existing instance and its
     * configuration.
     */
    private void initScroller() {
        if (mScroller != null) {
            return;
        }
        mScroller = new SpringScroller(getContext());
        mScroller.setInterceptEnabled(false);
    }


    /**
     * After the linear measure pass, each child is measured again against the full parent spec
     * with no space marked as used, so header and footer get their own size rather than sharing
     * the linear axis with the content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        LogUtil2.logVerbose(TAG, "onMeasure child count: " + childCount);
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutChildren();

        LogUtil2.logVerbose(TAG, "header length: " + mRefreshHeaderLength + ", header max offset: " + mRefreshHeaderMaxOffset +
                               " --- footer length: " + mLoadMoreFooterLength + ", footer max offset: " + mLoadMoreFooterMaxOffset);
    }

    /**
     * Places the header just before the padded start, shifted back by its own length, the content
     * at the padded start, and the footer just past the padded end, so header and footer are out
     * of view until translated. Axis lengths are taken here and the max offsets are floored to
     * them.
     */
    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // child layout
        if (mRefreshHeader != null) {
            if (isVertical()) {
                mRefreshHeaderLength = mRefreshHeader.getMeasuredHeight();
            } else {
                mRefreshHeaderLength = mRefreshHeader.getMeasuredWidth();
            }
            LogUtil2.logVerbose(TAG, "mRefreshHeaderLength: " + mRefreshHeaderLength);
            if (mRefreshHeaderMaxOffset < mRefreshHeaderLength) {
                mRefreshHeaderMaxOffset = mRefreshHeaderLength;
            }

            MarginLayoutParams lp = (MarginLayoutParams) mRefreshHeader.getLayoutParams();
            int left;
            int top;
            if (isVertical()) {
                left = paddingLeft + lp.leftMargin;
                // e.g. a 150 px header with no padding or margin gets top -150 and bottom 0, right
                // above the visible area.
                top = (int) (paddingTop + lp.topMargin - mRefreshHeaderLength);
            } else {
                left = (int) (paddingLeft + lp.leftMargin - mRefreshHeaderLength);
                top = paddingTop + lp.topMargin;
            }

            int right = left + mRefreshHeader.getMeasuredWidth();
            int bottom = top + mRefreshHeader.getMeasuredHeight();
            // Recorded so the homing and moved checks can compare the header's current position
            // with it.
            mHeaderInitPosition = isVertical() ? top : left;
            mRefreshHeader.layout(left, top, right, bottom);
        }
        if (mContentView != null) {
            if (isVertical()) {
                mContentViewLength = mContentView.getMeasuredHeight();
            } else {
                mContentViewLength = mContentView.getMeasuredWidth();
            }
            LogUtil2.logVerbose(TAG, "mContentViewLength: " + mContentViewLength);
            MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin;
            int right = left + mContentView.getMeasuredWidth();
            int bottom = top + mContentView.getMeasuredHeight();

            mContentView.layout(left, top, right, bottom);
            // Drawn above header and footer, so they stay covered wherever they overlap the
            // content.
            mContentView.bringToFront();
        }
        if (mLoadMoreFooter != null) {
            if (isVertical()) {
                mLoadMoreFooterLength = mLoadMoreFooter.getMeasuredHeight();
            } else {
                mLoadMoreFooterLength = mLoadMoreFooter.getMeasuredWidth();
            }
            LogUtil2.logVerbose(TAG, "mLoadMoreFooterLength: " + mLoadMoreFooterLength);
            if (mLoadMoreFooterMaxOffset > -mLoadMoreFooterLength) {
                mLoadMoreFooterMaxOffset = -mLoadMoreFooterLength;
            }
            MarginLayoutParams lp = (MarginLayoutParams) mLoadMoreFooter.getLayoutParams();
            int left;
            int top;
            int right;
            int bottom;
            if (isVertical()) {
                // e.g. height 1000, no padding or margin and a 120 px footer: bottom 1120 and top
                // 1000, just below the visible area.
                bottom = (int) (height - paddingBottom - lp.bottomMargin + mLoadMoreFooterLength);
                right = width - paddingRight - lp.rightMargin;
            } else {
                bottom = height - paddingBottom - lp.bottomMargin;
                right = (int) (width - paddingRight - lp.rightMargin + mLoadMoreFooterLength);
            }

            // left and top follow from the measured size, so margins on those sides play no part
            // in the footer position.
            left = right - mLoadMoreFooter.getMeasuredWidth();
            top = bottom - mLoadMoreFooter.getMeasuredHeight();
            mFooterInitPosition = isVertical() ? top : left;

            mLoadMoreFooter.layout(left, top, right, bottom);
        }
    }

    /**
     * Stops any animation and drops the host listeners; they must be set again if the view is
     * attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        abortScroller();
        mRefreshListener = null;
        mLoadMoreListener = null;
    }

    /**
     * inner param for trigger
     */
    boolean isDrag = false;
    /**
     * Reached only for events no child consumed. A down outside the first child sets isDrag, and
     * returning true keeps the rest of the gesture here, where dispatchTouchEvent turns moves into
     * onScroll steps and the release into onStopNestedScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int touchY = (int) event.getY();
            int touchX = (int) event.getX();
            boolean canChildScroll = inChild(touchX, touchY); // 触摸点是否在第一个子view内
            if (!canChildScroll) {
                LogUtil2.logVerbose(TAG, "touch in parent");
                isDrag = true;
            }
        }
        return isDrag;
    }


    /**
     * Hit test against the first child's bounds, with the vertical edges shifted by this layout's
     * scrollY; horizontal scroll is not applied.
     */
    private boolean inChild(int x, int y) {
        int count = getChildCount();
        if (count > 0) {
            int scrollY = getScrollY();
            View child = getChildAt(0);
            if ((y >= child.getTop() - scrollY)
                    && (y < (child.getBottom() - scrollY))
                    && (x >= child.getLeft())
                    && (x < child.getRight())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs for every event before the children see it. Down records the raw start point and resets
     * per-gesture state; moves stop a running animation on the first move, feed per-event steps to
     * onScroll while dragging outside the child and manage parent interception early on; up and
     * cancel release interception, fire release callbacks and end a drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mIsTouchEnable) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 首个move事件时停止正在进行的滑动动画
                if (mNeedStartScroll) {
                    // First move of the gesture: a running spring or fling is stopped and the
                    // over-scroll flag cleared, so the finger takes over from the animation.
                    mIsTouchMove = true;
                    mIsResetFooterAnim = false;
                    mIsOverScrollTriggered = false;
                    onStartScroll();
                }

                // 计算当前x,y轴相对按下点的移动距离
                final float deltaX = event.getRawX() - mLastX; // 正 右移， -：左移
                final float deltaY = event.getRawY() - mLastY; // 正：下移，-：上移
                // deltaX and deltaY are totals since the down, so the difference from the previous
                // totals is this event's step: down at y 500 and a first move at 510 give
                // onScroll(0 - 10) = -10, which the default scroll factor of -1 turns into +10
                // toward the header.
                if(isDrag){
                    if (isVertical()) {
                        onScroll(mLastDeltaY - deltaY);
                    } else {
                        onScroll(mLastDeltaX - deltaX);
                    }
                }

                // 记录本次的距离,下次使用
                mLastDeltaX = deltaX;
                mLastDeltaY = deltaY;

                // 根据滑动方向请求父view不拦截事件
                if (!mConsumeMoveEvent && mIsDisallowIntercept) {
                    // Applied on the first three moves only, since mMoveIndex reaches 3 on the
                    // third, so the direction decision is taken early; vertical layouts keep the
                    // gesture when it is more vertical than horizontal, horizontal ones when it is
                    // at least as horizontal.
                    ViewParent parent = getParent();
                    if (isVertical()) {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(deltaX) < Math.abs(deltaY));
                        requestDisallowIntercept(Math.abs(deltaX) < Math.abs(deltaY));
                    } else {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(deltaX) >= Math.abs(deltaY));
                        requestDisallowIntercept(Math.abs(deltaX) >= Math.abs(deltaY));
                    }
                }

                if (++mMoveIndex > 2) {
                    mConsumeMoveEvent = true;
                }
                // Moves return here, so the code after the switch only runs for down, up, cancel
                // and other actions.
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:      //手指抬起
                mIsTouchMove = false;
                if (mIsDisallowIntercept) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestDisallowIntercept(false);
                }
                // 刷新头已移动时，释放触发onRelease回调
                if (isRefreshHeaderTrans()) {
                    mRefreshCallback.onRelease();
                }
                // Footer已移动时，释放触发onRelease回调
                if (isLoadMoreFooterTrans() && mNeedContinueLoadWhileNoMoreData) {
                    mLoadMoreCallback.onRelease();
                }
                // A drag handled here never went through the nested-scroll path, so its release is
                // finished by calling onStopNestedScroll directly.
                if (isDrag) {
                    onStopNestedScroll(mContentView);
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mNeedStartScroll = true;
                mMoveIndex = 0;
                mConsumeMoveEvent = false;
                mOrientation = -1;
                // Raw screen coordinates keep the deltas independent of this view's own position
                // while it moves.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mLastDeltaX = 0;
                mLastDeltaY = 0;
                // Only when the content is at rest is the status forced to idle and the drag
                // trigger cleared; a down while content is still translated keeps the current
                // phase.
                if (mMoveDistance == 0.0f) {
                    if(!Status.isDefault(mStatus)) {
                        setStatus(STATUS_DEFAULT);
                    }
                    isDragCallTriggered = false;
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Public way to stop a running spring or fling; it also clears mNeedStartScroll, so the next
     * move in the current gesture does not abort again.
     */
    public void forceStopAnim() {
        onStartScroll();
    }

    /** 停止当前正在进行的滑动动画，防止继续滑动 */
    protected void onStartScroll() {
        abortScroller();
        mNeedStartScroll = false;
    }

    /**
     * Does nothing if the scroller has not been created yet or has already finished.
     */
    protected void abortScroller() {
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Accepts only nested scrolls on this layout's own axis, and none below Lollipop.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {

        boolean startNestedScroll = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isVertical()) {
                startNestedScroll = (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                startNestedScroll = (nestedScrollAxes & View.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }

        return startNestedScroll;
    }
    /**
     * Starts a nested scroll with the ancestor through the child helper, passing only the vertical
     * bit of the accepted axes.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mParentHelper.onNestedScrollAccepted(child, target, axes);
            mChildHelper.startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtil2.logVerbose(TAG, "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + mMoveDistance);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onPreScroll(dx, dy, consumed);
        }
    }

    /**
     * Runs before the content scrolls itself. While the content is translated and the step moves
     * back toward rest, the layout takes the step first, retracting header or footer and content,
     * and offers only what lies beyond rest to the ancestor. Otherwise the ancestor may
     * pre-consume only when nesting to it is enabled and a finger is down.
     */
    private void onPreScroll(int dx, int dy, int[] consumed) {
        if (isVertical()) {
            // vertical
            // 1.检测到moveDistance不为0时，优先处理嵌套滑动，且赋值到parentConsumed上
            if (dy > 0 && mMoveDistance > 0) {
                // 1.1.dy > this.moveDistance: 复位header和内容
                if (dy > mMoveDistance) {
                    // e.g. translated by 30 with dy 50: 30 is consumed here, header and content
                    // return to 0, and the remaining 20 is offered to the ancestor.
                    consumed[1] += mMoveDistance;
                    if (isRefreshEnabled()) {
                        transHeader(0);
                        setStatus(STATUS_DEFAULT);
                        // 为防止下次再不触发onPrepare，此处需要重置内部状态
                        mRefreshCallback.onReset();
                    }
                    // The float distance is truncated for the ancestor, so a fractional remainder
                    // is dropped.
                    int remainingDy = (int) (dy - mMoveDistance);
                    // 复位内容View
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(dx, remainingDy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                    return;
                }

                // 1.2.0 < dy < this.moveDistance: 移动header和内容
                consumed[1] += dy;

                // e.g. translated by 250 with dy 40 and a max offset of 200: the new offset 210 is
                // still past the threshold, so the status stays release-to-refresh; at 190 it
                // would drop back to swiping.
                if (isRefreshEnabled()) {
                    transHeader(mMoveDistance - dy);
                    if (-dy + mMoveDistance > mRefreshHeaderMaxOffset) {
                        // 此刻用户松开手指刷新
                        setStatus(STATUS_RELEASE_TO_REFRESH);
                    } else if (-dy + mMoveDistance > 0) {
                        setStatus(STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(STATUS_DEFAULT);
                        // 为防止下次再不触发onPrepare，此处需要重置内部状态
                        mRefreshCallback.onReset();
                    }
                }
                transContent(-dy + mMoveDistance); // 移动布局
                // Only the cross-axis part is offered to the ancestor, since this axis was
                // consumed in full.
                if (mChildHelper.dispatchNestedPreScroll(dx, 0, mParentConsumed, mParentOffsetInWindow)) {
                    consumed[0] += mParentConsumed[0];
                }
                return;
            }
            // 检测到moveDistance不为0时，优先处理嵌套滑动，且赋值到parentConsumed上
            if (dy < 0 && mMoveDistance < 0) {
                // Footer-side mirror of the case above: dy and mMoveDistance are both negative,
                // and dy < mMoveDistance means the step passes rest.
                if (dy < mMoveDistance) {
                    // 超过上拉距离，复位footer和内容
                    consumed[1] += mMoveDistance;
                    if (isLoadMoreEnabled()) {
                        // update footer position
                        transFooter(0);
                        // update status
                        setStatus(STATUS_DEFAULT);
                        // 为防止下次再不触发onPrepare，此处需要重置内部状态
                        if (mNeedContinueLoadWhileNoMoreData) {
                            mLoadMoreCallback.onReset();
                        }
                    }
                    int remainingDy = (int) (dy - mMoveDistance);
                    // 复位内容View
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(dx, remainingDy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                    return;
                }
                // 仍在上拉范围内，移动footer和内容
                consumed[1] += dy;
                if (isLoadMoreEnabled()) {
                    transFooter(mMoveDistance - dy);
                    // While auto load-more keeps LOADING_MORE, pushing the footer back does not
                    // lower the status.
                    if (mAutoLoadMoreEnabled && isLoadingMore()) {
                        LogUtil2.logVerbose(TAG, "onPreScroll mStatus:" + mStatus + ", AutoLoadMore not change status");
                    } else {
                        if (-dy + mMoveDistance < mLoadMoreFooterMaxOffset) {
                            // 此刻用户松开手指加载更多
                            setStatus(STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (-dy + mMoveDistance < 0) {
                            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(STATUS_DEFAULT);
                            // 为防止下次再不触发onPrepare，此处需要重置内部状态
                            if (mNeedContinueLoadWhileNoMoreData) {
                                mLoadMoreCallback.onReset();
                            }
                        }
                    }
                }
                transContent(-dy + mMoveDistance);
                if (mChildHelper.dispatchNestedPreScroll(dx, 0, mParentConsumed, mParentOffsetInWindow)) {
                    consumed[0] += mParentConsumed[0];
                }
                return;
            }

            // 移动距离为0；或手指快速滑动引起的该事件触发
            if (!mChildHelperNestedScrollingEnabled || !mIsTouchMove) {
                // With the content at rest, fling-driven pre-scrolls, and every pre-scroll when
                // nesting to the ancestor is off, are left entirely to the content.
                return;
            }
            if (dy > 0 && mChildHelper.dispatchNestedPreScroll(dx, dy, mParentConsumed, mParentOffsetInWindow)) {
                consumed[0] += mParentConsumed[0];
                consumed[1] += mParentConsumed[1];
            }
        } else {
            // horizontal
            // 1.检测到moveDistance不为0时，优先处理嵌套滑动，且赋值到parentConsumed上
            if (dx > 0 && mMoveDistance > 0) {
                // 1.1.dx > this.moveDistance: 复位header和内容
                if (dx > mMoveDistance) {
                    // Horizontal mirror of the vertical branch, using dx and index 0 of consumed.
                    consumed[0] += mMoveDistance;
                    if (isRefreshEnabled()) {
                        transHeader(0);
                        setStatus(STATUS_DEFAULT);
                        // 为防止下次再不触发onPrepare，此处需要重置内部状态
                        mRefreshCallback.onReset();
                    }

                    int remainingDx = (int) (dx - mMoveDistance);
                    // 复位内容View
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(remainingDx, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                    return;
                }

                // 1.2.0 < dx < this.moveDistance: 移动header和内容
                consumed[0] += dx;

                if (isRefreshEnabled()) {
                    transHeader(mMoveDistance - dx);
                    if (-dx + mMoveDistance > mRefreshHeaderMaxOffset) {
                        // 此刻用户松开手指刷新
                        setStatus(STATUS_RELEASE_TO_REFRESH);
                    } else if (-dx + mMoveDistance > 0) {
                        setStatus(STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(STATUS_DEFAULT);
                        // 为防止下次再不触发onPrepare，此处需要重置内部状态
                        mRefreshCallback.onReset();
                    }
                }
                transContent(-dx + mMoveDistance); // 移动布局
                if (mChildHelper.dispatchNestedPreScroll(0, dy, mParentConsumed, mParentOffsetInWindow)) {
                    consumed[1] += mParentConsumed[1];
                }
                return;
            }

            // 检测到moveDistance不为0时，优先处理嵌套滑动，且赋值到parentConsumed上
            if (dx < 0 && mMoveDistance < 0) {
                if (dx < mMoveDistance) {
                    // 超过上拉距离，复位footer和内容
                    consumed[0] += mMoveDistance;
                    if (isLoadMoreEnabled()) {
                        // update footer position
                        transFooter(0);
                        // update status
                        setStatus(STATUS_DEFAULT);
                        // 为防止下次再不触发onPrepare，此处需要重置内部状态
                        if (mNeedContinueLoadWhileNoMoreData) {
                            mLoadMoreCallback.onReset();
                        }
                    }
                    int remainingDx = (int) (dx - mMoveDistance);
                    // 复位内容View
                    transContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(remainingDx, dy, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentConsumed[0];
                        consumed[1] += mParentConsumed[1];
                    }
                    return;
                }
                // 仍在上拉范围内，移动footer和内容
                consumed[0] += dx;
                if (isLoadMoreEnabled()) {
                    transFooter(mMoveDistance - dx);
                    if (mAutoLoadMoreEnabled && isLoadingMore()) {
                        LogUtil2.logVerbose(TAG, "onPreScroll mStatus:" + mStatus + ", AutoLoadMore not change status");
                    } else {
                        if (-dx + mMoveDistance < mLoadMoreFooterMaxOffset) {
                            // 此刻用户松开手指加载更多
                            setStatus(STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (-dx + mMoveDistance < 0) {
                            setStatus(STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(STATUS_DEFAULT);
                            // 为防止下次再不触发onPrepare，此处需要重置内部状态
                            if (mNeedContinueLoadWhileNoMoreData) {
                                mLoadMoreCallback.onReset();
                            }
                        }
                    }
                }
                transContent(-dx + mMoveDistance);
                if (mChildHelper.dispatchNestedPreScroll(0, dy, mParentConsumed, mParentOffsetInWindow)) {
                    consumed[1] += mParentConsumed[1];
                }
                return;
            }

            // 移动距离为0；或手指快速滑动引起的该事件触发
            if (!mChildHelperNestedScrollingEnabled || !mIsTouchMove) {
                return;
            }
            if (dx > 0 && mChildHelper.dispatchNestedPreScroll(dx, dy, mParentConsumed, mParentOffsetInWindow)) {
                consumed[0] += mParentConsumed[0];
                consumed[1] += mParentConsumed[1];
            }
        }
    }


    /**
     * Receives what the content could not scroll. The ancestor gets the first chance; if it takes
     * nothing, the parent is asked not to intercept, and the unconsumed amount plus any window
     * shift from the ancestor becomes an onScroll step that starts or extends a pull.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.logVerbose(TAG, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed
                    + ", moveDistance: " + mMoveDistance);

            boolean scrolled = mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, mParentOffsetInWindow);
            LogUtil2.logVerbose(TAG, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + mParentOffsetInWindow[0] + ", " + mParentOffsetInWindow[1]);

            if (!scrolled) {
                // 嵌套父view未消费时，请求父view不拦截事件
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }

            if (isVertical()) {
                onScroll(dyUnconsumed + mParentOffsetInWindow[1]);
            } else {
                onScroll(dxUnconsumed + mParentOffsetInWindow[0]);
            }
        }
    }

    /**
     * Turns one raw step into a new target translation: the step is damped, multiplied by the
     * scroll factor and added to mMoveDistance. From idle, the sign of the result picks refresh or
     * load-more and fires prepare; within a phase the threshold sets swiping or release status,
     * then header or footer, the drag callback and the content are moved.
     */
    private void onScroll(float distance) {
        // A zero step changes nothing and must not fire prepare from idle.
        if (distance == 0) {
            return;
        }
        // With the default scroll factor of -1 a negative raw step pulls toward the header, so
        // this ignores further pulls while refreshing.
        if (mDisableAdditionalRefresh && isRefreshEnabled() && (distance < 0) && isRefreshing()) {
            LogUtil2.logVerbose(TAG, "onScroll: return");
            return;
        }
        // 当前位移加上阻尼后的本次位移
        distance = mMoveDistance + calculateDampingDistance(distance) * mScrollFactor;
        // distance（>0) or (<0) 判断是下拉刷新还是上拉加载更多
        if (Status.isDefault(mStatus)) {
            if (isRefreshEnabled() && (distance > 0)) {
                LogUtil2.logVerbose(TAG,"distance > 0 onScroll mStatus:" + mStatus + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                // 下拉刷新
                mRefreshCallback.onPrepare();
                setStatus(STATUS_SWIPING_TO_REFRESH);
            } else if (isLoadMoreEnabled() && (distance < 0)) {
                // 上拉加载更多
                LogUtil2.logVerbose(TAG,"distance < 0 onScroll mStatus:" + mStatus + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (mNeedContinueLoadWhileNoMoreData) {
                    mLoadMoreCallback.onPrepare();
                }
                setStatus(STATUS_SWIPING_TO_LOAD_MORE);
            }
        }


        // Once released, the status is not lowered by pushing back along this path; steps back
        // toward rest are handled by onPreScroll.
        if (isRefreshEnabled() && Status.isRefreshRelated(mStatus)) {
            // *************下拉刷新***********
            if (!Status.isReleaseToRefresh(mStatus)) {
                //设置STATUS_RELEASE_TO_REFRESH
                if (distance >= mRefreshHeaderMaxOffset) {
                    // 此刻用户松开手指刷新
                    LogUtil2.logVerbose(TAG, "onScroll mStatus:" + mStatus + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(STATUS_RELEASE_TO_REFRESH);
                } else {
                    LogUtil2.logVerbose(TAG, "onScroll mStatus:" + mStatus + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(STATUS_SWIPING_TO_REFRESH);
                }
            }
            transHeader(distance);
        } else if (isLoadMoreEnabled() && Status.isLoadMoreRelated(mStatus)) {
            // *************上拉加载更多***********
            if (!Status.isReleaseToLoadMore(mStatus)) {
                //设置STATUS_RELEASE_TO_LOAD_MORE
                if (mAutoLoadMoreEnabled && isLoadingMore()) {
                    LogUtil2.logVerbose(TAG, "onScroll mStatus:" + mStatus + ", AutoLoadMore not change status");
                } else {
                    // mLoadMoreFooterMaxOffset is negative, so <= means pulled at least that far,
                    // e.g. -130 against -120.
                    if (distance <= mLoadMoreFooterMaxOffset) {
                        // 此刻用户松开手指加载更多
                        LogUtil2.logVerbose(TAG, "onScroll mStatus:" + mStatus + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                        setStatus(STATUS_RELEASE_TO_LOAD_MORE);
                    } else {
                        LogUtil2.logVerbose(TAG, "onScroll mStatus:" + mStatus + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                        setStatus(STATUS_SWIPING_TO_LOAD_MORE);
                    }
                }
            }
            transFooter(distance);
        }
        // The drag callback sees the same target distance before the content is moved.
        handleDrag(distance);
        transContent(distance);
    }

    /**
     * Divides the step by a factor that grows with how far the content is already translated
     * relative to the limit for this direction: with rate = |mMoveDistance| / limit, f = 2.5 *
     * rate^1 + 1 * (1 + rate)^1.2 at the defaults. With a 2000 px limit, at rest f = 1 and a 10 px
     * step stays 10; at 500 px, rate 0.25 and f ≈ 0.625 + 1.307 = 1.93, so the step becomes 5. A
     * limit of 0 returns the step undamped.
     */
    private float calculateDampingDistance(float distance) {

        float maxDistance = 0;
        if (isVertical()) {
            maxDistance = distance > 0 ? mMaxPullUpDistance : mMaxPullDownDistance;
        } else {
            maxDistance = distance > 0 ? mMaxPullLeftDistance : mMaxPullRightDistance;
        }
        if (maxDistance == 0) {
            return distance;
        }
        float maxRate = Math.abs(mMoveDistance) / maxDistance;
        // 阻尼：已移动距离占最大距离的比例越大，阻力越大
        float fixFactor = (float) Math.pow((float) 1 + maxRate, mCoeffFixFactorPow);
        float f = mCoeffZoom * (float) Math.pow(maxRate, mCoeffPow) + mCoeffFix * fixFactor;

        int dx = (int) (distance / f);
        return (dx);
    }

    /**
     * startFlingIfNeed returns true to swallow the fling; when it returns false it may already
     * have started the layout's tracking fling, and the ancestor is then asked whether it takes
     * the fling. Returning true keeps the content from flinging.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean isPreFling = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (startFlingIfNeed(velocityX, velocityY) || mChildHelper.dispatchNestedPreFling(velocityX, velocityY));
        return isPreFling;
    }

    public boolean isNeedForbiddenPreFling() {
        return mNeedForbiddenPreFling;
    }

    public void setNeedForbiddenPreFling(boolean needForbiddenPreFling) {
        mNeedForbiddenPreFling = needForbiddenPreFling;
    }

    /**
     * @param velocityX
     * @param velocityY
     * @return true : 不继续进行的PreFling动作 , false 继续进行PreFling动作
     */
    private boolean startFlingIfNeed(float velocityX, float velocityY) {

        LogUtil2.logVerbose(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);

        // At rest, a fling toward an edge whose bounce is disabled starts no tracking fling and is
        // not swallowed; velocityY < 0 heads toward the top.
        if (mMoveDistance == 0) {
            // 没有触发下拉刷新或上拉加载的fling滚动时，需判断是否需要使能fling
            if (isVertical()) {
                if (!mIsTopOverScrollEnabled && velocityY < 0) {
                    // 上边界不允许回弹时，不开启fling动作
                    return false;
                }
                if (!mIsBottomOverScrollEnabled && velocityY > 0) {
                    // 底边界不允许回弹时，不开启fling动作
                    return false;
                }
            } else {
                if (!mIsLeftOverScrollEnabled && velocityX < 0) {
                    // 左边界不允许回弹时，不开启fling动作
                    return false;
                }
                if (!mIsRightOverScrollEnabled && velocityX > 0) {
                    // 右边界不允许回弹时，不开启fling动作
                    return false;
                }
            }
        }
        // A fling toward the header while refreshing with additional refresh disabled is
        // swallowed.
        if (mDisableAdditionalRefresh && isRefreshEnabled() && (velocityY < 0) && isRefreshing()) {
            return true;
        }

        // 正在处理
        if (mIsOverScrollTriggered) {
            LogUtil2.logVerbose(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        } else {
            // A fling whose velocity has the same sign as the current translation is swallowed by
            // default; with mNeedForbiddenPreFling off, the running spring is aborted and a fresh
            // tracking fling starts instead.
            if (isVertical()) {
                if ((velocityY > 0 && mMoveDistance > 0) ||
                    (velocityY < 0 && mMoveDistance < 0)) {
                    // 还在move过程中的时候
                    if (mNeedForbiddenPreFling) {
                        LogUtil2.logVerbose(TAG, "PreFling forbidden!");
                        return true;
                    } else {
                        abortScroller();
                    }
                }
            } else {
                if ((velocityX > 0 && mMoveDistance > 0) ||
                    (velocityX < 0 && mMoveDistance < 0)) {
                    // 还在move过程中的时候
                    if (mNeedForbiddenPreFling) {
                        LogUtil2.logVerbose(TAG, "PreFling forbidden!");
                        return true;
                    } else {
                        abortScroller();
                    }
                }
            }
        }

        // The tracking fling lets computeScroll notice when the content reaches an edge during its
        // own fling and turn the remaining speed into an over-fling.
        onPreFling(velocityX, velocityY);
        return false;
    }

    /**
     * Starts an unbounded fling from 0 on the layout axis; computeScroll reads per-frame deltas
     * from it, which is why the last position is reset to 0 first.
     */
    private void onPreFling(float velocityX, float velocityY) {
        if (isVertical()) {
            // vertical
            mLastScrollY = 0;
            // Bounds span the full int range so the fling position is never clamped.
            mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            // horizontal
            mLastScrollX = 0;
            mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Last scroller positions seen by computeScroll, so each frame handles only the change since
     * the previous one.
     */
    private int mLastScrollX;
    private int mLastScrollY;

    /**
     * Below Lollipop the fling is reported as consumed; otherwise the ancestor decides.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Ends a drag. If the content is translated it picks where to spring: to the header max offset
     * when starting a refresh, to the footer max offset when starting a load or when auto
     * load-more has overshot it, to rest when no phase is active, and to rest during a refresh or
     * load only if touch cancellation is on; otherwise it stays. mIsOverScrollTriggered makes
     * computeScroll drive the views from the spring.
     */
    @Override
    public void onStopNestedScroll(View target) {
        LogUtil2.logVerbose(TAG, "onStopNestedScroll mMoveDistance: " + mMoveDistance
                + ", Status: " + Status.getStatusName(mStatus));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 停止滑动的处理：归零、刷新、加载更多
            mParentHelper.onStopNestedScroll(target);
            if (mMoveDistance != 0) {        //有滑动有要处理的，不滑不用管
                mIsOverScrollTriggered = true;
                if (isVertical()) {
                    if (isRefreshEnabled() && Status.isReleaseToRefresh(mStatus)) {
                        // 达到刷新条件处理
                        mScroller.springToY((int) mMoveDistance, (int) mRefreshHeaderMaxOffset, 0);
                        // The status is set before onRefresh because the adapter forwards only
                        // while REFRESHING.
                        setStatus(STATUS_REFRESHING);
                        mRefreshCallback.onRefresh();
                    } else if (isLoadMoreEnabled() && Status.isReleaseToLoadMore(mStatus)) {
                        // 达到上拉加载更多条件处理
                        mScroller.springToY((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset, 0);
                        setStatus(STATUS_LOADING_MORE);
                        if (mNeedContinueLoadWhileNoMoreData) {
                            mLoadMoreCallback.onLoadMore();
                        }
                    } else if (isLoadMoreEnabled() && mAutoLoadMoreEnabled && isLoadingMore()) {
                        // Deeper than the threshold, e.g. -180 against -120, springs back to -120;
                        // a shallower position stays where it is.
                        if (mMoveDistance < mLoadMoreFooterMaxOffset) {
                            LogUtil2.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                            mScroller.springToY((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset, 0);
                        } else {
                            LogUtil2.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                            // 保持当前位置
                            mScroller.abortAnimation();
                        }
                    } else if (!Status.isRefreshing(mStatus) && !Status.isLoadingMore(mStatus)) {
                        // 未达到刷新和加载更多条件时处理
                        mScroller.springToY((int) mMoveDistance, 0, 0);
                    } else if (mTouchCancelRefreshingOrLoading) {
                        mScroller.springToY((int) mMoveDistance, 0, 0);
                    }
                } else {
                    if (isRefreshEnabled() && Status.isReleaseToRefresh(mStatus)) {
                        // 达到刷新条件处理
                        mScroller.springToX((int) mMoveDistance, (int) mRefreshHeaderMaxOffset, 0);
                        setStatus(STATUS_REFRESHING);
                        mRefreshCallback.onRefresh();
                    } else if (isLoadMoreEnabled() && Status.isReleaseToLoadMore(mStatus)) {
                        // 达到上拉加载更多条件处理
                        mScroller.springToX((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset, 0);
                        setStatus(STATUS_LOADING_MORE);
                        if (mNeedContinueLoadWhileNoMoreData) {
                            mLoadMoreCallback.onLoadMore();
                        }
                    } else if (isLoadMoreEnabled() && mAutoLoadMoreEnabled && isLoadingMore()) {
                        if (mMoveDistance < mLoadMoreFooterMaxOffset) {
                            LogUtil2.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                            mScroller.springToX((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset, 0);
                        } else {
                            LogUtil2.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                            // 保持当前位置
                            mScroller.abortAnimation();
                        }
                    } else if (!Status.isRefreshing(mStatus) && !Status.isLoadingMore(mStatus)) {
                        // 未达到刷新和加载更多条件时处理
                        mScroller.springToX((int) mMoveDistance, 0, 0);
                    } else if (mTouchCancelRefreshingOrLoading) {
                        mScroller.springToX((int) mMoveDistance, 0, 0);
                    }
                }

                // 触发刷新视图重绘
                postInvalidateOnAnimation();
            }

            // Ends the nested scroll with the ancestor whether or not anything was translated.
            mChildHelper.stopNestedScroll();
        }
    }

    /**
     * Called on each draw. While the scroller runs it either turns a tracking fling that hit a
     * content edge into an over-fling, applies the spring position to the footer only during a
     * footer reset, or moves header or footer plus content during an over-scroll. When the
     * scroller is idle it fires rebound-end callbacks if header or footer is home, clears the
     * per-animation flags and completes the DISABLE style.
     */
    @Override
    public void computeScroll() {
        if (mScroller == null || mScroller.isFinished()  || !mScroller.computeScrollOffset()) {
            LogUtil2.logVerbose(TAG, "computeScroll finish! moveDistance: " + mMoveDistance + ", lastMoveDistance: " + mLastMoveDistance);
            if (mIsOverScrollTriggered || mIsResetFooterAnim) {
                // mLastMoveDistance tells which side the content came back from: positive for the
                // header, negative for the footer.
                if (isRefreshHeaderHoming() && mLastMoveDistance > 0) {
                    mRefreshCallback.onReboundAnimationEnd();
                }

                if (isLoadMoreFooterHoming() && mNeedContinueLoadWhileNoMoreData && mLastMoveDistance < 0) {
                    mLoadMoreCallback.onReboundAnimationEnd();
                }
            }
            // These flags are cleared on every idle draw, not only right after an animation ends.
            mIsForceScroll = false;
            mIsOverScrollTriggered = false;
            mIsResetFooterAnim = false;
            isDragCallTriggered = false;
            // Load-more is switched off here, once the reset animation has ended, rather than
            // inside the delayed runnable.
            if(mIsCompleteStyleDisable){
                setLoadMoreEnabled(false);
            }
        } else {
            if (isVertical()) {
                // vertical
                int currentY = mScroller.getCurrY();
                int distanceY = currentY - mLastScrollY;
                mLastScrollY = currentY;

                // A negative per-frame delta means the tracking fling heads toward the top; once
                // the content cannot scroll further up and is not translated toward the footer,
                // the rest of the speed becomes a top over-fling.
                if (!mIsOverScrollTriggered && distanceY < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollUp(mContentView)) {
                    overScroll(distanceY, 0);
                } else if (!mIsOverScrollTriggered && distanceY > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollDown(mContentView)) {
                    overScroll(distanceY, 1);
                } else if (mIsResetFooterAnim) {
                    if(isLoadMoreFooterTrans()) {
                        transFooter(currentY);
                    }
                } else if (mIsOverScrollTriggered) {
                    if (isRefreshHeaderTrans()) {
                        // header 释放滑动
                        transHeader(currentY);
                    } else if (isLoadMoreFooterTrans()) {
                        // footer 释放滑动
                        transFooter(currentY);
                    }
                    // The content follows the spring value; when an over-fling set mOrientation,
                    // the matching trigger view is also moved by its fling variant.
                    onSpringScroll(currentY);
                }
            } else {
                // horizontal
                int currentX = mScroller.getCurrX();
                int distanceX = currentX - mLastScrollX;
                mLastScrollX = currentX;

                if (!mIsOverScrollTriggered && distanceX < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollLeft(mContentView)) {
                    overScroll(distanceX, 2);
                } else if (!mIsOverScrollTriggered && distanceX > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollRight(mContentView)) {
                    overScroll(distanceX, 3);
                } else if (mIsResetFooterAnim) {
                    if(isLoadMoreFooterTrans()) {
                        transFooter(currentX);
                    }
                } else if (mIsOverScrollTriggered) {
                    if (isRefreshHeaderTrans()) {
                        // header 释放滑动
                        transHeader(currentX);
                    } else if (isLoadMoreFooterTrans()) {
                        // footer 释放滑动
                        transFooter(currentX);
                    }
                    onSpringScroll(currentX);
                }
            }
            // Keeps computeScroll being called on the next frame while the scroller runs.
            invalidate(); // trigger onDraw
        }
    }

    /**
     * Marks the over-fling so computeScroll stops checking edges, and records the edge for
     * onSpringScroll.
     */
    private void overScroll(int distance, int orientation) {
        mIsOverScrollTriggered = true;
        mOrientation = orientation;
        doSpringBack(orientation, distance);
    }

    /**
     * Alpha grows linearly with offset up to the max offset: 100 of 200 gives 0.5; beyond it alpha
     * is 1, offset 0 hides the header, and negative offsets leave alpha unchanged.
     */
    private void startHeaderAlphaAnim(float offset) {
        if (offset == 0) {
            if (mRefreshHeader.getAlpha() != 0) {
                mRefreshHeader.setAlpha(0);
            }
            LogUtil2.logVerbose(TAG, "header alpha: " + 0);
            return;
        }
        if (offset > 0) {
            if (offset > mRefreshHeaderMaxOffset) {
                if (mRefreshHeader.getAlpha() != 1) {
                    mRefreshHeader.setAlpha(1);
                }
            } else {
                float value = offset / mRefreshHeaderMaxOffset;
                if (value < 0) {
                    value = 0;
                }
                if (value > 1) {
                    value = 1;
                }
                mRefreshHeader.setAlpha(value);
                LogUtil2.logVerbose(TAG, "header alpha: " + value);
            }
        }
    }

    /**
     * Same mapping on negative offsets: -60 against -120 gives 0.5, deeper than -120 gives 1, 0
     * hides the footer and positive offsets leave alpha unchanged.
     */
    private void startFooterAlphaAnim(float offset) {
        if (offset == 0) {
            if (mLoadMoreFooter.getAlpha() != 0) {
                mLoadMoreFooter.setAlpha(0);
            }
            LogUtil2.logVerbose(TAG, "footer alpha: " + 0);
            return;
        }
        if (offset < 0) {
            if (offset < mLoadMoreFooterMaxOffset) {
                if (mLoadMoreFooter.getAlpha() != 1) {
                    mLoadMoreFooter.setAlpha(1);
                }
            } else {
                float value = offset / mLoadMoreFooterMaxOffset;
                if (value < 0) {
                    value = 0;
                }
                if (value > 1) {
                    value = 1;
                }
                mLoadMoreFooter.setAlpha(value);
                LogUtil2.logVerbose(TAG, "footer alpha: " + value);
            }
        }
    }

    /**
     * 过度滑动属性动画进行中移动滑动控件
     *
     * @param distance 当前滑动属性动画中位移距离
     */
    private void onSpringScroll(float distance) {
        // With mOrientation at -1, as after a release without an over-fling, only the content is
        // moved here.
        if (mOrientation == 0 || mOrientation == 2) {
            // header move
            transHeaderByFling(distance);
        } else if (mOrientation == 1 || mOrientation == 3) {
            // footer move
            transFooterByFling(distance);
        }

        transContent(distance);
    }

    /**
     * Clears the content translation while scrolling the content by the opposite amount, so its
     * items stay where they appear: translated by -100, it scrolls by 100 and loses the
     * translation. The listener is told the offset is now 0.
     */
    protected void resetContent() {
        if (isVertical()) {
            mContentView.scrollBy(0, (int) -mMoveDistance);
            mContentView.setTranslationY(0);
        } else {
            mContentView.scrollBy((int) -mMoveDistance, 0);
            mContentView.setTranslationX(0);
        }
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
        if (mNestedListener != null) {
            mNestedListener.onScrollOffset(0);
        }
    }

    /** 判断headerView是否在原点 */
    private boolean isRefreshHeaderHoming() {
        // Compares the header's current position with the one recorded at layout; refresh must be
        // enabled, which also ensures the header is not null.
        boolean homing = false;
        if (isVertical()) {
            homing = isRefreshEnabled() && mRefreshHeader.getY() == mHeaderInitPosition;
        } else {
            homing = isRefreshEnabled() && mRefreshHeader.getX() == mHeaderInitPosition;
        }
        return homing;
    }

    /** 判断footerView是否在原点 */
    private boolean isLoadMoreFooterHoming() {
        boolean homing = false;
        if (isVertical()) {
            homing = isLoadMoreEnabled() && mLoadMoreFooter.getY() == mFooterInitPosition;
        } else {
            homing = isLoadMoreEnabled() && mLoadMoreFooter.getX() == mFooterInitPosition;
        }
        return homing;
    }

    /** 判断headerView是否已做过移动操作 */
    private boolean isRefreshHeaderTrans() {
        // mIsForceScroll counts as moved, so a programmatic refresh gets its release call and
        // spring handling even before the header leaves home.
        boolean isTrans = false;
        if (isVertical()) {
            isTrans = isRefreshEnabled() && ((mRefreshHeader.getY() != mHeaderInitPosition) || mIsForceScroll);
        } else {
            isTrans = isRefreshEnabled() && ((mRefreshHeader.getX() != mHeaderInitPosition) || mIsForceScroll);
        }
        return isTrans;
    }

    /** 判断footerView是否已做过移动操作 */
    private boolean isLoadMoreFooterTrans() {
        boolean isTrans = false;
        if (isVertical()) {
            isTrans = isLoadMoreEnabled() && ((mLoadMoreFooter.getY() != mFooterInitPosition) || mIsForceScroll);
        } else {
            isTrans = isLoadMoreEnabled() && ((mLoadMoreFooter.getX() != mFooterInitPosition) || mIsForceScroll);
        }
        return isTrans;
    }

    /**
     * 回弹动画过程中移动刷新头
     */
    private void transHeaderByFling(float offset) {
        // Same as transHeader except that the move is always reported as automatic; negative
        // offsets and offsets beyond the larger pull limit are ignored.
        if (!isRefreshEnabled() || offset < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(offset) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(offset) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedHeaderAlphaAnim) {
            startHeaderAlphaAnim(offset);
        }
        // Past the max offset the header is drawn at the slowed layout distance and told the
        // threshold has been reached.
        if (offset < mRefreshHeaderMaxOffset) {
            mRefreshCallback.onMove((int) offset, false, true, !mIsForceScroll);
        } else {
            offset = calculateLayoutDistance(offset);
            mRefreshCallback.onMove((int) offset, true, true, !mIsForceScroll);
        }
        if (isVertical()) {
            mRefreshHeader.setTranslationY(offset);
        } else {
            mRefreshHeader.setTranslationX(offset);
        }
    }

    /**
     * 移动刷新头
     */
    private void transHeader(float offset) {
        // Moves the header to offset, updates its alpha and reports the move; onMove receives the
        // offset as drawn and whether the max offset was reached, with the automatic flag set for
        // a programmatic request.
        if (!isRefreshEnabled() || offset < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(offset) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(offset) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedHeaderAlphaAnim) {
            startHeaderAlphaAnim(offset);
        }
        if (offset < mRefreshHeaderMaxOffset) {
            mRefreshCallback.onMove((int) offset, false, mIsForceScroll, !mIsForceScroll);
        } else {
            offset = calculateLayoutDistance(offset);
            mRefreshCallback.onMove((int) offset, true, mIsForceScroll, !mIsForceScroll);
        }
        if (isVertical()) {
            mRefreshHeader.setTranslationY(offset);
        } else {
            mRefreshHeader.setTranslationX(offset);
        }
    }

    /**
     * 根据最大位移距离，重新调整header/footer位移
     *
     * @return 新的layout滑动距离
     */
    private float calculateLayoutDistance(float offset) {
        // Maps an offset past the threshold to a slower drawn offset, (offset + max) / factor,
        // continuous at the threshold: header 300 with max 200 gives 250, footer -300 with max
        // -200 gives -250.
        if (offset == 0.0f) {
            return offset;
        }
        float distance;
        if (offset > 0) {
            distance = (offset + mRefreshHeaderMaxOffset) / mDistanceFactor;
        } else {
            distance = (offset + mLoadMoreFooterMaxOffset) / mDistanceFactor;
        }
        return distance;
    }

    /**
     * Moves the footer during an over-fling spring. Reaching the max offset while idle starts a
     * load-more by itself: the status becomes LOADING_MORE and onLoadMore fires once, since the
     * status is no longer idle on later frames.
     */
    private void transFooterByFling(float offset) {
        if (!isLoadMoreEnabled() || offset > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(offset) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(offset) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }

        if (mNeedFooterAlphaAnim) {
            startFooterAlphaAnim(offset);
        }

        // Offsets are negative, so greater than the max offset means shallower than the threshold.
        if (offset > mLoadMoreFooterMaxOffset) {
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(offset);
            } else {
                mLoadMoreFooter.setTranslationX(offset);
            }
            if (mNeedContinueLoadWhileNoMoreData) {
                LogUtil2.logVerbose(TAG, "transFooterByFling(): onMove distance = " + offset);
                mLoadMoreCallback.onMove((int) offset, false, true, !mIsForceScroll);
            }
        } else {
            if (Status.isDefault(mStatus)) {
                offset = calculateLayoutDistance(offset);
                if (isVertical()) {
                    mLoadMoreFooter.setTranslationY(offset);
                } else {
                    mLoadMoreFooter.setTranslationX(offset);
                }
                setStatus(STATUS_LOADING_MORE);
                if (mNeedContinueLoadWhileNoMoreData) {
                    LogUtil2.logVerbose(TAG, "transFooterByFling(): onLoadMore");
                    mLoadMoreCallback.onMove((int) offset, true, true, !mIsForceScroll);
                    mLoadMoreCallback.onLoadMore();
                }
            }
        }
    }

    /**
     * Springs from the current translation to 0 with mIsResetFooterAnim set, so computeScroll
     * moves only the footer.
     */
    private void resetFooter() {
        mIsResetFooterAnim = true;
        if (isVertical()) {
            mScroller.springToY((int) mMoveDistance, 0, 0);
        } else {
            mScroller.springToX((int) mMoveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * 移动footer
     */
    private void transFooter(final float offset) {
        // Moves the footer to offset, which is never positive. Shallower than the max offset it
        // follows 1:1, deeper it uses the slowed distance. With auto load-more, a footer move in
        // any non-idle, non-loading status starts loading at once instead of reporting the move.
        if (!isLoadMoreEnabled() || offset > 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(offset) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(offset) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedFooterAlphaAnim) {
            startFooterAlphaAnim(offset);
        }
        if (offset > mLoadMoreFooterMaxOffset) {
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(offset);
            } else {
                mLoadMoreFooter.setTranslationX(offset);
            }
            if (mNeedContinueLoadWhileNoMoreData) {
                if (mAutoLoadMoreEnabled && !isLoadingMore() && !isDefaultStatus()) {
                    LogUtil2.logVerbose(TAG, "transFooter onAutoLoadMore distances = " + offset);
                    setStatus(STATUS_LOADING_MORE);
                    mLoadMoreCallback.onLoadMore();
                } else {
                    mLoadMoreCallback.onMove((int) offset, false, false, !mIsForceScroll);
                }
            }
        } else {
            float mOffset = calculateLayoutDistance(offset);

            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(mOffset);
            } else {
                mLoadMoreFooter.setTranslationX(mOffset);
            }
            if (mNeedContinueLoadWhileNoMoreData) {
                if (mAutoLoadMoreEnabled && !isLoadingMore() && !isDefaultStatus()) {
                    LogUtil2.logVerbose(TAG, "transFooter onAutoLoadMore MaxOffset");
                    setStatus(STATUS_LOADING_MORE);
                    mLoadMoreCallback.onLoadMore();
                } else {
                    mLoadMoreCallback.onMove((int) mOffset, true, false, !mIsForceScroll);
                }
            }
        }
    }

    /**
     * 过度滑动进行回弹
     *
     * @param orientation 0：上边界，1：下边界，2：左边界，3：右边界
     * @param offset      触发回弹时的滑动偏移
     */
    private void doSpringBack(int orientation, float offset) {
        // The velocity is the tracking fling's current speed scaled by mMultiplier and negated for
        // the over-fling; the top or left edge always passes 0, while the bottom or right edge
        // passes the footer max offset when load-more is on and 0 otherwise.
        if (isVertical()) {
            // vertical
            int velocity = (int) (mScroller.getCurrVelocityY() * mMultiplier);
            LogUtil2.logVerbose(TAG, "overScroll offset= " + offset + " velocity= " + velocity + ", orientation= " + orientation);
            if (orientation == 0) {
                // 释放到刷新
                mRefreshCallback.onPrepare();
                mScroller.overFlingY(0, 0, -velocity);
            } else if (orientation == 1) {
                // 释放到加载更多(上拉加载)
                if (isLoadMoreEnabled()) {
                    // Footer prepare is sent only when continued loading is allowed, matching the
                    // other gesture paths.
                    if (mNeedContinueLoadWhileNoMoreData) {
                        mLoadMoreCallback.onPrepare();
                    }
                    mScroller.overFlingY(0, (int) mLoadMoreFooterMaxOffset, -velocity);
                } else {
                    mScroller.overFlingY(0, 0, -velocity);
                }
            }
        } else {
            // horizontal
            int velocity = (int) (mScroller.getCurrVelocityX() * mMultiplier);
            LogUtil2.logVerbose(TAG, "overScroll offset= " + offset + " velocity= " + velocity + ", orientation= " + orientation);
            if (orientation == 2) {
                // 释放到刷新
                mRefreshCallback.onPrepare();
                mScroller.overFlingX(0, 0, -velocity);
            } else if (orientation == 3) {
                // 释放到加载更多
                if (isLoadMoreEnabled()) {
                    if (mNeedContinueLoadWhileNoMoreData) {
                        mLoadMoreCallback.onPrepare();
                    }
                    mScroller.overFlingX(0, (int) mLoadMoreFooterMaxOffset, -velocity);
                } else {
                    mScroller.overFlingX(0, 0, -velocity);
                }
            }
        }

        postInvalidateOnAnimation();
    }


    /**
     * 移动真实内容view
     *
     * @param moveDistance 移动距离
     */
    private void transContent(float moveDistance) {
        // Writes mMoveDistance, keeping the old value in mLastMoveDistance, and is the only place
        // besides the reset methods that sets the content translation; moves beyond the larger
        // pull limit are dropped and the previous translation is kept.
        if ((!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) && moveDistance > 0) {
            // 上/左边界回弹被禁用时不向正方向移动
            return;
        }
        if ((!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) && moveDistance < 0) {
            // 下/右边界回弹被禁用时不向负方向移动
            return;
        }
        if (isVertical()) {
            if (Math.abs(moveDistance) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(moveDistance) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }

        LogUtil2.logVerbose(TAG, "transContent:" + moveDistance);
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = moveDistance;
        if (mContentView != null) {
            if (isVertical()) {
                mContentView.setTranslationY(mMoveDistance);
            } else {
                mContentView.setTranslationX(mMoveDistance);
            }
            if (mNestedListener != null) {
                mNestedListener.onScrollOffset(mMoveDistance);
            }
        }
    }

    /**
     * Springs from the current translation to the threshold of whichever phase the status names;
     * with any other status no spring starts, but the over-scroll flag is still set.
     */
    private void startRefreshLoadMoreSpring(){
        mIsOverScrollTriggered = true;
        if (isVertical()) {
            if (Status.isRefreshing(mStatus)) {
                // 刷新状态，回弹到最大拉到距离
                mScroller.springToY((int) mMoveDistance, (int) mRefreshHeaderMaxOffset, 0);
            } else if (Status.isLoadingMore(mStatus)) {
                //加载更多状态，回弹到最大拉距离
                mScroller.springToY((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset, 0);
            }
        } else {
            if (Status.isRefreshing(mStatus)) {
                // 刷新状态，回弹到最大拉到距离
                mScroller.springToX((int) mMoveDistance, (int) mRefreshHeaderMaxOffset, 0);
            } else if (Status.isLoadingMore(mStatus)) {
                //加载更多状态，回弹到最大拉距离
                mScroller.springToX((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset, 0);
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Springs header, footer and content back to 0 through the over-scroll branch of
     * computeScroll; the status is not changed here.
     */
    public void resetSpring(){
        mIsOverScrollTriggered = true;
        if (isVertical()) {
            mScroller.springToY((int) mMoveDistance, 0, 0);
        } else {
            mScroller.springToX((int) mMoveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * The only writer of mStatus; it neither validates the code nor notifies anyone, so callers
     * fire the adapter callbacks themselves.
     */
    protected void setStatus(int status) {
        LogUtil2.logVerbose(TAG, "setStatus from:" + Status.getStatusName(mStatus) + " to:" + Status.getStatusName(status));
        mStatus = status;
    }

    protected boolean isVertical() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Fires the drag callback once per drag when the target distance reaches the threshold in the
     * configured direction; a direction that does not match the mode fires nothing and leaves the
     * trigger flag clear.
     */
    private void handleDrag(float distance) {

        if (mNestedDragCallback == null) {
            return;
        }

        if ((!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) && distance > 0) {
            // 上/左边界回弹被禁用时不处理正方向拖拽
            return;
        }
        if ((!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) && distance < 0) {
            // 下/右边界回弹被禁用时不处理负方向拖拽
            return;
        }

        // 判断拖拽是否超过触发拖拽动作的距离
        if (!isDragCallTriggered && Math.abs(distance) >= mDragCallDistance) {
            // Compared by absolute value, so with the default 600 both +600 and -600 qualify
            // before the mode picks the direction.
            LogUtil2.logVerbose(TAG, "drag distance : " + distance);
            //触发拖拽动作
            if (getOrientation() == VERTICAL) {
                // 一次拖拽对应触发一次callback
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

    /**
     * Sets the trigger flag only after the callback returns, and only when a callback is present.
     */
    private void doDragCall() {
        if (mNestedDragCallback != null) {
            mNestedDragCallback.onDragCall();
            LogUtil2.logVerbose(TAG, "doDragCall complete");
            isDragCallTriggered = true;
        }
    }


    // ############ 内部控件回调类 ############
    abstract static class RefreshCallback implements RefreshTrigger, NestedScrollTrigger {}
    /**
     * Adapter bases implementing both trigger interfaces, so the layout can route each event to
     * whichever interface the header or footer implements.
     */
    abstract static class LoadMoreCallback implements LoadMoreTrigger, NestedScrollTrigger {}
}
