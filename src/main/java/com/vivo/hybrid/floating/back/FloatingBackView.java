/*
 * Draws a pill-shaped floating back button that the user can tap or drag, and that docks to the
 * nearer side edge when released. Touch handling moves the view by replacing its
 * FrameLayout.LayoutParams margins and gravity, so it expects a FrameLayout parent.
 * updateRoundType reshapes the corners for the docked-right, docked-left and dragging states. A
 * main-looper Handler drives a one-way collapse that hides the label and shows the app icon,
 * either 3000 ms after the countdown starts or at once when a drag ends. Screen size is measured
 * lazily on the first touch or rotation, and after that it is swapped on each orientation change.
 */
package com.vivo.hybrid.floating.back;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.platform.adapter.R;

/**
 * 一个悬浮的独立view，显示返回按钮~
 *
 */
public class FloatingBackView extends LinearLayout {
    private static final int MSG_COLLAPSE_BACK_VIEW = 100;
    private static final int COLLAPSE_BACK_VIEW_TIME_MILLIS = 3000;
    private static final String TAG = "FloatingBackView";
    /**
     * Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * and 999 rounds a corner fully. Left rounding is used when the view is docked on the right
     * edge, right rounding when it is docked on the left, and all four corners while dragging.
     */
    private final float[] mLeftRoundRadius = new float[]{999, 999, 0f, 0f, 0f, 0f, 999, 999};
    private final float[] mRightRoundRadius = new float[]{0f, 0f, 999, 999, 999, 999, 0f, 0f};
    private final float[] mRoundRadius = new float[]{999, 999, 999, 999, 999, 999, 999, 999};
    private GradientDrawable mBackgroundDrawable;
    private GradientDrawable mForegroundDrawable;
    private View.OnClickListener mOnClickListener;
    private float mStartX;
    private float mStartY;
    private long mEventStartTime;
    private ImageView mBackIconImage;
    private ImageView mAppIconImage;
    private int mTouchSlop;
    private int mCurrentOritention;
    private float mStatusBarHeight;
    private Handler mHandler;
    /**
     * Usable screen size before and after the latest orientation change. Drag bounds and docking
     * use the new pair, and onConfigurationChanged scales positions by new height over old height.
     */
    private int mOldScreenHeight = 0;
    private int mOldScreenWidth = 0;
    private int mNewScreenWidth = 0;
    private int mNewScreenHeight = 0;
    /**
     * Set only by collapseBackView and never cleared, so each view collapses at most once.
     */
    private boolean mHasCollapseView = false;
    /**
     * Stays true until the first measurement from the root view's visible rect, which comes from
     * the first ACTION_DOWN or the first orientation change.
     */
    private boolean mIsNeedFixWidthAndHeight = true;
    private int mNavigationBarHeight = 0;
    // 圆角类型：1 贴靠右侧，2 贴靠左侧，3 拖动中
    private int mCurrentRoundType = 2;

    public FloatingBackView(Context context) {
        this(context, null);
    }

