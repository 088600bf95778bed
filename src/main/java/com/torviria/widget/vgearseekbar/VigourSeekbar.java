/*
 * Seek bar view that draws its own thumb, tick marks and rounded track mask over the base progress
 * drawing, and stretches the track and thumb while a touch holds them. Touch events go from
 * onTouchEvent to trackTouchEvent, which maps x to a progress value, may snap it to a tick, and
 * either sets it at once or animates it. Changes made there pass through setProgressInternal,
 * which moves the thumb and calls SeekBarChangeListener. Colors come from system palette
 * callbacks, user colors or user drawables, chosen through flags that setSeekbarViewDefaultColor
 * checks in order. A value bubble lives in a custom anchor, the activity content frame or a
 * PopupWindow, picked by initToastView, and a delayed task hides it.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vigour风格SeekBar
 *
 * 按下或拖动时轨道与滑块拉伸放大，支持刻度吸附、气泡提示以及跟随系统配色。
 */
public abstract class VigourSeekbar extends VBaseSeekbar {
    /**
     * Tag for the DebugLog calls made by this view.
     */
    private static final String TAG = "vseekbar_4.1.0.0_Vigour";
    private PathInterpolator mStrengthenPathInterpolator;//拉长动画系数
    private PathInterpolator mShrinkPathInterpolator;//回弹动画系数
    private PathInterpolator mTranslateInterpolator; //位移进度动画系数
    private Paint mPaint;//绘制Bitmap用
    /**
     * Mask bitmaps: resetSrcBitmap builds all three at heights between minHeight and maxHeight,
     * while makeCircleSrc replaces mMidSrcBitmap with a track-sized mask on each stretched draw.
     */
    private Bitmap mMaxSrcBitmap, mMinSrcBitmap, mMidSrcBitmap;
    /**
     * When false, dispatchTouchEvent keeps the parent from intercepting between ACTION_DOWN and
     * ACTION_UP.
     */
    private boolean allowDispatchTouchEvent = false;
    /**
     * Orientation seen last; onConfigurationChanged compares against it to drop mMaxSrcBitmap
     * after a rotation.
     */
    private int oldOrientation;
    private int strengthen_anim_time;//拉长动画时长
    private int shrink_anim_time;//回弹动画时长
    private int translate_anim_time;//位移进度动画时长
    private int mEnableColor;
    private int mDisableColor;
    private Context mContext;
    private Context mOriginalContext;
    private Drawable mThumb;
    private Drawable mUserThumb;
    private Drawable mTickMark;
    private Vibrator mVibrator;//震动器
    private Drawable mUserProgressDrawable;
    private int mSecondaryProgressColor;//第二进度条颜色
    private int mProgressColor;//进度条颜色
    private int mProgressBgColor;//进度条背景色
    private int midSrcHeight;
    private int minSrcHeight;
    /**
     * Track height in px used by updateThumbAndTrackPos and drawCircleRect; the strengthen and
     * shrink animators move it between minHeight and maxHeight, and it equals minHeight at rest.
     */
    private int currentHeigh;//保存当前高度,可能平滑动画指为拉伸高度
    /**
     * -1 means unset; setupVigourTheme replaces any value at or below 0 with the dimension
     * resource, and the same holds for minHeight.
     */
    private int maxHeight = -1;
    private int minHeight = -1;
    /**
     * Lowest progress a drag, tap, accessibility step or bubble position may reach; setMin keeps
     * it equal to the minimum unless setMinSlidingValue raises it.
     */
    private int minSlidingValue;//拖动最小值，默认为进度最小值为最小值

    /**
     * Thumb offset in px from the left padding, set by setThumbPos as round(scale * available
     * width); ACTION_DOWN tests against it to decide whether the finger landed on the thumb.
     */
    private int currentThumbPosition = 0;//保存当前滑块thumb位置 开启平滑动画会改变
    /**
     * Thumb edge length in px; setThumbPos uses it for both width and height, and the animators
     * grow it toward maxHeight and back to the intrinsic height.
     */
    private int currentThumbHeight;//保存当前滑块thumb高度

    private ValueAnimator translateAnimator; //位移动画
    private ValueAnimator shrinkThumbAnimator;//回弹动画
    private ValueAnimator strengthenThumbAnimator;//拉长动画
    private boolean clickAnimEnable = true;//默认开启点击平滑动画，关闭后无动画
    private boolean strengthRoundEnable = true;//默认开启效果圆角
    private boolean mRefreshTick = false;//新增标志是否更新ticks
    private boolean enableVibrator = true;//默认开启震动反馈
    /**
     * When false, getTickProgress returns the raw progress, so nothing snaps to ticks.
     */
    private boolean enableStick = true;//默认开启粘滞
    /**
     * Only when true does startStrengthenAnim animate the stretch; the flag that marks the touch
     * as on the thumb is set either way.
     */
    private boolean vigourStyle = true;//默认开启风格，true：Vigour手风琴效果，false：原生手风琴

    private PopupWindow mToastWindow = null;
    private View mToastView = null;
    private TextView mToastTextView;
    private boolean isToastEnabled = false;
    /**
     * Set by setToastContent only after text was written; show and update hide the bubble instead
     * when it is false.
     */
    private boolean isToastValid = false;
    /**
     * Milliseconds the bubble stays after its last show or update before DismissToastTask runs.
     */
    private long mToastDelayTime = 700;
    /**
     * Vertical gap in px between bubble and seek bar, set to 2 dp in initToastView.
     */
    private int mToastYOffset = 0;
    private boolean isSetToastColor = false;
    private int mToastBgColor;
    /**
     * Container chosen by setCustomAnchor; when set it hosts the bubble in place of the activity
     * content frame or the PopupWindow.
     */
    private ViewGroup mCustomAnchor = null;
    private int mToastLeftPadding = 0;
    private int mToastRightPadding = 0;
    private int mGlobalThemeToastBgId;
    private boolean mFollowSystemTalkback = true;//内部发送无障碍适配
    /**
     * Auto-hide task posted on mDelayHandler; each show or update removes and reposts it, so the
     * delay counts from the latest change.
     */
    private DismissToastTask mDelayedToast = new DismissToastTask();
    private Handler mDelayHandler = new Handler();
    private boolean mEnableBackgroundCorner = true;
    private boolean mUseDisableAlpha = true;
    private boolean isThumbFromUser = false;
    private boolean isProgressDrawableFromUser = false;
    private StateListDrawable mGlobalThemeDrawable;
    private LayerDrawable mGlobalThemeProgressDrawable;

    /**
     * Sentinel meaning no drag x is known; triggerToast falls back to a progress-based position
     * while mMovingX holds it.
     */
    private static final int INVALID_MOVING_X = -10000;
    int mUserThumbInnerColor;
    /**
     * Added to the mapped progress in trackTouchEvent, only for touches inside the track, after
     * mTouchThumbOffset has shifted the scale fraction.
     */
    float mTouchProgressOffset;
    private int mThumbOffset;
    private int mKeyProgressIncrement = 1;
    private float mDisabledAlpha = 0.5f;
    /**
     * Finger x during a drag, read by triggerToast to place the bubble and by getTickProgress to
     * find the drag direction; reset on ACTION_UP and ACTION_CANCEL.
     */
    private float mMovingX = INVALID_MOVING_X;
    /**
     * Previous drag x; getTickProgress compares mMovingX with it to tell leftward from rightward
     * motion, and since it starts at -10000 the first sample counts as rightward.
     */
    private float mLastMovingX = INVALID_MOVING_X;
    /**
     * True from startStrengthenAnim until startShrinkAnim, meaning the touch began on the thumb or
     * turned into a drag; ACTION_UP uses it to tell a thumb tap from a tap elsewhere.
     */
    private boolean startStrengthenAnim = false;
    /**
     * While true, trackTouchEvent ignores touch input so the snap animation in startStickAnimation
     * is not overridden.
     */
    private boolean isStickAnimRunning = false;
    private static final float DISABLE_ALPHA = 0.5f;
    private static final int NO_ALPHA = 255;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Set when a touch moved vertically past the slop before any stretch; the rest of that gesture
     * is refused so the parent may take it.
     */
    private boolean mIsTouchAbandoned = false;
    /**
     * Fraction added to the touch scale in trackTouchEvent, only for touches inside the track.
     */
    private float mTouchThumbOffset = 0;
    private boolean isFollowSystemColor = false;
    private boolean isSetThumbColor = false;
    private boolean isSetProgressColor = false;
    /**
     * Result flag of getTickProgress: true when the last computed position was snapped onto a
     * tick, which makes trackTouchEvent vibrate.
     */
    private boolean allowStickTo = false;
    /**
     * Snap radius in progress units, recomputed by each getTickProgress call from the current
     * width.
     */
    private int mStickProgressGap;
    private boolean isHover = false;
    /**
     * Progress values where ticks are drawn and snapping applies; drawTickMarks steps from each
     * entry to the next, so entries are expected in ascending order within min and max.
     */
    private int[] mTickProgress;
    private boolean mIsDragging;
    private boolean mIsTouching;
    private String mBroadcastComponentName;
    /**
     * Reused buffer for the accessibility role description, cleared before each use.
     */
    private StringBuilder accessibilityBuilder = new StringBuilder();
    public ToastTextProvider mTalkCallback;
    private SeekBarChangeListener mOnSeekBarChangeListener;
    private VProgressSeekbarCompat.ToastTextFormatter mToastListener;
    /**
     * Set to true in the constructor, so RTL layouts mirror thumb, ticks, touch mapping and
     * bubble.
     */
    private boolean mMirrorForRtl = false;
    private int mScaledTouchSlop;
    /**
     * Rects given by callers; updateGestureExclusionRects appends them after the thumb rect.
     */
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();
    private final List<Rect> mGestureExclusionRects = new ArrayList<>();
    private final Rect mThumbRect = new Rect();
    /**
     * Upper bound in px on the exclusion square grown around the thumb.
     */
    private int mThumbExclusionMaxSize;
    private boolean isApplyGlobalTheme;
    /**
     * Activity content frame hosting the bubble when no custom anchor is set; null when the
     * PopupWindow is used.
     */
    private FrameLayout mToastRootView = null;
    /**
     * True while the dismiss animation runs, so dismissToastViewAnim does not start it twice.
     */
    private boolean dismissAnimating;
    /**
     * When true, the bubble corner radius follows the system fillet level; otherwise a fixed level
     * is used.
     */
    private boolean isFollowRadius;

    public VigourSeekbar(Context context) {
        this(context, null);
    }

    public VigourSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applies the library's default seek bar style resource when no style resource is given.
     */
    public VigourSeekbar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.Widget_TorviRia_SeekBar);
    }

    /**
     * Setup order matters: a thumb must exist before setupVigourTheme reads its intrinsic height,
     * and the progress drawables come after it because they take the minHeight it resolves. Each
     * themed part is first looked up from the global theme and falls back to a locally tinted
     * default when that yields nothing. Tick mark, bubble and accessibility delegate are attached
     * last.
     */
    public VigourSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DebugLog.debug(TAG, "init");
        // Fixed for the view's lifetime; later color changes check it first so global theme
        // drawables keep winning.
        isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        ReflectUtils.setNightMode(this, 0);
        // Resources are read through this resource-mapped context, while getContext() still
        // returns the context passed in.
        mContext = ResMapManager.byRomVer(context);
        mOriginalContext = context;

        // Builds a pressed-state thumb from three named drawables; if the result is null the
        // default tinted thumb below is used.
        if (isApplyGlobalTheme) {
            int global_thumb_normal_id = NightModeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            int global_thumb_pressed_id = NightModeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int global_thumb_selected_id = NightModeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            mGlobalThemeDrawable = SeekbarDrawables.createPressedStateDrawable(
                    ColorResUtils.getDrawable(mContext, global_thumb_normal_id),
                    ColorResUtils.getDrawable(mContext, global_thumb_pressed_id),
                    ColorResUtils.getDrawable(mContext, global_thumb_selected_id));
            if (mGlobalThemeDrawable != null) {
                setThumbInternal(mGlobalThemeDrawable);
            }
        }

        if (!isApplyGlobalTheme || mGlobalThemeDrawable == null) {
            // Default thumb: enabled state uses the gradient end color, disabled state the
            // gradient start color at 50% alpha.
            setThumbInternal(getTintThumbColor(mContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5), ColorTintUtils.withAlpha(mContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5), 0.50F)));
        }
        mMirrorForRtl = true;
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_thumbOffset));
        // Slop in px that separates a drag from a tap, and a vertical scroll from a horizontal
        // drag, in onTouchEvent.
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        setupVigourTheme();

        if (isApplyGlobalTheme) {
            int progressBgId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_progress_horizontal_background_bg_light", "drawable", "vivo");
            int progressId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_progress_horizontal_progress_bg_light", "drawable", "vivo");
            int secondProgressId = NightModeUtils.getGlobalIdentifier(mContext, "vigour_progress_horizontal_secondery_bg_light", "drawable", "vivo");
            // minHeight here is the value setupVigourTheme just resolved, which is why this block
            // runs after it.
            mGlobalThemeProgressDrawable = SeekbarDrawables.createSeekbarLayers(mContext,
                    ColorResUtils.getDrawable(mContext, progressBgId),
                    ColorResUtils.getDrawable(mContext, progressId),
                    ColorResUtils.getDrawable(mContext, secondProgressId), minHeight, true);
            if (mGlobalThemeProgressDrawable != null) {
                setProgressDrawableInternal(mGlobalThemeProgressDrawable);
            }
        }
        //默认进度条
        if (!isApplyGlobalTheme || mGlobalThemeProgressDrawable == null) {
            Drawable progressDrawable = SeekbarDrawables.createDefaultProgressDrawable(
                    mContext,
                    mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                    mContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5),
                    mContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5)
            );
            setProgressDrawableInternal(progressDrawable);
        }
        // 使用 SeekbarDrawables 的工厂方法创建刻度标记
        Drawable tickMark = SeekbarDrawables.createShapeDrawable(
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5),
                false,
                0
        );
        setTickMark(tickMark);
        initToastView();
        //无障碍适配
        setAccessibilityDelegate();
    }

    /**
     * Resolves the track heights, loads interpolators and durations, and creates the stretch,
     * shrink and tap-move animators. It reads mThumb, so a thumb must be set before it runs, as
     * the constructor does.
     */
    public void setupVigourTheme() {
        oldOrientation = getResources().getConfiguration().orientation;
        // A positive height already set is kept; otherwise the dimension resource is used.
        this.maxHeight = maxHeight <= 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight) : maxHeight;
        this.minHeight = minHeight <= 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight) : minHeight;
        // The track starts unstretched.
        currentHeigh = minHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ProgressBar.setMinWidth exists only from Android Q on, hence the guard.
            setMinWidth(minHeight);
        }
        // A software layer gives this view its own offscreen bitmap, so the DST_IN mask in
        // drawCircleRect only cuts into pixels this view drew.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //插值器
        mStrengthenPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_strengthen_interpolator_rom13_5);
        mShrinkPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_shrink_interpolator_rom13_5);
        mTranslateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(),
                R.anim.torviria_seekbar_translate_interpolar_rom14_0);
        //时长
        strengthen_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrengthen_time);
        shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        translate_anim_time = mContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);

        // Both animators run a 0 to 1 fraction that their update listeners turn into heights.
        strengthenThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
        shrinkThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
        //thumb的默认height
        currentThumbHeight = mThumb.getIntrinsicHeight();
        //拉长动画
        strengthenThumbAnimator.setInterpolator(mStrengthenPathInterpolator);
        strengthenThumbAnimator.setDuration(strengthen_anim_time);
        //回弹动画
        shrinkThumbAnimator.setInterpolator(mShrinkPathInterpolator);
        shrinkThumbAnimator.setDuration(shrink_anim_time);
        //点击位移动画
        translateAnimator = ValueAnimator.ofFloat(0f, 100f);
        translateAnimator.setInterpolator(mTranslateInterpolator);
        translateAnimator.setDuration(translate_anim_time);
        // Anti-aliased paint shared by mask building and mask drawing; drawCircleRect resets it
        // before each use.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 设置最大高度
     *
     * @param maxHeight 最大高度 px值
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        // Only stored; the strengthen listener reads it on each frame and the masks pick it up at
        // the next size change.
        this.maxHeight = maxHeight;
    }

    /**
     * 设置最小高度
     *
     * @param minHeight 最小高度 px值
     */
    @Override
    public void setMinHeight(int minHeight) {
        // currentHeigh is reset too, so the track takes the new resting height at the next
        // position update.
        this.minHeight = minHeight;
        this.currentHeigh = minHeight;
    }

    /**
     * 新增一个最小拖动值
     *
     * @param min 新的最小拖动值
     */
    @Override
    public synchronized void setMin(int min) {
        // Keeps the drag floor equal to the new minimum; call setMinSlidingValue afterwards to
        // raise it.
        super.setMin(min);
        this.minSlidingValue = min;
    }

    /**
     * 开启或关闭Vigour风格
     *
     * @param style true：Vigour风格，false：原生手风琴效果
     */
    public void setVigourStyle(boolean style) {
        this.vigourStyle = style;
    }

    /**
     * Swaps the drawn thumb: the old one loses its callback, the new one gets it and the layout
     * direction, and layout is requested only if the intrinsic size differs. When there was no
     * previous thumb, or the same one is set again, positioning waits for the next size change or
     * position update.
     */
    private void setThumbInternal(Drawable thumb) {
        boolean needUpdate;
        if (mThumb != null && thumb != mThumb) {
            mThumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            // mThumb still points at the old thumb here, so this compares old and new sizes.
            if (needUpdate && (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth() || thumb
                    .getIntrinsicHeight() != mThumb.getIntrinsicHeight())) {
                requestLayout();
            }
        }
        mThumb = thumb;
        invalidate();
        if (needUpdate) {
            // Re-places the new thumb and pushes the current drawable state so a state list shows
            // the right entry at once.
            updateThumbAndTrackPos(getWidth(), getHeight());
            if (thumb != null && thumb.isStateful()) {
                int[] state = getDrawableState();
                thumb.setState(state);
            }
        }
    }

    /**
     * 设置用户自定义的thumb
     */
    public void setThumb(Drawable thumb) {
        // Clearing isSetThumbColor and setting isThumbFromUser makes setSeekbarViewDefaultColor
        // restore this drawable later; a null thumb gives a thumb size of 0.
        isSetThumbColor = false;
        isThumbFromUser = true;
        mUserThumb = thumb;
        currentThumbHeight = mUserThumb != null ? mUserThumb.getIntrinsicHeight() : 0;
        setThumbInternal(mUserThumb);
    }

    /**
     * 设置用户自定义的progress样式
     *
     * @param progressDrawable 进度条Drawable
     */
    @Override
    public void setProgressDrawable(Drawable progressDrawable) {
        // Same flag handling as setThumb, for the progress drawable.
        isSetProgressColor = false;
        isProgressDrawableFromUser = true;
        mUserProgressDrawable = progressDrawable;
        setProgressDrawableInternal(progressDrawable);
    }

    /**
     * Sets the base drawable without touching the user flags, so theme-driven recoloring never
     * counts as a user choice.
     */
    private void setProgressDrawableInternal(Drawable drawble) {
        super.setProgressDrawable(drawble);
    }

    public Drawable getThumb() {
        return mThumb;
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the thumb redraw this view.
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mThumb != null) {
            mThumb.jumpToCurrentState();
        }
        if (mTickMark != null) {
            mTickMark.jumpToCurrentState();
        }
    }

    /**
     * When disabled with mUseDisableAlpha, the progress drawable draws at alpha 127 (255 * 0.5)
     * and thumb and tick get only the not-enabled state, so pressed or focused entries cannot win
     * over the disabled look.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (mUseDisableAlpha && progressDrawable != null) {
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * DISABLE_ALPHA));
        }

        Drawable thumb = mThumb;
        int[] state = getDrawableState();
        if (mUseDisableAlpha && !isEnabled()) {
            state = new int[]{-android.R.attr.state_enabled};
        }
        if (thumb != null && thumb.isStateful() && thumb.setState(state)) {
            invalidateDrawable(thumb);
        }
        final Drawable tickMark = mTickMark;
        if (tickMark != null && tickMark.isStateful() && tickMark.setState(state)) {
            invalidateDrawable(tickMark);
        }

    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (mThumb != null) {
            mThumb.setHotspot(x, y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The masks depend on the padded width, so both positions and masks are rebuilt on every
        // size change.
        super.onSizeChanged(w, h, oldw, oldh);

        updateThumbAndTrackPos(w, h);
        resetSrcBitmap();
    }
    //根据最大高度和最小高度初始化waterMask
    private void resetSrcBitmap() {
        // Builds masks at three heights between the bounds: minHeight 4 and maxHeight 12 give
        // minSrcHeight 8 and midSrcHeight 10. Nothing is built while the width or currentHeigh is
        // 0 or less.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (w > 0 && currentHeigh > 0) {
            //拉伸size
            minSrcHeight = (minHeight + maxHeight) / 2;
            midSrcHeight = (minSrcHeight + maxHeight) / 2;
            //拉伸终点位图src
            if (maxHeight > 0) {
                mMaxSrcBitmap = makeSrc(w, maxHeight);
            }
            //拉伸初始位图src
            if (minSrcHeight > 0) {
                mMinSrcBitmap = makeSrc(w, minSrcHeight);
            }
            //拉伸中间位图src
            if (midSrcHeight > 0) {
                mMidSrcBitmap = makeSrc(w, midSrcHeight);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the old mask no longer matches the width, so it is dropped; colors are
        // then reapplied through setColorFromSystem and the thumb and track re-placed.
        if (oldOrientation != newConfig.orientation) {
            mMaxSrcBitmap = null;
            oldOrientation = newConfig.orientation;
        }
        setColorFromSystem();
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * Draws an opaque pill of the given size; with rounding on, the corner radius is h / 2 in
     * integer px, so h 12 gives 6 and h 9 gives 4.
     */
    private Bitmap makeSrc(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        ReflectUtils.setCanvasNightMode(c, 0);
        mPaint.setColor(0xFFFF0000);
        c.drawRoundRect(0, 0, w, h, strengthRoundEnable ? h / 2 : 0, strengthRoundEnable ? h / 2 : 0, mPaint);
        return bm;
    }

    private void updateThumbAndTrackPos(int w, int h) {
        // Centers the taller of thumb and track in the padded height and the shorter inside it.
        // Example: padded height 40, thumb 24, track 12 give thumbOffset 8 and trackOffset 14, so
        // the track spans 14 to 26 and the thumb 8 to 32, both centered on 20. The thumb height
        // here is the intrinsic one even while stretched; setThumbPos corrects for that.
        final int paddedHeight = h - getPaddingTop() - getPaddingBottom();
        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = mThumb;
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        // The max height does not incorporate padding, whereas the height
        // parameter does.
        final int trackHeight = currentHeigh;
        //确定居中位置
        final int trackOffset;
        final int thumbOffset;
        if (thumbHeight > trackHeight) {
            thumbOffset = (paddedHeight - thumbHeight) / 2;
            trackOffset = (thumbHeight - trackHeight) / 2 + thumbOffset;
        } else {
            trackOffset = (paddedHeight - trackHeight) / 2;
            thumbOffset = (trackHeight - thumbHeight) / 2 + trackOffset;
        }

        if (track != null) {
            final int trackWidth = w - getPaddingRight() - getPaddingLeft();
            track.setBounds(0, trackOffset, trackWidth, trackOffset + trackHeight);
        }

        if (thumb != null) {
            setThumbPos(w, thumb, getScale(), thumbOffset);
        }
    }

    private float getScale() {
        // Fraction of the range the progress covers: min 0, max 200 and progress 50 give 0.25. An
        // empty or inverted range gives 0 instead of a division by zero.
        final int min = getMinCompat();
        final int max = getMax() - min;
        return max > 0 ? (float) (getProgress() - min) / max : 0;
    }

    private void setThumbPos(int w, Drawable thumb, float scale, int offset) {
        //记录实际thumb的size
        int thumbHeight = currentThumbHeight;
        final int available = w - getPaddingLeft() - getPaddingRight();
        final int thumbWidth = currentThumbHeight;
        currentThumbPosition = (int) (scale * available + 0.5f);
        int top;
        int bottom;
        // Integer.MIN_VALUE keeps the previous vertical bounds; setProgressInternal passes it
        // because a value change must not move the thumb vertically.
        if (offset == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            //此处thumb默认所具有的size，top和bottom根据差值计算当前thumb的高度
            top = offset + (thumb.getIntrinsicHeight() - thumbHeight) / 2;
            // With intrinsic height 24 and current 36 the top above moved up by 6 and the bottom
            // lies 36 below it, so the grown thumb keeps the intrinsic thumb's center.
            bottom = top + thumbHeight;
        }
        final int left;
        if (isLayoutRtl() && mMirrorForRtl) {
            //RTL镜像时从右侧计算位置
            left = available - currentThumbPosition;
        } else {
            left = currentThumbPosition;
        }
        final int right = left + thumbWidth;
        // Canvas will be translated, so 0,0 is where we start drawing
        final Drawable bg = getBackground();
        // The background hotspot is in view coordinates, so padding is added back and the thumb
        // offset taken off.
        if (bg != null) {
            final int offsetX = getPaddingLeft() - mThumbOffset;
            final int offsetY = getPaddingTop();
            bg.setHotspotBounds(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);
        }
        thumb.setBounds(left, top, right, bottom);
        // The exclusion rect follows the thumb, so it is refreshed on every move.
        updateGestureExclusionRects();
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void setSystemGestureExclusionRects(List<Rect> rects) {
        // Stored so they survive thumb moves; updateGestureExclusionRects merges them with the
        // thumb rect.
        mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    private void updateGestureExclusionRects() {
        // Reports the thumb, grown to a square of at least min(view height, max size), plus the
        // caller's rects as system gesture exclusion areas; only Android Q and later accept the
        // call. mThumbRect is reused and added again after each clear.
        final Drawable thumb = mThumb;
        if (thumb == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                super.setSystemGestureExclusionRects(mUserGestureExclusionRects);
            }
            return;
        }

        mGestureExclusionRects.clear();
        thumb.copyBounds(mThumbRect);
        // Shifts from padded drawing coordinates to view coordinates.
        mThumbRect.offset(getPaddingStart() - mThumbOffset, getPaddingTop());
        growRectTo(mThumbRect, Math.min(getHeight(), mThumbExclusionMaxSize));
        mGestureExclusionRects.add(mThumbRect);
        mGestureExclusionRects.addAll(mUserGestureExclusionRects);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setSystemGestureExclusionRects(mGestureExclusionRects);
        }
    }

    public void growRectTo(Rect r, int height) {
        // Grows each side to at least the given size, putting the odd extra pixel on the top or
        // left: a 36 px tall rect grown to 48 moves its top up 6 and bottom down 6, and an extra
        // of 5 splits into 3 up and 2 down. A rect is never shrunk.
        int d = height - r.height();
        if (d > 0) {
            r.top -= (d + 1) / 2;
            r.bottom += d / 2;
        }
        d = height - r.width();
        if (d > 0) {
            r.left -= (d + 1) / 2;
            r.right += d / 2;
        }
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Order matters: ticks go onto the base track, drawTrack then masks both with the rounded
        // shape, and the thumb comes last so the mask never cuts it.
        ReflectUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);

        drawTickMarks(canvas);
        drawTrack(canvas);
        drawThumb(canvas);
    }

    void drawTrack(Canvas canvas) {
        //适配gear音模式圆角
        drawCircleRect(canvas);
    }

    //画圆角
    private void drawCircleRect(Canvas canvas) {
        //我们根据当前的width和高度结合两端圆换算一下 拉取一个半径 来生成不同的圆角举行 作为裁剪遮罩
        //高度是不变的,宽度因该随着当前进度的变化而变化
        int w = getWidth() - getPaddingLeft() - getPaddingRight() + mThumbOffset;
        //每次构造一次src
        if (minHeight > 0 && currentHeigh > minHeight && w > 0) {
            // Runs only while stretched above minHeight; the mask is rebuilt at the current height
            // and drawn with DST_IN, so pixels under its transparent corners are cleared and the
            // wide track gets round ends. Its width adds mThumbOffset to the padded width.
            mMidSrcBitmap = makeCircleSrc(w, currentHeigh);
            int offset = (getHeight() - currentHeigh - 1) / 2;
            // The mask top follows the track drawable's own top so the two line up; the computed
            // center is only used when there is no drawable.
            if (getCurrentDrawableCompat() != null) {
                offset = getCurrentDrawableCompat().getBounds().top;
            }
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            //绘制mask
            if (isLayoutRtl() && mMirrorForRtl) {
                // In RTL the mask starts mThumbOffset further left, so its extra width covers the
                // left end instead of the right.
                canvas.drawBitmap(mMidSrcBitmap, getPaddingLeft() - mThumbOffset, offset, mPaint);
            } else {
                canvas.drawBitmap(mMidSrcBitmap, getPaddingLeft(), offset, mPaint);
            }
            mPaint.setXfermode(null);
        }
    }

    /**
     * 构造轨道圆角mask
     */
    private Bitmap makeCircleSrc(int w, int h) {
        // Called on every stretched draw, so the previous mask is recycled before a new one is
        // allocated. Only alpha matters to DST_IN, so the color is just opaque white.
        if (mMidSrcBitmap != null) {
            mMidSrcBitmap.recycle();
        }
        mMidSrcBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mMidSrcBitmap);
        ReflectUtils.setCanvasNightMode(c, 0);
        mPaint.setColor(0xFFFFFFFF);
        c.drawRoundRect(0, 0, w, h, strengthRoundEnable ? h / 2 : 0, strengthRoundEnable ? h / 2 : 0, mPaint);
        return mMidSrcBitmap;
    }

    void drawThumb(Canvas canvas) {
        if (mThumb != null) {
            // Thumb bounds are in padded coordinates; shifting left by half the thumb size centers
            // it on the progress point set by setThumbPos.
            final int saveCount = canvas.save();
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            canvas.translate(getPaddingLeft() - currentThumbHeight / 2, getPaddingTop());
            mThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setAllowDispatchTouchEvent(boolean allowDispatchTouchEvent) {
        this.allowDispatchTouchEvent = allowDispatchTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // By default parents may not intercept from down to up, so a scrolling container cannot
        // take over a drag; setAllowDispatchTouchEvent(true) leaves interception to the base class
        // and onTouchEvent.
        if (!allowDispatchTouchEvent) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width is the drawable's intrinsic width clamped to the min and max width;
        // desired height is the same clamp on height but never below the thumb's intrinsic height.
        // Padding is added and the specs decide; with no drawable only padding remains.
        Drawable d = getCurrentDrawableCompat();
        Drawable thumb = this.mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        // The max/min height does not incorporate padding, whereas the height
        // parameter does.
        int dw = 0;
        int dh = 0;
        if (d != null) {
            dw = Math.max(
                    getMinWidthCompat(),
                    Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
            dh = Math.max(thumbHeight,
                    Math.max(
                            getMinHeightCompat(),
                            Math.min(getMaxHeightCompat(), d.getIntrinsicHeight())));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0),
                resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    private void startShrinkAnim() {
        // The stretch flag is cleared first, so touch logic sees an unstretched state even when a
        // global theme thumb skips the animation.
        startStrengthenAnim = false;
        boolean isGlobalThemeSeekbar = isApplyGlobalTheme && mGlobalThemeDrawable != null;
        if (!isGlobalThemeSeekbar) {
            strengthenThumbAnimator.cancel();
            // Start heights are captured because the listener interpolates from them back to
            // minHeight and to the intrinsic thumb height.
            mAnimEndHeight = currentHeigh;
            mAnimEndThumbHeight = currentThumbHeight;
            shrinkThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
            // Duration scales with how far the track is stretched: shrink time 300, min 4, max 12
            // and current 8 give 150 ms; equal bounds give 0 instead of a division by zero.
            shrinkThumbAnimator.setDuration(maxHeight != minHeight ? shrink_anim_time * (currentHeigh - minHeight) / (maxHeight - minHeight) : 0);
            shrinkThumbAnimator.setInterpolator(mShrinkPathInterpolator);
            shrinkThumbAnimator.start();
            shrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float) valueAnimator.getAnimatedValue();
                    currentHeigh = (int) (mAnimEndHeight + (minHeight - mAnimEndHeight) * animatedValue);
                    //计算thumb的高度,根据拉长后的进度条高度算
                    currentThumbHeight = (int) (mAnimEndThumbHeight + (mThumb.getIntrinsicHeight() - mAnimEndThumbHeight) * animatedValue);
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    private int mAnimEndHeight;
    private int mAnimEndThumbHeight;

    /**
     * 拉长动画，phase Down 和 phase MOVE
     */
    private void startStrengthenAnim() {
        // The flag is set before the early returns, so touch handling treats the touch as on the
        // thumb even without an animation.
        this.startStrengthenAnim = true;
        boolean isGlobalThemeSeekbar = isApplyGlobalTheme && mGlobalThemeDrawable != null;
        if (isGlobalThemeSeekbar) {
            return;
        }

        if (vigourStyle) {
            // Cancels any shrink so the two never fight over currentHeigh; the animator is reused,
            // so its old listener is removed before a new one is added.
            shrinkThumbAnimator.cancel();
            strengthenThumbAnimator.setInterpolator(mStrengthenPathInterpolator);
            strengthenThumbAnimator.setDuration(strengthen_anim_time);
            strengthenThumbAnimator.start();
            strengthenThumbAnimator.removeAllUpdateListeners();
            strengthenThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    //拉大高度
                    float animatedValue = (float) valueAnimator.getAnimatedValue();
                    // Track grows from minHeight to maxHeight and thumb from its intrinsic height
                    // to maxHeight: min 4, max 12 and thumb 24 at fraction 0.5 give track 8 and
                    // thumb 18.
                    currentHeigh = (int) (minHeight + (maxHeight - minHeight) * animatedValue);
                    //计算thumb的高度
                    currentThumbHeight = (int) (mThumb.getIntrinsicHeight() + (maxHeight - mThumb.getIntrinsicHeight()) * animatedValue);
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled view consumes nothing, so the parent gets the events.
        if (!isEnabled()) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                //拖动范围
                int w = getWidth() - getPaddingLeft() - getPaddingRight();
                // The down point is the origin for the slop checks in ACTION_MOVE.
                mTouchDownX = ev.getX();
                mTouchDownY = ev.getY();
                if (isLayoutRtl() && mMirrorForRtl) {
                    // The finger counts as on the thumb when it lies within one thumb size of the
                    // thumb's left edge: padding 16, position 75 and thumb 24 accept x from 67 to
                    // 115. The RTL branch mirrors the position from the right padding.
                    if (Math.abs(mTouchDownX - getPaddingRight() - w + currentThumbPosition) <= currentThumbHeight) {
                        startStrengthenAnim();
                        triggerToast(-1, -1);
                    }
                } else if (Math.abs(mTouchDownX - getPaddingLeft() - currentThumbPosition) <= currentThumbHeight) {
                    startStrengthenAnim();
                    triggerToast(-1, -1);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Once dragging, every move updates the finger x, the progress and the bubble.
                if (mIsDragging) {
                    mMovingX = ev.getX();
                    trackTouchEvent(ev, false);
                    triggerToast(-1, -1);
                } else {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // Vertical motion past the slop, or moving above the view, before any stretch
                    // hands the gesture back to the parent and refuses the rest of it.
                    if ((Math.abs(y - mTouchDownY) > mScaledTouchSlop || y < 0) && !startStrengthenAnim) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mIsTouchAbandoned = true;
                        return false;
                    }
                    // Horizontal motion past the slop turns the touch into a drag, stretching
                    // first if the down point missed the thumb.
                    if (!mIsTouchAbandoned && Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                        if (!startStrengthenAnim) {
                            startStrengthenAnim();
                        }
                        triggerToast(-1, -1);
                        startDrag(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // An abandoned gesture only resets its flag.
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                if (mIsDragging) {
                    trackTouchEvent(ev, false);
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                } else {//处理点击逻辑.
                    // A tap: with the stretch running (down on the thumb) the value is set at once
                    // and stop is reported here; otherwise trackTouchEvent moves to the tapped
                    // spot, maybe animated, and reports stop itself, so it is not reported twice.
                    mIsDragging = true;
                    onStartTrackingTouch();
                    trackTouchEvent(ev, !startStrengthenAnim);
                    mIsDragging = false;
                    if (startStrengthenAnim) {
                        onStopTrackingTouch();
                    }
                }

                // The flag is read before startShrinkAnim clears it; the bubble hides at once only
                // for touches that had stretched, while a plain tap leaves it to the delay task.
                boolean shrinkAnimPlaying = startStrengthenAnim;
                //回弹动画
                startShrinkAnim();

                triggerToast(-1, -1);
                if (shrinkAnimPlaying) {
                    dismissToast();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                // A cancel keeps the last tracked value instead of tracking the final point.
                if (mIsDragging) {
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                boolean shrinkAnimPlaying1 = startStrengthenAnim;
                //回弹动画
                startShrinkAnim();

                triggerToast(-1, -1);
                if (shrinkAnimPlaying1) {
                    dismissToast();
                }
                invalidate();
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        // Pressed state and the start callback come before the first track, so listeners see start
        // before any drag value.
        setPressed(true);
        if (mThumb != null) {
            invalidate(mThumb.getBounds());
        }
        mIsDragging = true;
        onStartTrackingTouch();
        trackTouchEvent(event, false);
        attemptClaimDrag();
    }

    private void setHotspot(float x, float y) {
        final Drawable bg = getBackground();
        if (bg != null) {
            bg.setHotspot(x, y);
        }
    }

    private boolean setProgressInternal(int progress, boolean animate) {
        // Used per animation frame: it moves the thumb horizontally but never calls the listener,
        // so listeners only see the value set when the animation ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.setProgress(progress, animate);
        } else {
            super.setProgress(progress);
        }
        if (getThumb() != null) {
            setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        }
        return true;
    }

    /**
     * Forwards to the four-argument form with sendEvent false, so the listener fires only when the
     * value changes.
     */
    public boolean setProgressInternal(int progress, boolean animate, boolean ensure) {
        return setProgressInternal(progress, ensure, animate, false);
    }

    public boolean setProgressInternal(int progress, boolean ensure, boolean animate, boolean sendEvent) {
        // ensure reaches the listener as fromUser; sendEvent forces a callback even when the value
        // did not change, as at the end of a tap animation. The result is true in every case.
        int oldProgress = getProgress();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.setProgress(progress, animate);
        } else {
            super.setProgress(progress);
        }
        if (getThumb() != null) {
            setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        }
        invalidate();
        if (mOnSeekBarChangeListener != null && (progress != oldProgress || sendEvent)) {
            mOnSeekBarChangeListener.onProgressChanged(this, progress, ensure);
        }
        return true;
    }

    private void trackTouchEvent(MotionEvent event, boolean clickToEnd) {
        // A running snap animation owns the progress, so touches are dropped meanwhile.
        if (isStickAnimRunning) {
            return;
        }
        final float x = event.getX();
        final float y = event.getY();
        final int width = getWidth();
        final int available = width - getPaddingLeft() - getPaddingRight();
        float scale;
        float progress = 0;
        // Maps x to a fraction of the track, clamping outside the padding; the offsets apply only
        // inside. Example in LTR: width 332, padding 16 per side and x 91 give (91 - 16) / 300 =
        // 0.25, which with range 0 to 200 becomes 50. RTL measures from the right edge instead.
        if (isLayoutRtl() && mMirrorForRtl) {
            if (x > width - getPaddingLeft()) {
                scale = 0.0f;
            } else if (x < getPaddingLeft()) {
                scale = 1.0f;
            } else {
                scale = (float) (available - x + getPaddingLeft()) / (float) available + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        } else {
            if (x < getPaddingLeft()) {
                scale = 0.0f;
            } else if (x > width - getPaddingRight()) {
                scale = 1.0f;
            } else {
                scale = (float) (x - getPaddingLeft()) / (float) available + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        }
        final int range = getMax() - getMinCompat();
        float newPos = progress + (scale * range + getMinCompat());
        // The drag floor is applied before any snapping.
        newPos = Math.max(minSlidingValue, newPos);
        setHotspot(x, y);
        // Drag path: snap with the narrow drag radius, vibrate when a snap changed the value, and
        // report the rounded value as user input.
        if (!clickToEnd) {
            if (mTickProgress != null && mTickProgress.length > 0) {
                newPos = getTickProgress(newPos, false);
            }
            if (allowStickTo) {
                if (newPos != getProgress() && enableVibrator && mVibrator != null) {
                    vibrate();
                }
            }
            setProgressInternal(Math.round(newPos), true, false, false);
        } else if (clickAnimEnable) {
            // Animated tap path: a running tap animation is ended first, which runs its end
            // listener and reports its stop, then the target snaps with the wider tap radius.
            if (translateAnimator != null && translateAnimator.isRunning()) {
                translateAnimator.end();
            }
            if (mTickProgress != null && mTickProgress.length > 0) {
                newPos = getTickProgress(newPos, true);
            }
            final float finalValue = newPos;
            final float startProgress = getProgress();
            //点击区域动画
            translateAnimator = ValueAnimator.ofFloat(startProgress, finalValue);
            translateAnimator.setInterpolator(mTranslateInterpolator);
            translateAnimator.setDuration(translate_anim_time);
            // Frames move thumb and bubble without listener calls; the bubble text shows the
            // target while its position follows the frame value.
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float) valueAnimator.getAnimatedValue();
                    setProgressInternal(Math.round(animatedValue), false);
                    triggerToast(Math.round(finalValue), Math.round(animatedValue));
                }
            });
            translateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // End and cancel both land exactly on the target with a forced callback and
                    // report stop, so each tap animation ends with one value and one stop.
                    setProgressInternal(Math.round(finalValue), true, false, true);
                    onStopTrackingTouch();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    setProgressInternal(Math.round(finalValue), true, false, true);
                    onStopTrackingTouch();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            triggerToast(Math.round(finalValue), Math.round(startProgress));
            if (translateAnimator != null) {
                translateAnimator.start();
            }
        } else {
            // Tap without animation: jump to the spot, snapping with the tap radius, and report
            // stop.
            int progressId = Math.round(newPos);
            //有刻度时吸附到粘性点
            if (mTickProgress != null && mTickProgress.length > 0) {
                progressId = Math.round(getTickProgress(newPos, true));
            }
            setProgressInternal(progressId, true, false, false);
            onStopTrackingTouch();
        }

    }

    private void startStickAnimation(final float finalValue) {
        // Moves progress to finalValue over 150 ms and blocks trackTouchEvent until it ends; the
        // update listener vibrates once the frame value equals the target.
        if (isStickAnimRunning) return;
        isStickAnimRunning = true;
        //点击区域动画
        final float startProgress = getProgress();
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(startProgress, finalValue);
        translateAnimator.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1f));
        translateAnimator.setDuration(150);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                setProgressInternal(Math.round(animatedValue), false);
                triggerToast(Math.round(finalValue), Math.round(animatedValue));
                if(animatedValue==finalValue){
                    if (allowStickTo && enableVibrator && mVibrator != null) {
                        vibrate();
                    }
                    isStickAnimRunning = false;
                }
            }
        });
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setProgressInternal(Math.round(finalValue), true, false, false);
                isStickAnimRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                setProgressInternal(Math.round(finalValue), true, false, false);
                isStickAnimRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        triggerToast(Math.round(finalValue), Math.round(startProgress));
        if (translateAnimator != null) {
            translateAnimator.start();
        }
    }

    /**
     * Tries to claim the user's drag motion, and requests disallowing any
     * ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }


    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * This is called when the user either releases his touch or the touch is
     * canceled.
     */
    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            // Left and minus negate the step and fall through into the shared branch; RTL negates
            // again, so in RTL a left arrow with step 1 gives +1 and a right arrow -1. The key is
            // consumed since setProgressInternal returns true.
            int increment = mKeyProgressIncrement;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MINUS:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    increment = -increment;
                case KeyEvent.KEYCODE_EQUALS:
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isLayoutRtl()) {
                        increment = -increment;
                    }
                    if (setProgressInternal(getProgress() + increment, true, true, false)) {
                        onKeyChange();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook run after each key or accessibility step.
     */
    void onKeyChange() {

    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * 设置是否启动跟随系统配色
     *
     * @param enable true：启用跟随；false：关闭跟随
     */
    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }

    /**
     * 设置是否启动跟随系统颜色
     *
     * @param enable true：启用跟随；false：关闭跟随
     */
    public void setFollowSystemColor(boolean enable) {
        // A repeated call with the same value does nothing; a change reapplies colors at once.
        if (isFollowSystemColor == enable) {
            return;
        }
        isFollowSystemColor = enable;
        setColorFromSystem();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A hidden seek bar also hides its bubble.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            dismissToast();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus hides the bubble.
        if (!hasWindowFocus) {
            dismissToast();
        }
    }

    /**
     * 获取系统配色
     */
    private void setColorFromSystem() {
        // Hands ThemeIconUtils the follow flag and four callbacks, each routing to one of the
        // private setters below.
        ThemeIconUtils.applySystemColors(getContext(), isFollowSystemColor, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                setSeekbarViewDefaultColor();
            }

            @Override
            public void setSystemColorRom13AndLess(float r) {
                setSeekbarSystemColorRom13AndLess(r);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setSeekbarSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setSeekbarSystemColorNightModeRom14(colors);
            }
        });
    }

    private void setSeekbarViewDefaultColor() {
        //进度条颜色
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
        } else if (isSetProgressColor) {
            // 根据用户需求创建进度条
            setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(
                    mContext,
                    mProgressBgColor,
                    mProgressColor,
                    mSecondaryProgressColor,
                    minHeight,
                    mEnableBackgroundCorner,
                    mUseDisableAlpha)
            );
        } else if (isProgressDrawableFromUser && mUserProgressDrawable != null) {
            setProgressDrawableInternal(mUserProgressDrawable);
        } else {
            int accentColor = ThemeIconUtils.getThemeAccentColor(mContext);
            if (accentColor != 0) {
                Drawable progressDrawable = SeekbarDrawables.createProgressDrawable(
                        mContext,
                        mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                        accentColor,
                        mContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5),
                        minHeight,
                        mEnableBackgroundCorner,
                        mUseDisableAlpha
                );
                setProgressDrawableInternal(progressDrawable);
            }
        }

        //设置颜色
        if (isSetThumbColor) {
            changeThumbColor(mEnableColor, mDisableColor, mUserThumbInnerColor);
        } else if (isThumbFromUser && mUserThumb != null) {
            setThumbInternal(mUserThumb);
        } else {
            int accentColor = ThemeIconUtils.getThemeAccentColor(mContext);
            if (accentColor != 0) {
                changeThumbColor(accentColor, ColorTintUtils.withAlpha(accentColor, 0.50f));
            }
        }

        //Toast颜色
        if (isSetToastColor) {
            changeToastColor(mToastBgColor, false);
        } else {
            int accentColor = ThemeIconUtils.getThemeAccentColor(mContext);
            if (accentColor == 0) {
                accentColor = mContext.getResources().getColor(R.color.torviria_vseekbar_toast_color_rom14_0);
            }
            changeToastColor(accentColor, false);
        }
    }

    private void setSeekbarSystemColorRom13AndLess(float r) {
        int color = ThemeIconUtils.getSystemPrimaryColor();
        // -1 means no system primary color, and all current colors are kept.
        if (color == -1) {
            return;
        }
        //滑块颜色
        changeThumbColor(color, ColorTintUtils.withAlpha(color, 0.50f));
        //背景
        int id = R.color.torviria_seekbar_color_seekbar_background_rom13_5;
        int seekbar_progress_bg_color = mContext.getResources().getColor(id);
        changeProgressColor(seekbar_progress_bg_color, color);
        //Toast
        changeToastColor(color, false);
    }

    /**
     * Uses palette entries 2 for thumb, progress and bubble, 11 for the track background and 9 for
     * ticks; the disabled thumb is entry 2 at 50% alpha.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] systemColors) {
        //滑块颜色
        changeThumbColor(systemColors[2], ColorTintUtils.withAlpha(systemColors[2], 0.50f));
        //背景
        int seekbar_progress_bg_color = systemColors[11];
        changeProgressColor(seekbar_progress_bg_color, systemColors[2]);
        //Toast
        changeToastColor(systemColors[2], false);
        // 更新刻度颜色
        Drawable tickMark = SeekbarDrawables.createShapeDrawable(
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                systemColors[9],
                false,
                0
        );
        mTickMark = tickMark;
        setTickMark(tickMark);
    }

    /**
     * Night variant uses entries 1, 7 and 9 the same way, and turns the bubble text black when
     * ThemeIconUtils reports the palette as night colors.
     */
    private void setSeekbarSystemColorNightModeRom14(int[] systemColors) {
        //滑块颜色
        int accentColor = systemColors[1];
        changeThumbColor(accentColor, ColorTintUtils.withAlpha(accentColor, 0.50f));
        //背景
        int seekbar_progress_bg_color = systemColors[7];
        changeProgressColor(seekbar_progress_bg_color, accentColor);
        //Toast
        boolean isDark = ThemeIconUtils.isNightModeColors(systemColors);
        changeToastColor(accentColor, isDark);
        // 更新刻度颜色
        Drawable tickMark = SeekbarDrawables.createShapeDrawable(
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                systemColors[9],
                false,
                0
        );
        mTickMark = tickMark;
        setTickMark(tickMark);
    }

    /**
     * 改变滑块颜色
     *
     * @param enableColor  可用状态颜色
     * @param disableColor 不可用状态颜色
     */
    private void changeThumbColor(int enableColor, int disableColor) {
        changeThumbColor(enableColor, disableColor, -1);
    }


    private void changeThumbColor(int enableColor, int disableColor, int innerColor) {
        // A global theme thumb wins over any color.
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            setThumbInternal(mGlobalThemeDrawable);
        } else {
            setThumbInternal(getTintThumbColor(enableColor, disableColor, innerColor));
        }
    }

    /**
     * 生成带有指定颜色的滑块 Drawable
     *
     * @param enableColor  可用状态颜色
     * @param disableColor 不可用状态颜色
     * @return 带有指定颜色的滑块 Drawable
     */
    private Drawable getTintThumbColor(int enableColor, int disableColor) {
        return getTintThumbColor(enableColor, disableColor, -1);
    }


    private Drawable getTintThumbColor(int enableColor, int disableColor, int innerColor) {
        // Builds enabled and disabled vector thumbs with named color slots filled, then joins them
        // in a state drawable. From a RomVersionUtils value of 15 on, ids go through the
        // ContextBridge mapping and the outer thumb color goes in its own map; below that both
        // slots share innerMap. innerColor -1 comes from the two-argument callers.
        int iconNormalEnableId = R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5;
        int iconNormalDisableId = R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5;
        float romVersion = RomVersionUtils.getRomVersion(mContext);
        Map<String, Integer> innerMap = new HashMap<>();
        Map<String, Integer> colorMap = new HashMap<>();
        VectorDrawable thumbNormalEnableDrawable;
        VectorDrawable thumbNormalDisableDrawable;
        if (romVersion >= 15) {
            if (mContext instanceof ContextBridge) {
                iconNormalEnableId = ((ContextBridge) mContext).getResMapId(iconNormalEnableId);
                iconNormalDisableId = ((ContextBridge) mContext).getResMapId(iconNormalDisableId);
            }
            innerMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            colorMap.put("SEEKBAR_THUMB_ROM13_5", enableColor);
            // 使用 SeekbarDrawables 的工具方法加载和应用颜色
            thumbNormalEnableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, iconNormalEnableId, innerMap, colorMap);

            innerMap = new HashMap<>();
            colorMap = new HashMap<>();
            innerMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            colorMap.put("SEEKBAR_THUMB_ROM13_5", disableColor);
            thumbNormalDisableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, iconNormalDisableId, innerMap, colorMap);
        } else {
            innerMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            innerMap.put("SEEKBAR_THUMB_ROM13_5", enableColor);
            thumbNormalEnableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, iconNormalEnableId, innerMap, colorMap);

            innerMap = new HashMap<>();
            colorMap = new HashMap<>();
            innerMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            innerMap.put("SEEKBAR_THUMB_ROM13_5", disableColor);
            thumbNormalDisableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, iconNormalDisableId, innerMap, colorMap);
        }

        //状态
        Drawable thumbDrawable = SeekbarDrawables.createStateDrawable(mContext, thumbNormalEnableDrawable, thumbNormalDisableDrawable);
        return thumbDrawable;
    }


    /**
     * 设置滑块颜色, 跟随系统配色且系统颜色可用时不立即生效
     *
     * @param enableColor  可用颜色
     * @param disableColor 不可用颜色
     */
    public void setThumbColor(int enableColor, int disableColor) {
        setThumbColor(enableColor, disableColor, -1);
    }


    public void setThumbColor(int enableColor, int disableColor, int innerColor) {
        // The values are stored in any case so setSeekbarViewDefaultColor can reapply them; they
        // are drawn now only when not following system color or when no system color is available.
        isThumbFromUser = false;
        isSetThumbColor = true;
        mEnableColor = enableColor;
        mDisableColor = disableColor;
        mUserThumbInnerColor = innerColor;
        boolean isSupport = ThemeIconUtils.isSystemColorSupported();
        int systemColor = ThemeIconUtils.getSystemPrimaryColor();
        //如果开启跟随且有颜色，使用系统颜色。否则，自己设置
        if (!isFollowSystemColor || !isSupport || systemColor == -1) {
            changeThumbColor(enableColor, disableColor, innerColor);
        }
    }

    /**
     * 改变进度条颜色
     *
     * @param progressBgColor 进度条背景色
     * @param progressColor   进度条颜色
     */
    private void changeProgressColor(int progressBgColor, int progressColor) {
        // Secondary progress is the main color at 46% alpha.
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
        } else {
            setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(
                    mContext,
                    progressBgColor,
                    progressColor,
                    SeekbarDrawables.applyAlpha(progressColor, 0.46f),
                    minHeight,
                    mEnableBackgroundCorner,
                    mUseDisableAlpha)
            );
        }
    }

    /**
     * 设置进度条颜色, 跟随系统配色且系统颜色可用时不立即生效
     *
     * @param progressBgColor      进度条背景色
     * @param progressColor        进度条颜色
     * @param secondProgressColor  第二进度条颜色
     */
    public void setProgressColor(int progressBgColor, int progressColor, int secondProgressColor) {
        // A global theme keeps its drawable and leaves the user flags and stored colors untouched.
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
            return;
        }
        isProgressDrawableFromUser = false;
        isSetProgressColor = true;
        mProgressBgColor = progressBgColor;
        mProgressColor = progressColor;
        mSecondaryProgressColor = secondProgressColor;
        boolean isSupport = ThemeIconUtils.isSystemColorSupported();
        int systemColor = ThemeIconUtils.getSystemPrimaryColor();
        //如果开启跟随且有颜色，使用系统颜色。否则，自己设置
        if (isFollowSystemColor && isSupport && systemColor != -1) {
            return;
        }
        setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(
                mContext,
                progressBgColor,
                progressColor,
                secondProgressColor,
                minHeight,
                mEnableBackgroundCorner,
                mUseDisableAlpha)
        );
        // The new drawable has no bounds yet, so track and thumb are placed again.
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * 开启点击动画
     *
     * @param enable true：点击动画；false：不动画
     */
    public void enableClickAnim(boolean enable) {
        this.clickAnimEnable = enable;
    }

    /**
     * 是否使用圆角，默认为true
     *
     * @param enable true：启用圆角；false：不启用圆角
     */
    public void enableStrengthRound(boolean enable) {
        // Affects masks built after the call; makeCircleSrc builds one on each stretched draw.
        this.strengthRoundEnable = enable;
    }

    /**
     * seekbar刻度设置
     *
     * @param tickProgress 要显示刻度的进度
     */
    public void setTickProgress(int[] tickProgress) {
        // The array is kept by reference. The vibrator is fetched once, only on Android M and
        // later and only when ticks exist, since vibrate needs it.
        mTickProgress = tickProgress;
        mRefreshTick = true;
        if (mTickProgress != null && mTickProgress.length > 0 &&
                mVibrator == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mVibrator = (Vibrator) getContext().getSystemService(Vibrator.class);
        }
        invalidate();
    }

    public void setTickMark(Drawable tickMark) {
        // The old tick loses its callback, and the new one gets callback, direction and state
        // before the redraw.
        if (mTickMark != null) {
            mTickMark.setCallback(null);
        }
        mTickMark = tickMark;
        if (mTickMark != null) {
            mTickMark.setCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTickMark.setLayoutDirection(getLayoutDirection());
            }
            if (mTickMark.isStateful()) {
                mTickMark.setState(getDrawableState());
            }
        }
        invalidate();
    }

    private void drawTickMarks(Canvas canvas) {
        if (mTickProgress == null) {
            return;
        }
        if (null != mTickMark) {
            if (mRefreshTick) {
                mRefreshTick = false;
            }
            ReflectUtils.setCanvasNightMode(canvas, 0);
            // Each tick is drawn centered on the origin and the canvas steps between ticks by
            // spacing = track width / range. With width 300, range 0 to 100 and ticks {0, 50,
            // 100}, spacing is 3: the first tick sits halfW right of the left padding so its left
            // edge touches it, the next two follow 150 px apart, and the one at max is pulled back
            // by one tick width so its right edge stays inside the track.
            int count = mTickProgress.length;
            if (count > 0) {
                int w = mTickMark.getIntrinsicWidth();
                int h = mTickMark.getIntrinsicHeight();
                // Intrinsic size is -1 for drawables without one, and half sizes of 1 are used
                // then.
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                mTickMark.setBounds(-halfW, -halfH, halfW, halfH);
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                final float spacing = (float) width / (getMax() - getMinCompat());
                final int saveCount = canvas.save();
                if (isLayoutRtl() && mMirrorForRtl) {
                    // RTL starts from the right end and steps leftward with the same spacing.
                    canvas.translate(width + getPaddingLeft() - halfW, (float) getHeight() / 2);
                    canvas.translate(-spacing * (mTickProgress[0] - getMinCompat()), 0);
                    for (int index = 0; index < count; index++) {
                        if (index == count - 1) {
                            if (mTickProgress[index] == getMax()) {
                                canvas.translate(w, 0);
                            }
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(-((mTickProgress[index + 1] - mTickProgress[index]) * spacing), 0);
                        }
                    }
                } else {
                    canvas.translate(getPaddingLeft() + halfW, (float) getHeight() / 2);
                    canvas.translate((mTickProgress[0] - getMinCompat()) * spacing, 0);
                    for (int index = 0; index < count; index++) {
                        if (index == count - 1) {
                            if (mTickProgress[index] == getMax()) {
                                canvas.translate(-w, 0);
                            }
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(((mTickProgress[index + 1] - mTickProgress[index]) * spacing), 0);
                        }
                    }
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    public void setMinSlidingValue(int min) {
        minSlidingValue = min;
    }

    public void enableStick(boolean enable) {
        this.enableStick = enable;
    }
    public void enableVibrator(boolean enable){
        this.enableVibrator=enable;
    }
    private void vibrate() {
        // Runs only when enabled, when the system property reads "1", and when the haptic feedback
        // setting is on, a missing setting counting as on. The call goes through reflection on the
        // runtime Vibrator class; any failure, including a missing method, is logged and ignored.
        if(!enableVibrator){
            return;
        }
        boolean isSupportLarge = "1".equals(SeekbarDrawables.getSystemProperty("persist.vivo.support.lra", "0"));
        if(mVibrator != null&& isSupportLarge){
            boolean value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
            if(!value){
                return;
            }
            Class<? extends Vibrator> cls = mVibrator.getClass();
            try {
                Method m = cls.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                if (m != null) {
                    m.invoke(mVibrator, 113, -1, -1);
                }
            } catch (Exception e) {
                DebugLog.error(e.getMessage());
            }
        }
    }

    /**
     * 获取粘滞点处理后的进度
     *
     * @param progress 拖动的精准进度
     * @param clickToEnd 是否是点击事件
     */
    private float getTickProgress(float progress, boolean clickToEnd) {
        // Cleared on each call so it reflects only this result.
        allowStickTo = false;
        float newPos = progress;
        if (mTickProgress == null) {
            return progress;
        }
        if (!enableStick) {
            return progress;
        }
        //计算粘滞精度
        int w = getWidth() - getPaddingEnd() - getPaddingStart();
        if (w > 0) {
            // Snap radius in progress units, in integer math: range 200, 2 dp taken as 6 px and
            // width 300 give 200 * 6 / 300 = 4. Small ranges on wide bars round to 0, and then
            // nothing snaps since no distance is below 0. Taps use 10 dp; with no width, 1% of the
            // range is used.
            mStickProgressGap = (getMax() - getMinCompat()) * ColorResUtils.dp2Px(clickToEnd ? 10 : 2) / w;
        } else {
            mStickProgressGap = (getMax() - getMinCompat()) / 100;
        }
        // While dragging, a tick within the radius catches the value only while being approached:
        // in LTR moving left snaps from above and moving right from below, RTL reversing the
        // comparisons. When several ticks qualify the last one in the array wins.
        if (!clickToEnd) {
            //判断是向左还是向右滑动, true方向左滑，false方为右滑
            boolean canTickProgress = mMovingX < mLastMovingX;
            mLastMovingX = mMovingX;
            for (int i = 0; i < mTickProgress.length; i++) {
                if (Math.abs(newPos - mTickProgress[i]) < mStickProgressGap) {
                    if (isLayoutRtl() && mMirrorForRtl) {
                        if (canTickProgress && newPos < mTickProgress[i]) {
                            //左滑px值减小,精度也小
                            allowStickTo = true;
                        } else if (!canTickProgress && newPos > mTickProgress[i]) {
                            //右滑px值增大,精度也增大
                            allowStickTo = true;
                        }
                    } else {
                        if (canTickProgress && newPos > mTickProgress[i]) {
                            //左滑px值减小，精度也小
                            allowStickTo = true;
                        } else if (!canTickProgress && newPos < mTickProgress[i]) {
                            //右滑px值增大，精度也增大
                            allowStickTo = true;
                        }
                    }
                    if (allowStickTo) {
                        newPos = mTickProgress[i];
                    }
                }
            }

        } else {
            // Taps snap to any tick within the wider radius, the last match winning.
            for (int i = 0; i < mTickProgress.length; i++) {
                if (Math.abs(newPos - mTickProgress[i]) < mStickProgressGap) {
                    newPos = mTickProgress[i];
                    allowStickTo = true;
                }
            }
        }
        return newPos;
    }

    public void setAccessibilityDelegate() {
        // Reports the view as a SeekBar, builds the role description from the optional component
        // name and a slide string, and offers scroll actions only in directions where progress can
        // still move.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isEnabled()) {
                    info.setClassName(SeekBar.class.getName());
                    int progress = getProgress();
                    // A custom state description is set only when not following the system and on
                    // Android R or later; without a callback it is the plain number.
                    if (!mFollowSystemTalkback) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (mTalkCallback != null) {
                                info.setStateDescription(mTalkCallback.formatToastText(progress));
                            } else {
                                info.setStateDescription(progress + "");
                            }
                        }
                    }
                    accessibilityBuilder.setLength(0);
                    if (!TextUtils.isEmpty(mBroadcastComponentName)) {
                        accessibilityBuilder.append(mBroadcastComponentName)
                                .append(",");
                    }
                    accessibilityBuilder.append(ColorResUtils.getString(mContext, R.string.torviria_seekbar_string_slide_thumb_rom13_5));
                    info.setRoleDescription(accessibilityBuilder.toString());
                    if (progress > getMinCompat()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }

                    if (progress < getMax()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    if (progress >= getMax()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    if (progress <= getMinCompat()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                }
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
            }

            boolean canAdjust() {
                return !isIndeterminate() && isEnabled();
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                // isHover is true only when the event is accessibility focus.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    isHover = true;
                } else {
                    isHover = false;
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }
                if (!isEnabled()) {
                    return false;
                }
                if (getProgress() <= getMinCompat() && action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
                    return false;
                }
                if (getProgress() >= getMax() && action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD) {
                    return false;
                }
                if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD
                        || action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
                    if (!canAdjust()) {
                        return false;
                    }
                    int progress = getProgress();
                    // Each scroll step is 5% of the range, at least 1: range 100 gives 5 and range
                    // 30 gives round(1.5) = 2. Backward steps stop at minSlidingValue, and the
                    // change is reported as from the user.
                    int increment = Math.max(1, Math.round((getMax() - getMinCompat()) / 20f));
                    if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
                        increment = -increment;
                    }
                    int limit = Math.max(minSlidingValue, progress + increment);
                    if(setProgressInternal(limit,true, true, false)){
                        onKeyChange();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setFollowSystemTalkback(boolean follow) {
        // false makes the node carry its own state description.
        mFollowSystemTalkback = follow;
    }

    public void setTalkbackCallback(ToastTextProvider callback) {
        mTalkCallback = callback;
    }
    public void setBroadcastComponentName(String componentName) {
        this.mBroadcastComponentName = componentName;
    }

    /**
     * 从窗口移除时隐藏toast
     */
    @Override
    protected void onDetachedFromWindow() {
        // Toast如果动画执行过程被移除，需要修复下恢复异常数据，否则隐藏后会显示toast
        mDelayHandler.removeCallbacks(mDelayedToast);
        // A custom anchor hides the bubble at once. In the content frame the dismiss animation
        // starts and a posted check removes the bubble if the view is still detached, so
        // onAttachedToWindow can add it back. A popup is just dismissed.
        if (mCustomAnchor != null) {
            dismissAnimating = false;
            mToastView.setTranslationX(mToastView.getTranslationX());
            mToastView.setTranslationY(mToastView.getTranslationY());
            mToastView.setVisibility(INVISIBLE);
        } else if (isToastRootView()) {
            dismissToastViewAnim();
            mDelayHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToWindow() && mToastRootView != null && mToastView.getParent() == mToastRootView) {
                        mToastView.clearAnimation();
                        dismissAnimating = false;
                        mToastView.setVisibility(INVISIBLE);
                        mToastRootView.removeView(mToastView);
                    }
                }
            });
        } else {
            if (mToastWindow != null && mToastWindow.isShowing()) {
                mToastWindow.dismiss();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds, hidden and at wrap-content size, a bubble removed from the content frame at
        // detach.
        if (mToastRootView != null && mToastView != null && mToastView.getParent() == null) {
            mToastRootView.addView(mToastView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mToastView.setVisibility(INVISIBLE);
        }
    }

    private void initToastView() {
        // Inflates the bubble once and detaches it from any earlier host before picking a new one:
        // the custom anchor, else the activity content frame when getContext() is an Activity
        // whose content view is a FrameLayout, else a PopupWindow. The text view setup runs only
        // the first time.
        isFollowRadius = ThemeIconUtils.isFilletEnabled();
        if (mToastView == null) {
            mToastView = LayoutInflater.from(mContext).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
        }
        if (mToastView != null && mToastView.getParent() != null) {
            ((ViewGroup) mToastView.getParent()).removeView(mToastView);
        }
        //移除已添加到布局的气泡view对象，防止重复添加toast view对象
        mToastRootView = null;
        mToastWindow = null;
        //自定义附着窗体
        if (mCustomAnchor != null) {
            ViewGroup.LayoutParams toastLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mCustomAnchor.addView(mToastView, toastLayoutParams);
            mToastView.setVisibility(INVISIBLE);
        } else {
            if (getContext() instanceof Activity && ((Activity) getContext()).findViewById(android.R.id.content) instanceof FrameLayout) {
                mToastRootView = (FrameLayout) ((Activity) getContext()).findViewById(android.R.id.content);
                ViewGroup.LayoutParams toastLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mToastRootView.addView(mToastView, toastLayoutParams);
                mToastView.setVisibility(INVISIBLE);
            } else {
                mToastWindow = new PopupWindow(mToastView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mToastWindow.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
            }
        }
        // 2 dp in px.
        mToastYOffset = (int) (mContext.getResources().getDisplayMetrics().density * 2.0f);
        mGlobalThemeToastBgId = NightModeUtils.getGlobalThemeId(mContext, R.color.torviria_vseekbar_toast_color_rom14_0, isApplyGlobalTheme, "torviria_vseekbar_toast_color_rom14_0", "color", "vivo");
        if (mToastTextView == null) {
            mToastTextView = (TextView) mToastView.findViewById(R.id.torviria_toast_textview);
            ReflectUtils.setNightMode(mToastTextView, 0);
            if (RomVersionUtils.getRomVersion(mContext) >= 14) {
                TextWeightUtils.setNormalTextWeight(mToastTextView);
            }
            setToastMinWidth();
            // With a global theme bubble color, the existing background is tinted with SRC_ATOP.
            if (isApplyGlobalTheme && mGlobalThemeToastBgId > 0) {
                if (mToastTextView != null && mToastTextView.getBackground() != null) {
                    int globalColor = ColorResUtils.getColor(mContext, mGlobalThemeToastBgId);
                    mToastTextView.getBackground().setColorFilter(new PorterDuffColorFilter(globalColor, PorterDuff.Mode.SRC_ATOP));
                }
            }

        }
    }

    private void setToastMinWidth() {
        // Sizes the bubble for the text at max, so it keeps its width as the value changes:
        // without a formatter that text is "100", and 30 px of text plus 8 px padding per side
        // against a 40 px minimum gives 46.
        final int abs_toast_min_width = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_abs_seekbar_new_style_toast_min_width);
        int padding = ColorResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_abs_seekbar_new_style_toast_padding_left);
        String progressMax = getToastTextString(getMax());
        Paint FontPaint = mToastTextView.getPaint();
        final int textWidth = (int) FontPaint.measureText(progressMax) + 2 * padding;
        final int minWidth = Math.max(abs_toast_min_width, textWidth);
        if (mToastTextView != null) {
            ColorTintUtils.setMinWidth(mToastTextView, minWidth);
        }
    }

    private void dismissSpecialCase() {
        // Hides like dismissToast but leaves the pending auto-hide task posted.
        if (isToastRootView()) {
            dismissToastViewAnim();
        } else {
            if (mToastWindow != null && mToastWindow.isShowing()) {
                mToastWindow.dismiss();
            }
        }
    }

    public void dismissToast() {
        // Cancels the pending auto-hide before hiding, so it cannot run against a later bubble.
        if (mDelayHandler != null && mDelayedToast != null) {
            mDelayHandler.removeCallbacks(mDelayedToast);
        }
        if (isToastRootView()) {
            dismissToastViewAnim();
        } else {
            if (mToastWindow != null && mToastWindow.isShowing()) {
                mToastWindow.dismiss();
            }
        }
    }

    private int[] getToastLoc(int[] location) {
        // Converts an offset relative to the seek bar into host coordinates; decorViewLoc is read
        // first and then reused for the seek bar's screen position. Example: host at (0, 80), seek
        // bar at (20, 400) and offset (-30, -50) give (-10, 270), less the anchor padding for a
        // custom anchor.
        int[] decorViewLoc = new int[2];
        if (mCustomAnchor != null) {
            mCustomAnchor.getLocationOnScreen(decorViewLoc);
        } else {
            mToastRootView.getLocationOnScreen(decorViewLoc);
        }
        int contentX = decorViewLoc[0];
        int contentY = decorViewLoc[1];
        int[] curSeekbarLoc = decorViewLoc;
        getLocationOnScreen(curSeekbarLoc);
        int rootX = decorViewLoc[0];
        int rootY = decorViewLoc[1];
        int[] loc = new int[2];
        loc[0] = location[0] + rootX - contentX - (mCustomAnchor == null ? 0 : mCustomAnchor.getPaddingStart());
        loc[1] = location[1] + rootY - contentY - (mCustomAnchor == null ? 0 : mCustomAnchor.getPaddingTop());
        return loc;
    }

    private void resetToastParam(int[] loc) {
        // Places the bubble through its margins; in LTR handleTruncationCase keeps it inside
        // horizontally.
        int marginStart = 0;
        //RTL镜像时按seekbar右侧计算，其中startMargin为toastView距离Seekbar左边距离值
        if (isLayoutRtl() && mMirrorForRtl) {
            marginStart = -loc[0] - mThumbOffset;
        } else {
            marginStart = handleTruncationCase(loc[0]);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mToastView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMarginStart(marginStart);
            layoutParams.topMargin = loc[1];
            mToastView.setLayoutParams(layoutParams);
        }
    }

    private int handleTruncationCase(int startMargin) {
        //最小显示值为0
        if (startMargin < 0) {
            return 0;
        }
        if (mCustomAnchor != null) {
            if (mToastView.getMeasuredWidth() + startMargin <= mCustomAnchor.getMeasuredWidth()) {
                return startMargin;
            } else {
                return mCustomAnchor.getMeasuredWidth() - mToastView.getMeasuredWidth();
            }
        } else {
            //处理出界情况
            if (mToastView.getMeasuredWidth() + startMargin + mToastRightPadding <= ResultCallback.getScreenWidth(mContext)) {
                return startMargin;
            } else {
                return ResultCallback.getScreenWidth(mContext) - mToastView.getMeasuredWidth() - mToastRightPadding; //右边保留
            }
        }
    }

    private void show(final int centerX, int progress, int customToastValue) {
        // A custom value replaces the text value while the position still comes from centerX.
        setToastContent(customToastValue >= 0 ? customToastValue : progress);
        final int[] location = new int[2];
        transToastLocation(location, centerX);
        if (isToastValid) {
            if (isAttachedToWindow()) {
                // Shown only when attached and not yet visible; the popup is shown from a posted
                // runnable.
                if (!isShow()) { // 未显示时才显示
                    if (isToastRootView()) {
                        showToastViewAnim(getToastLoc(location));
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mToastWindow.showAsDropDown(VigourSeekbar.this, location[0], location[1]);
                                if (mToastView != null) {
                                    Animation bounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
                                    mToastView.startAnimation(bounceAnimation);
                                }
                            }
                        });
                    }

                }
            }
            // 延时自动消失
            mDelayHandler.removeCallbacks(mDelayedToast);
            // The hide timer restarts on every call, even when the bubble was already showing.
            mDelayHandler.postDelayed(mDelayedToast, mToastDelayTime);
        } else {
            dismissSpecialCase();
        }
    }


    private void update(final int centerX, int progress, int customToastValue) {
        // Moves and retexts only a bubble that is showing; triggerToast calls show in the other
        // case.
        setToastContent(customToastValue >= 0 ? customToastValue : progress);
        final int[] location = new int[2];
        transToastLocation(location, centerX);
        if (isToastValid) {
            if (isShow()) { // 已经在显示中, 直接更新位置和文本即可
                if (isToastRootView()) {
                    resetToastParam(getToastLoc(location));
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mToastWindow.update(VigourSeekbar.this, location[0], location[1], -1, -1);
                        }
                    });
                }
                // 延时自动消失
                mDelayHandler.removeCallbacks(mDelayedToast);
                mDelayHandler.postDelayed(mDelayedToast, mToastDelayTime);
            }
        } else {
            dismissSpecialCase();
        }
    }

    private void setToastContent(int progress) {
        // 设置 Toast 内容
        isToastValid = false;
        // The bubble becomes valid only once text was set; without a text view it stays invalid.
        if (mToastTextView != null) {
            mToastTextView.setText(getToastTextString(progress));
            // 设置内容后才可以显示
            isToastValid = true;
        }
    }

    private String getToastTextString(int progress) {
        // Without a formatter the text is an integer percentage of max: 50 of 200 gives 25, and 33
        // of 200 gives 16, truncated.
        if (mToastListener != null) {
            return mToastListener.formatToastText(progress);
        } else {
            return (progress * 100 / getMax()) + "";
        }
    }

    private void transToastLocation(int[] location, int centerX) {
        // 必须先计算，否则位置更新不准确
        if (mToastView.getMeasuredWidth() == 0 || mToastView.getMeasuredHeight() == 0) {
            // measure(0, 0) passes UNSPECIFIED specs, giving the bubble its natural size before it
            // is centered.
            mToastView.measure(0, 0);
        }
        // x centers the bubble on centerX.
        location[0] = centerX - (mToastView.getMeasuredWidth() / 2); // view x position
        // seekbar的高度，为了防止与thumb重叠显示，根据实际情况在y轴额上移动seekbar的高度
        location[1] = isToastRootView() ? -mToastYOffset : (-mToastYOffset - getHeight());
        // A popup drops below its anchor, so it also goes up by the view height: gap 6, height 40
        // and bubble 60 give -106 for a popup and -66 in a host view.
        location[1] -= mToastView.getMeasuredHeight();
    }

    private boolean isShow() {
        // A popup counts while showing, a hosted bubble while VISIBLE.
        return (mToastWindow != null && mToastWindow.isShowing()) || (mToastRootView != null || mCustomAnchor != null) && (mToastView.getVisibility() == VISIBLE);
    }

    private boolean isToastRootView() {
        return mToastRootView != null || mCustomAnchor != null;
    }

    private void triggerToast(int customToastValue, int toastProgress) {
        // Finds the bubble's x and shows or updates it; a toastProgress of 0 or more replaces the
        // current progress as position source, and a customToastValue of 0 or more replaces the
        // text value.
        if (!isToastEnabled) {
            return;
        }
        final int progress;
        final int thumbPos;
        //获取滑块滑动阀值
        final int slidableValue = getWidth() - getPaddingLeft() - getPaddingRight();
        // 计算 Toast 位置
        final int progressRange = getMax() - getMinCompat();
        float relativeProgress = 0;
        float slideStart = 0;

        //双层保护最小值
        if (toastProgress < 0) {
            // Either source is raised to minSlidingValue.
            progress = Math.max(getProgress(), minSlidingValue);
        } else {
            progress = Math.max(toastProgress, minSlidingValue);
        }
        relativeProgress = (progress - getMinCompat()) / (float) progressRange;
        // slideStart is the x of the drag floor: floor 20, range 0 to 200, track 300 and padding
        // 16 give 46.
        float minValue = minSlidingValue;
        //最小值
        slideStart = (minValue - getMinCompat()) / progressRange * slidableValue + getPaddingLeft();

        // 跟随滑块
        if (mIsDragging && mMovingX != INVALID_MOVING_X) {
            // During a drag the bubble follows the finger, clamped between the floor x and the
            // right padding edge.
            if (mMovingX <= slideStart) {
                mMovingX = slideStart;
            } else if (mMovingX <= getPaddingLeft()) {
                mMovingX = getPaddingLeft();
            }
            if (mMovingX >= getWidth() - getPaddingRight()) {
                mMovingX = getWidth() - getPaddingRight();
            }
            if (isLayoutRtl() && mMirrorForRtl) {
                thumbPos = -getWidth() + (int) mMovingX;
            } else {
                thumbPos = (int) mMovingX;
            }
        } else {
            // Otherwise x comes from progress: 0.25 of 300 plus padding 16 gives 91; RTL gives a
            // negative offset measured from the right.
            if (isLayoutRtl() && mMirrorForRtl) {
                thumbPos = -(int) (relativeProgress *
                        slidableValue) - getPaddingRight();
            } else {
                thumbPos = (int) (relativeProgress * slidableValue) + getPaddingLeft();
            }
        }
        if (!isShow()) { // 显示弹窗
            show(thumbPos, progress, customToastValue);
        } else { // 更新弹窗位置和文本
            update(thumbPos, progress, customToastValue);
        }

    }

    /**
     * 设置是否启用 Toast
     *
     * @param enable true：启用 Toast; false：关闭 Toast
     */
    public void enableToast(boolean enable) {
        // Off by default; triggerToast, showToastViewAnim and dismissToastViewAnim all return
        // early while it is off.
        isToastEnabled = enable;
    }

    /**
     * 设置 Toast 背景颜色
     *
     * @param color Toast 背景颜色
     */
    public void setToastColor(int color) {
        // Stored for setSeekbarViewDefaultColor; applied now only when system colors are not
        // taking over.
        isSetToastColor = true;
        mToastBgColor = color;
        boolean isSupport = ThemeIconUtils.isSystemColorSupported();
        int systemColor = ThemeIconUtils.getSystemPrimaryColor();
        //如果开启跟随且有颜色，使用系统颜色。否则，自己设置
        if (isFollowSystemColor && isSupport && systemColor != -1) {
            return;
        }
        changeToastColor(color, false);
    }

    private void changeToastColor(int color, boolean isDark) {
        // Builds a fresh square-cornered background each call; rounding comes from the outline
        // clip set in checkFollowRadius.
        if (mToastTextView == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(ColorResUtils.dp2Px(0));
        // A global theme bubble color overrides the given one.
        if (isApplyGlobalTheme && mGlobalThemeToastBgId > 0) {
            background.setColor(ColorResUtils.getColor(mContext, mGlobalThemeToastBgId));
            mToastTextView.setBackground(background);
        } else {
            background.setColor(color);
            mToastTextView.setBackground(background);
            if (isDark) {
                mToastTextView.setTextColor(Color.parseColor("#000000"));
            }
        }
        checkFollowRadius();
    }

    public void setToastTextColor(int color) {
        // -1 is ignored.
        if (mToastTextView != null && color != -1) {
            mToastTextView.setTextColor(color);
        }
    }

    /**
     * 设置 Toast 内容格式化回调
     *
     * @param toastListener 当滑块移动时，调用此回调，返回值显示在 Toast 中
     */
    public void setToastListener(VProgressSeekbarCompat.ToastTextFormatter toastListener) {
        mToastListener = toastListener;
        // Min width is recomputed since the formatter may change the text shown at max.
        setToastMinWidth();
    }

    //设置圆角
    private void setToastRadius(int i) {
        // Level 0 gives 3 dp, 2 gives 11 dp, 3 gives 15 dp and any other level 8 dp.
        if (mToastTextView != null && mToastView != null) {
            switch (i) {
                case 0:
                    setViewRadius(mToastView, ColorResUtils.dp2Px(3));
                    break;
                case 2:
                    setViewRadius(mToastView, ColorResUtils.dp2Px(11));
                    break;
                case 3:
                    setViewRadius(mToastView, ColorResUtils.dp2Px(15));
                    break;
                default:
                    setViewRadius(mToastView, ColorResUtils.dp2Px(8));
                    break;
            }
        }
    }

    private void setViewRadius(View view, final float radius) {
        if (view == null) {
            return;
        }
        // Clips the whole bubble to a rounded outline of its current size.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * 是否启用圆角背景
     */
    public void setEnableBackgroundCorner(boolean enableRadius) {
        // Affects progress drawables built after this call.
        mEnableBackgroundCorner = enableRadius;
    }

    /**
     * 进度条不可用时是否使用透明度，默认使用
     */
    public void setUseDisableAlpha(boolean useDisableAlpha) {
        // Read by drawableStateChanged and by progress drawables built afterwards.
        mUseDisableAlpha = useDisableAlpha;
    }

    /**
     * Skips hiding while a finger is down; show and update repost it, and the triggerToast at
     * ACTION_UP reposts it once more, so the bubble hides after the finger lifts.
     */
    private class DismissToastTask implements Runnable {
        @Override
        public void run() {
            if (isToastRootView()) {
                if (!mIsTouching){
                    dismissToastViewAnim();
                }
            } else {
                if (mToastWindow != null && mToastWindow.isShowing()) {
                    if (!mIsTouching){//如果是触摸过程不消失，导致toast没有消失事件了
                        mToastWindow.dismiss();
                    }
                }
            }
        }
    }

    /**
     * 设置是否开启跟随圆角设置
     */
    public void setFollowRadius(boolean isFollowRadius) {
        // Applies the new setting to the bubble right away.
        this.isFollowRadius = isFollowRadius;
        checkFollowRadius();
    }

    protected void checkFollowRadius() {
        // Level 1 falls to the default 8 dp.
        if (!isFollowRadius) {
            setToastRadius(1);
        } else {
            setToastRadius(ThemeIconUtils.getSystemFilletLevel());
        }
    }

    /**
     * During a drag, start comes before the first value; an animated tap reports only its final
     * value and then stop, when the animation ends.
     */
    public interface SeekBarChangeListener {

        /**
         * 拖动过程中，progress回调
         *
         * @param seekBar  当前seekbar
         * @param progress 拖动中的progress值
         * @param fromUser true为用户拖动，false为代码刷新
         */
        void onProgressChanged(VigourSeekbar seekBar, int progress, boolean fromUser);

        /**
         * 拖动结束回调
         * @param seekBar 当前seekbar
         */
        void onStopTrackingTouch(VigourSeekbar seekBar);

        /**
         * 开始拖动回调
         * @param seekBar 当前seekbar
         */
        void onStartTrackingTouch(VigourSeekbar seekBar);
    }

    //显示toast动画
    private void showToastViewAnim(int[] loc) {
        // Margins are applied and the view shown when the entry animation starts, so it plays at
        // the new spot.
        if (!isToastEnabled || !isToastRootView()) {
            return;
        }
        dismissAnimating = false;
        Animation bounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resetToastParam(loc);
                mToastView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mToastView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mToastView.startAnimation(bounceAnimation);
    }

    //隐藏toast动画
    private void dismissToastViewAnim() {
        // Skips a bubble that is hidden or already fading; it becomes INVISIBLE when the animation
        // ends.
        if (!isToastEnabled || !isToastRootView() || mToastView.getVisibility() != VISIBLE || dismissAnimating) {
            return;
        }
        dismissAnimating = true;
        Animation bounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_dismiss_rom14_0);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissAnimating = false;
                mToastView.setTranslationX(mToastView.getTranslationX());
                mToastView.setTranslationY(mToastView.getTranslationY());
                mToastView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mToastView.startAnimation(bounceAnimation);
    }

    /**
     * 自定义toast附着的容器
     *
     * @param viewGroup  锚点容器
     * @param useOverLay true：附着到根布局；false：附着到父容器
     */
    public void setCustomAnchor(ViewGroup viewGroup, boolean useOverLay) {
        // With useOverLay the root view hosts the bubble, otherwise the given group's parent; the
        // group itself is the fallback while no anchor has been set. initToastView then moves the
        // bubble to it.
        if (useOverLay) {
            if (viewGroup.getRootView() instanceof ViewGroup) {
                mCustomAnchor = (ViewGroup) viewGroup.getRootView();
            }
        } else {
            if (viewGroup.getParent() instanceof ViewGroup) {
                mCustomAnchor = (ViewGroup) viewGroup.getParent();
            }
        }
        if (mCustomAnchor == null) {
            mCustomAnchor = viewGroup;
        }
        //重新适配自定义容器
        initToastView();
    }

    public void setCustomAnchor(ViewGroup viewGroup) {
        setCustomAnchor(viewGroup, false);
    }

    /**
     * 设置气泡左侧留白
     */
    public void setToastLeftPadding(int toastLeftPadding) {
        this.mToastLeftPadding = toastLeftPadding;
    }

    /**
     * 设置气泡右侧留白
     */
    public void setToastRightPadding(int toastRightPadding) {
        // Space kept free at the screen's right when handleTruncationCase moves the bubble in; it
        // applies only without a custom anchor.
        this.mToastRightPadding = toastRightPadding;
    }
}