    public FloatingBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatingBackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private void init(Context context) {
        mCurrentOritention = context.getResources().getConfiguration().orientation;
        // Bound to the main looper so the collapse message always runs on the UI thread; messages
        // with other codes fall through to the default handling.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_COLLAPSE_BACK_VIEW) {
                    collapseBackView();
                    return;
                }
                super.handleMessage(msg);
            }
        };
        mStatusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mOldScreenWidth = DensityUtils.getScreenWidth(context);
        mOldScreenHeight = DensityUtils.getScreenHeight(context);
        mNewScreenWidth = DensityUtils.getScreenWidth(context);
        mNewScreenHeight = DensityUtils.getScreenHeight(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_back_btn, this, true);
        mBackIconImage = findViewById(R.id.view_back_icon);
        mAppIconImage = findViewById(R.id.view_back_app_icon);
        mBackgroundDrawable = new GradientDrawable();
        // Starts with its right side rounded, matching the initial round type 2 (docked left),
        // which is how BackViewManager places the view.
        mBackgroundDrawable.setCornerRadii(mRightRoundRadius);
        mBackgroundDrawable.setColor(context.getResources().getColor(R.color.back_view_bg_color));
        setBackground(mBackgroundDrawable);
        // 给悬浮额backview添加阴影
        float elevation = getResources().getDimension(R.dimen.floating_back_view_shadow_height);
        setElevation(elevation);
        float translationZ = getResources().getDimension(R.dimen.floating_back_view_translationz_height);
        setTranslationZ(translationZ);

        mForegroundDrawable = new GradientDrawable();
        mForegroundDrawable.setColor(context.getResources().getColor(R.color.back_view_foreground_color));
        mForegroundDrawable.setCornerRadii(mRoundRadius);
    }

    /**
     * The first call measures the root view's visible rect and assigns its shorter and longer
     * sides by orientation, subtracting the navigation bar only in portrait. For example, a
     * portrait rect of 1080 x 2340 with a 120 px bar gives width 1080 and height 2220, with old
     * width 2220 and old height 1080. Every later call assumes a rotation and swaps the sizes: the
     * new pair moves to old, and the old width and height become the new height and width.
     */
    private void updateScreenWidthAndHeight() {
        mOldScreenHeight = mNewScreenHeight;
        mOldScreenWidth = mNewScreenWidth;
        // fix 宽高不对的问题
        if (mIsNeedFixWidthAndHeight) {
            Rect rootRect = new Rect();
            getRootView().getGlobalVisibleRect(rootRect);
            if (mCurrentOritention == Configuration.ORIENTATION_LANDSCAPE) {
                mNewScreenHeight = Math.min(rootRect.height(), rootRect.width());
                mNewScreenWidth = Math.max(rootRect.height(), rootRect.width());
            } else {
                mNewScreenHeight = Math.max(rootRect.height(), rootRect.width()) - mNavigationBarHeight;
                mNewScreenWidth = Math.min(rootRect.height(), rootRect.width());
            }
            // On the first measurement the old sizes are taken as the new ones swapped, as for
            // the screen before a rotation.
            mOldScreenHeight = mNewScreenWidth;
            mOldScreenWidth = mNewScreenHeight;
            mIsNeedFixWidthAndHeight = false;
        } else {
            // 横竖屏切换后宽高互换
            mNewScreenHeight = mOldScreenWidth;
            mNewScreenWidth = mOldScreenHeight;
        }
    }

    public void setNavigationBarHeight(int navigationBarHeight) {
        mNavigationBarHeight = navigationBarHeight;
    }

    /**
     * 更新按钮显示内容
     */
    public void updateContentText(String btnName) {
        TextView tv = (TextView) findViewById(R.id.view_back_tv);
        if (!TextUtils.isEmpty(btnName)) {
            tv.setText(getContext().getString(R.string.back_btn_text, btnName));
        } else {
            Logger.e(TAG, "btnName is null");
        }
    }

    /**
     * 更新按钮显示的应用图标
     */
    public void updateAppIcon(int appIconId) {
        if (mAppIconImage != null) {
            mAppIconImage.setImageResource(appIconId);
        } else {
            Logger.e(TAG, "mAppIconImage is null");
        }
    }

    /**
     * Does nothing once collapsed. A second call before the message fires queues another message,
     * which collapseBackView then ignores.
     */
    public void startCollapseViewWhenCountDown() {
        if (mHasCollapseView) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(MSG_COLLAPSE_BACK_VIEW, COLLAPSE_BACK_VIEW_TIME_MILLIS);
    }

    private void collapseBackView() {
        if (mHasCollapseView) {
            return;
        }
        TextView textView = findViewById(R.id.view_back_tv);
        textView.setVisibility(GONE);
        mAppIconImage.setVisibility(VISIBLE);
        mHasCollapseView = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            // Removes pending collapse messages so none runs after the view leaves the window.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation changes move the view; any other configuration change returns here.
        if (mCurrentOritention == newConfig.orientation) {
            return;
        }
        // 横竖屏切换需要进入这里
        mCurrentOritention = newConfig.orientation;
        updateScreenWidthAndHeight();
        // Keeps the view's bottom at the same fraction of the screen height and puts the top above
        // it. For example, a bottom of 800 on an old height of 2000 becomes 400 on a new height of
        // 1000, and with a measured height of 100 the top margin is 300. The docking side is kept,
        // and a view in mid-drag (type 3) is not moved.
        double percentBottomHight = (double) mNewScreenHeight * ((double) getBottom() / mOldScreenHeight);
        double leftMargin = percentBottomHight - getMeasuredHeight();
        if (mCurrentRoundType == 2) {
            updateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, (int) leftMargin, Gravity.LEFT);
        }
        if (mCurrentRoundType == 1) {
            updateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, (int) leftMargin, Gravity.RIGHT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                mEventStartTime = System.currentTimeMillis();
                // Measures the screen before the first drag, because the bounds check in
                // ACTION_MOVE depends on it.
                if (mIsNeedFixWidthAndHeight) {
                    updateScreenWidthAndHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging cancels the pending delayed collapse; releasing the view sends a new
                // collapse message at once.
                if (!mHasCollapseView) {
                    mHandler.removeMessages(MSG_COLLAPSE_BACK_VIEW);
                }
                // Centers the view under the finger. With a width of 200 and rawX 300, left is 200
                // and newRight is 400; right holds the top edge. A move that would push any edge
                // off screen, or the top above the status bar, is ignored, so the view stays at
                // its last valid spot.
                int left = (int) (event.getRawX() - getMeasuredWidth() / 2);
                int right = (int) (event.getRawY() - getMeasuredHeight() / 2);
                int newRight = left + getMeasuredWidth();
                int newBottom = right + getMeasuredHeight();
                if (left >= 0 && newRight <= mNewScreenWidth && right >= mStatusBarHeight && newBottom <= mNewScreenHeight) {
                    updateRoundType(3);
                    updateLayoutParams(left, FrameLayout.LayoutParams.MATCH_PARENT, right, Gravity.NO_GRAVITY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaX = event.getRawX() - mStartX;
                float deltaY = event.getRawY() - mStartY;
                // 点击效果
                boolean clickTimeOut = System.currentTimeMillis() - mEventStartTime < ViewConfiguration.getJumpTapTimeout();
                if (clickTimeOut && (Math.abs(deltaX) < mTouchSlop) && (Math.abs(deltaY) < mTouchSlop)) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(this);
                    }
                    return true;
                }

                // Docks to the side nearer the view's center, keeping the current top. On a 1080
                // px wide screen, a center at 400 docks left and one at 700 docks right.
                float centerX = getLeft() + getMeasuredWidth() / 2;
                if (centerX > 0 && centerX < mNewScreenWidth / 2.0F) {
                    updateRoundType(2);
                    updateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT, getTop(), Gravity.LEFT);
                    mHandler.sendEmptyMessage(MSG_COLLAPSE_BACK_VIEW);
                } else {
                    updateRoundType(1);
                    updateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT, getTop(), Gravity.RIGHT);
                    mHandler.sendEmptyMessage(MSG_COLLAPSE_BACK_VIEW);
                }
                break;
            default:
                break;
        }
        // Returns true for every event so that the move and up events of the gesture keep arriving
        // here.
        return true;
    }

    /**
     * Returns early when the type is unchanged, so repeated moves don't reset the drawables.
     * setForeground is called only from API 23, where View supports it.
     */
    private void updateRoundType(int roundType) {
        if (mCurrentRoundType == roundType) {
            return;
        }
        if (roundType == 1) {
            mBackIconImage.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setForeground(null);
            }
            mBackgroundDrawable.setCornerRadii(mLeftRoundRadius);
        } else if (roundType == 2) {
            mBackIconImage.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setForeground(null);
            }
            mBackgroundDrawable.setCornerRadii(mRightRoundRadius);
        } else if (roundType == 3) {
            if (mHasCollapseView) {
                mBackIconImage.setVisibility(GONE);
                mAppIconImage.setVisibility(VISIBLE);
            } else {
                mBackIconImage.setVisibility(VISIBLE);
                mAppIconImage.setVisibility(GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setForeground(mForegroundDrawable);
            }
            mBackgroundDrawable.setCornerRadii(mRoundRadius);
        }
        mCurrentRoundType = roundType;
    }

    /**
     * Negative values are skipped, so passing MATCH_PARENT (-1) for a margin leaves it at 0, and
     * the docked layouts rely only on gravity and the top margin. NO_GRAVITY is 0, so it is still
     * set. A new params object is built on each call, so any margin not given here resets to 0.
     */
    private void updateLayoutParams(int leftMargin, int rightMargin, int topMargin, int gravity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (leftMargin >= 0) {
            layoutParams.leftMargin = leftMargin;
        }
        if (rightMargin >= 0) {
            layoutParams.rightMargin = rightMargin;
        }
        if (gravity >= 0) {
            layoutParams.gravity = gravity;
        }
        layoutParams.topMargin = topMargin;
        setLayoutParams(layoutParams);
    }
}
