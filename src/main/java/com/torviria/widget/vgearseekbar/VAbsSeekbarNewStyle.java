/*
 * Implements a horizontal seek bar whose progress snaps to evenly spaced ticks, and whose track
 * and thumb grow while touched. Touch and key input flows through onTouchEvent or onKeyDown into
 * trackTouchEvent and the five-argument setProgressInternal. That method damps the raw touch
 * progress, may start a short stick animation onto a nearby tick, maps the result to an entry of
 * mLevelProgress, fires vibration and listener callbacks, and moves the thumb through setThumbPos.
 * The strengthen and shrink animators change currentHeigh and currentThumbHeight, which
 * updateThumbAndTrackPos turns into drawable bounds that onDraw paints. Colours come from caller
 * setters, a global theme or system colours via setColorFromSystem, and a toast with the tick's
 * text is hosted in a custom anchor, the activity content frame or a PopupWindow and hides itself
 * after a delay.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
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
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ResultCallback;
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
 * 进度条一级组件NEW样式
 */
public class VAbsSeekbarNewStyle extends VBaseSeekbar {
    //region 1、变量定义

    private static final String TAG = "vseekbar_4.1.0.0_VAbsNew";

    /**
     * Full-scale Drawable level. setVisualProgress multiplies it by the progress fraction, so a
     * fraction of 0.4 sets level 4000 on the progress layer.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * Base of the slow-drag damping step in getDampingProgress: step = SLIDE_FACTOR / (factor +
     * BASE_FACTOR), where factor is the finger's fraction through the current tick interval, in
     * [0, 1). At factor 0 the step is 9 / 10 = 0.9, and at factor 0.5 it is 9 / 10.5, about 0.857,
     * so a slow drag moves progress slightly less than the finger does.
     */
    private static final int BASE_FACTOR = 10;
    private static final int SLIDE_FACTOR = 9;

    /**
     * Opaque alpha for the enabled progress drawable. When disabled, drawableStateChanged uses 255
     * * mDisabledAlpha instead, which is 127 after the int cast for 0.5.
     */
    private static final int NO_ALPHA = 255;

    /**
     * Sentinel meaning no touch x is recorded. The x fields are reset to it on up and cancel, and
     * ACTION_MOVE skips the direction and distance update while mLastMoveX still holds it.
     */
    private static final int INVALID_MOVING_X = -10000;

    /**
     * Horizontal speed limit in pixels per second, because the tracker is computed with a 1000 ms
     * unit. At or above it, setProgressInternal neither snaps nor starts a stick animation, and
     * getDampingProgress uses a step of 1, so progress follows the finger one to one.
     */
    private static final int VELOCITY_THRESHOLD = 2000;

    private static final int STICK_ANIM_TIME = 50;

    /**
     * Drawn once at every tick position by drawTickMarksRom13_5, with its bounds centred on the
     * canvas origin before each translation.
     */
    private Drawable mTickMark;
    private Drawable mThumb;
    /**
     * Horizontal shift subtracted when thumb bounds are mapped into view coordinates for the
     * background hotspot and gesture exclusion. It is also added to the width of the grown-track
     * mask and used in the RTL toast margin.
     */
    private int mThumbOffset;
    private int mThumbWidth;
    /**
     * 用户传入的进度条样式
     */
    private Drawable mUserProgressDrawable;

    /**
     * Rounded masks built by resetSrcBitmap at three heights between minHeight and maxHeight.
     * While the track is grown, drawCircleRect replaces mMidSrcBitmap on every frame with a mask
     * of the current track height.
     */
    private Bitmap mMinSrcBitmap;
    private Bitmap mMidSrcBitmap;
    private Bitmap mMaxSrcBitmap;
    private Paint mPaint;
    /**
     * Track heights at rest and when fully grown, read from dimension resources in
     * setupVigourTheme. The strengthen and shrink animators interpolate currentHeigh between them.
     */
    private int minHeight;
    private int maxHeight;
    private int minSrcHeight;
    private int midSrcHeight;
    /**
     * Track height used right now. updateThumbAndTrackPos sets the track bounds to it, and
     * drawCircleRect masks the track only while it exceeds minHeight.
     */
    private int currentHeigh;

    /**
     * Animation durations in milliseconds, read from integer resources. The shrink duration is
     * scaled by how far the track has grown when shrinking starts.
     */
    private int strengthen_anim_time;
    private int shrink_anim_time;
    private int translate_anim_time;
    /**
     * 变大插值器
     */
    private PathInterpolator mStrengthenPathInterpolator;
    /**
     * 变小插值器
     */
    private PathInterpolator mShrinkPathInterpolator;
    /**
     * 偏移插值器
     */
    private PathInterpolator mTranslateInterpolator;

    /**
     * 收缩动画起始轨道高度
     */
    private int mAnimEndHeight;

    /**
     * Short animator that pulls progress from the damped touch value onto a nearby tick.
     * initStickAnimator rebuilds it for every stick.
     */
    private ValueAnimator mStickAnimator;

    /**
     * 滑块变大的动画
     */
    private ValueAnimator strengthenThumbAnimator;

    /**
     * Side length of the thumb bounds; setThumbPos uses it for both width and height. It runs from
     * the thumb's intrinsic height up to maxHeight while growing and back again on shrink. The
     * ACTION_DOWN hit test also uses it as its tolerance.
     */
    private int currentThumbHeight;

    /**
     * 收缩动画起始滑块高度
     */
    private int mAnimEndThumbHeight;

    /**
     * True while the toast dismiss animation runs, so dismissToastViewAnim does not start it
     * twice. It is cleared when that animation ends, when the toast is shown, and on attach or
     * detach.
     */
    private boolean dismissAnimating;
    /**
     * 滑块变小的动画
     */
    private ValueAnimator shrinkThumbAnimator;
    /**
     * 偏移动画
     */
    private ValueAnimator translateAnimator;

    /**
     * Orientation last seen. onConfigurationChanged drops mMaxSrcBitmap only when the new
     * configuration's orientation differs from this.
     */
    private int oldOrientation;

    private boolean isRom13;

    /**
     * While false, dispatchTouchEvent asks the parent not to intercept from ACTION_DOWN until
     * ACTION_UP, ahead of the normal dispatch.
     */
    private boolean allowDispatchTouchEvent = false;

    /**
     * Colour passed to setTickMarkColor; -1 means no colour was given.
     */
    private int mTickMarkColor = -1;

    /**
     * Index of the single tick drawn with mTintTickMark. At -1 no single tick is picked out, and
     * setTickMarkColor replaces mTickMark itself with the tinted copy.
     */
    private int mTickMarkTintIndex = -1;

    private Drawable mTintTickMark = null;

    /**
     * A key press will cause this {@link VAbsSeekbarNewStyle} to change its progress
     * by this amount.
     */
    private int mKeyProgressIncrement = 1;

    /**
     * Fraction of full alpha applied to the progress drawable while disabled. drawableStateChanged
     * leaves the alpha alone when this is 1 or more.
     */
    private float mDisabledAlpha = .5f;

    /**
     * Latest finger x. getDampingProgress uses it to find where the finger sits inside the current
     * tick interval.
     */
    private float mMovingX = INVALID_MOVING_X;
    private float mLastMovingX = INVALID_MOVING_X;
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL. While set, setProgressInternal damps and
     * snaps, and the delayed toast task keeps the toast on screen.
     */
    private boolean mIsTouching;
    /**
     * Set when a move leaves the vertical slop before the track has grown. The rest of the gesture
     * then returns false, and the flag clears on up or cancel.
     */
    private boolean mIsTouchAbandoned = false;
    private float mTouchThumbOffset = 0f;
    private float mTouchDownX;
    private float mTouchDownY;


    /**
     * Rectangles passed to setSystemGestureExclusionRects. They are appended after the thumb
     * rectangle on every update.
     */
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();
    /**
     * Reused list sent to the platform, holding the grown thumb rectangle first and then the
     * caller's rectangles.
     */
    private final List<Rect> mGestureExclusionRects = new ArrayList<>();

    private Interpolator mThumbTransInterpolator;

    private ValueAnimator mThumbTransAnimator;

    /**
     * 滑块手势排除区域
     */
    private final Rect mThumbRect = new Rect();

    /**
     * Set true in the constructor. With an RTL layout, thumb, touch, mask and toast positions are
     * then counted from the right edge.
     */
    private boolean mMirrorForRtl = false;

    private int mTickCount = 0; //刻度数量
    /**
     * Obtained on ACTION_DOWN and recycled on up or cancel. It is null outside a gesture, and
     * getXVelocity reports that as speed 0.
     */
    private VelocityTracker velocityTracker;
    float mTouchProgressOffset;
    private float mDiffMoveX;  // 手指移动的距离
    private int mCurrentTick = 0; // 当前刻度级别
    private int[] mLevelProgress; //刻度级别对应的progress
    /**
     * Set by onMeasure and setTickCount. While true, refreshTickLevel and getLevelProgress rebuild
     * mLevelProgress from the current width before reading it.
     */
    private boolean mRemeasure = false; // 重新布局

    /**
     * Set by setCurrentTickLevel. The next tick draw applies mLevelProgress[mCurrentTick] as the
     * progress and clears the flag, so a programmatic tick change takes effect lazily during
     * drawing.
     */
    private boolean mRefreshTick = false;

    /**
     * Thumb's left edge in content pixels, computed as scale * available and rounded: with 300 px
     * available and scale 0.25 it is 75. onTouchEvent uses it for the thumb hit test.
     */
    private int currentThumbPosition = 0;

    //震动触发阈值
    private static final int VIBRATE_THRESHOLD = ColorResUtils.dp2Px(5);
    /**
     * When true, a stick keeps the finger's progress instead of the tick's value. It is false and
     * is not changed anywhere in this class, so sticks land on the tick.
     */
    private static boolean STICK_TO_FINGER = false;
    /**
     * System touch slop in pixels. Horizontal movement past it starts a drag; vertical movement
     * past it, before the track grows, abandons the touch.
     */
    private int mScaledTouchSlop;
    /**
     * Vibration window in progress units. triggerVibrate recomputes it from the 5 dp pixel
     * threshold and the content width.
     */
    private int mQuickSlideVibrateThreshold;
    /**
     * Upper bound on the side of the gesture exclusion rectangle. The thumb rectangle is grown to
     * the smaller of this and the view height.
     */
    private int mThumbExclusionMaxSize;

    /**
     * Stays null below API 23, and vibrate then does nothing.
     */
    private Vibrator mVibrator;

    /**
     * Tick and progress of the last vibration; -1 means none is on record. The same tick vibrates
     * again only after progress has moved more than mStickProgressGap away from
     * mPreVibratorProgress, which sets allowVibratorTick.
     */
    private int mPreVibratorTick = -1;
    private int mPreVibratorProgress = -1; //上次震动取值progress
    private boolean allowVibratorTick = false; //是否允许震动
    /**
     * Caller switch, checked first in vibrate.
     */
    private boolean enableVibrator = true;

    /**
     * Tick last reported through onProgressChanged. setProgressInternal calls the listener only
     * when mCurrentTick differs from it, so the callback fires once per tick change rather than
     * once per progress change.
     */
    private int mLastChangedLevel = -1;


    // 拖动变大动画执行期间缓存拖动的滑块移动距离
    private float mLastMoveX = INVALID_MOVING_X;
    /**
     * True when the finger moves toward lower progress: leftward in LTR, rightward in mirrored
     * RTL. It decides which side of a tick may snap and whether damping adds to or subtracts from
     * progress.
     */
    private boolean isDragLeft = false;

    private boolean clickAnimEnable = true; // 滚轮点击效果

    /**
     * Progress distance within which setProgressInternal snaps to a tick. It is also how far
     * progress must move from the last vibration to re-arm that tick. It is derived from
     * mRealStickGap.
     */
    private int mStickProgressGap;

    private boolean strengthRoundEnable = true;  //滑动变大时边角显示弧形边角

    /**
     * True while the tap or release translate animation runs. Touch handlers then leave
     * onStopTrackingTouch to the animator's end callback.
     */
    private boolean translateAnimating = false;

    /**
     * mIsDragging marks an active drag. mIsDraggingDuplicate outlives the drag until the translate
     * animation ends, so that end callback knows to dismiss the toast.
     */
    private boolean mIsDragging;
    private boolean mIsDraggingDuplicate;

    /**
     * Cleared by the first move past the slop. That move jumps progress to the finger and grows
     * the track at once instead of starting a drag.
     */
    private boolean mIsFirstMove = true;

    /**
     * True while mStickAnimator runs. It blocks a second stick animation and suppresses vibration
     * in setProgressInternal until the stick ends.
     */
    private boolean mStickAnimating = false;

    /**
     * Snap distance in pixels: 30 dp until initLevelProgressRom13_5 sets it to a third of the tick
     * spacing.
     */
    private int mRealStickGap = ColorResUtils.dp2Px(30);

    //自定义锚点
    private ViewGroup mCustomAnchor = null;


    private int mToastLeftPadding = 0; // 显示在seekbar最左边，距离seekbar左边距离
    private int mToastRightPadding = 0;  // 显示在seekbar最右边，距离seekbar右边距离
    /**
     * Context wrapped by ResMapManager.byRomVer. Resource reads, drawable loading and toast
     * inflation go through it.
     */
    private Context mContext;
    private Context mOriginalContext;

    /**
     * Colours and flags recorded by setProgressColor, setThumbColor and setThumb.
     * setSeekbarViewDefaultColor uses them to reapply the caller's choice when system colours are
     * off.
     */
    private int mProgressBgColor;
    private int mProgressColor;
    private int mSecondaryProgressColor;
    private int mEnableColor;
    private int mDisableColor;
    private int mUserThumbInnerColor;
    private Drawable mUserThumb;
    private boolean isSetThumbColor = false; //滑块是否设置颜色值
    private boolean isThumbFromUser = false; // 滑块来源 false：默认值 true：用户传入
    private boolean isProgressDrawableFromUser = false; // 进度样式来源 false：默认值 true：用户传入
    private boolean isSetProgressColor = false;  // 进度条背景是否设置颜色值
    private boolean startStrengthenAnim = false; // 变大动画是否开始
    private boolean isFollowSystemColor = false; // 是否跟随颜色变化 true：跟随 false：默认 不变色

    private boolean isHover = false; // 是否为悬浮态

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * Last value passed to setVisualProgress: the position shown while accessibility is on and the
     * translate animator moves the thumb without changing progress.
     */
    private float mVisualProgress;

    //region Accessibility
    private List<String> mTickContentDes = new ArrayList<>();
    /**
     * Reused for each accessibility node and cleared before the role description is built.
     */
    private StringBuilder accessibilityBuilder = new StringBuilder();
    /**
     * Optional prefix for the role description; a comma follows it.
     */
    private String mBroadcastComponentName;
    //endregion

    //region toast相关变量定义
    private FrameLayout mToastRootView = null;
    /**
     * Used only when neither a custom anchor nor the activity's FrameLayout content view can host
     * the toast.
     */
    private PopupWindow mToastWindow = null;
    private View mToastView = null;
    private TextView mToastTextView;
    /**
     * isToastEnabled gates all toast display. isToastValid is set by setToastContent once a text
     * view exists, and decides between showing and dismissing.
     */
    private boolean isToastEnabled = false;
    private boolean isToastValid = false;
    /**
     * Milliseconds the toast stays up after the last show or update, before ToastDismissTask hides
     * it.
     */
    private long mToastDelayTime = 700;
    /**
     * Gap of 2 dp, in pixels, between toast and bar; set in initToastView.
     */
    private int mToastYOffset = 0;
    /**
     * Global theme colour resource for the toast, or 0 or less when there is none. When positive
     * and the theme applies, it overrides every toast colour.
     */
    private int mGlobalThemeToastBgId;
    private int mToastBgColor;
    private boolean isSetToastColor = false;  // toast背景是否设置颜色值
    /**
     * Created on the constructing thread's looper. It runs mDelayedToast and the removal posted
     * after detach.
     */
    private Handler mDelayHandler = new Handler();// 延迟处理器
    private ToastDismissTask mDelayedToast = new ToastDismissTask();
    private VGearSeekbarCompat.ToastTextListener mToastListener;
    //endregion

    private float mRomVersion;

    // ROM版本是否不低于13.5
    private boolean isRom13_5;

    //主题化相关变量
    /**
     * APP是否跟随桌面主题
     */
    private boolean isApplyGlobalTheme;
    /**
     * When accessibility is enabled, translate animation frames move the thumb only visually, and
     * the real progress is set when the animation ends.
     */
    private AccessibilityManager accessibilityManager;
    /**
     * 是否跟随圆角
     */
    private boolean isFollowRadius;

    //endregion

    //region 2、初始化

    public VAbsSeekbarNewStyle(Context context) {
        this(context, null);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    /**
     * The order of steps matters. The thumb is installed before setupVigourTheme, which reads its
     * intrinsic height. setupVigourTheme sets minHeight before the themed progress layers are
     * built with it. The toast view is inflated last, once mContext is ready.
     */
    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DebugLog.d(TAG, "init");
        isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        ReflectUtils.setViewMode(this, 0);
        mContext = ResMapManager.byRomVer(context);
        mOriginalContext = context;
        accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // With a global theme, themed thumb drawables are looked up by name. When the theme is off
        // or the lookup gives no state drawable, the default tinted vector thumb is used instead.
        if (isApplyGlobalTheme) {
            int enableDrawable = NightModeUtils.getIdentifier(mContext, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            NightModeUtils.getIdentifier(mContext, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int pressDrawable = NightModeUtils.getIdentifier(mContext, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            mGlobalThemeDrawable = SeekbarDrawables.createStateDrawable(ColorResUtils.getDrawable(mContext, enableDrawable),
                    ColorResUtils.getDrawable(mContext, enableDrawable), ColorResUtils.getDrawable(mContext, pressDrawable));
            if (mGlobalThemeDrawable != null) {
                setThumbInternal(mGlobalThemeDrawable);
            }
        }
        if (!isApplyGlobalTheme || mGlobalThemeDrawable == null) {
            setThumbInternal(getTintThumbColor(mContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5), mContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5)));
        }

        mMirrorForRtl = true;

        setTickMark(SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5), false, 0));
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_thumbOffset));

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);

        setupVigourTheme();

        // Looking up the Vibrator by class needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mVibrator = getContext().getSystemService(Vibrator.class);
        }

        mRomVersion = RomVersionUtils.getRomVersion(mContext);
        isRom13_5 = mRomVersion >= 13.5f;
        isRom13 = mRomVersion < 13.5f;

        // Same fallback for the progress drawable: themed layers built at the rest height
        // minHeight, otherwise the default three-colour progress drawable.
        if (isApplyGlobalTheme) {
            int progressBg = NightModeUtils.getIdentifier(mContext, "vigour_progress_horizontal_background_bg_light", "drawable", "vivo");
            int progress = NightModeUtils.getIdentifier(mContext, "vigour_progress_horizontal_progress_bg_light", "drawable", "vivo");
            int secondary = NightModeUtils.getIdentifier(mContext, "vigour_progress_horizontal_secondery_bg_light", "drawable", "vivo");
            mGlobalThemeProgressDrawable = SeekbarDrawables.createSeekbarLayers(mContext, ColorResUtils.getDrawable(mContext, progressBg), ColorResUtils.getDrawable(mContext, progress),
                    ColorResUtils.getDrawable(mContext, secondary), minHeight, true);
            if (mGlobalThemeProgressDrawable != null) {
                setProgressDrawableInternal(mGlobalThemeProgressDrawable);
            }
        }
        if (!isApplyGlobalTheme || mGlobalThemeProgressDrawable == null) {
            setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(mContext, mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), mContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5), mContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5)));
        }

        // 初始化Toast View
        initToastView();
    }

    /**
     * Reads sizes, interpolators and durations and prepares the strengthen animator, so mThumb
     * must already be set. The track starts at its minimum height, which on API 29+ also becomes
     * the view's minimum width.
     */
    private void setupVigourTheme() {
        oldOrientation = getResources().getConfiguration().orientation;

        maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);

        currentHeigh = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        minHeight = currentHeigh;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setMinWidth(minHeight);
        }

        // A software layer gives this view its own bitmap, so the DST_IN mask in drawCircleRect
        // trims only pixels this view has drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mStrengthenPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_strengthen_interpolator_rom13_5);
        mShrinkPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_shrink_interpolator_rom13_5);
        mTranslateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0);

        strengthen_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrengthen_time);
        shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        translate_anim_time = mContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);

        // Runs from 0 to 1. startStrengthenAnim attaches the listener that maps the fraction onto
        // track and thumb heights.
        strengthenThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
        currentThumbHeight = mThumb.getIntrinsicHeight();
        strengthenThumbAnimator.setInterpolator(mStrengthenPathInterpolator);
        strengthenThumbAnimator.setDuration(strengthen_anim_time);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void changeThumbColor(int enableColor, int disableColor) {
        changeThumbColor(enableColor, disableColor, -1);
    }

    /**
     * A global theme thumb takes precedence, and the colours are then ignored. An innerColor of -1
     * is forwarded as is.
     */
    private void changeThumbColor(int enableColor, int disableColor, int innerColor) {
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            setThumbInternal(mGlobalThemeDrawable);
        } else {
            setThumbInternal(getTintThumbColor(enableColor, disableColor, innerColor));
        }
    }

    private Drawable getTintThumbColor(int enableColor, int disableColor) {
        return getTintThumbColor(enableColor, disableColor, -1);
    }

    /**
     * Loads enabled and disabled vector thumbs with named colour entries replaced from the maps,
     * and combines them into one state drawable. On version 15 and later, resource ids go through
     * ContextBridge mapping when mContext supports it, and inner and outer colours sit in separate
     * maps. On older versions both keys go into the first map of each pair.
     */
    private Drawable getTintThumbColor(int enableColor, int disableColor, int innerColor) {
        int thumbEnable = R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5;
        int thumbDisable = R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5;

        VectorDrawable enableDrawable;
        VectorDrawable disableDrawable;

        float romVersion = RomVersionUtils.getRomVersion(mContext);
        Map<String, Integer> innerColorValueMap = new HashMap<>();
        Map<String, Integer> colorValueMap = new HashMap<>();
        Map<String, Integer> disableInnerColorValueMap = new HashMap<>();
        Map<String, Integer> disableColorValueMap = new HashMap<>();

        if (romVersion >= 15.0f) {
            if (mContext instanceof ContextBridge) {
                thumbEnable = ((ContextBridge) mContext).getResMapId(thumbEnable);
            }

            if (mContext instanceof ContextBridge) {
                thumbDisable = ((ContextBridge) mContext).getResMapId(thumbDisable);
            }

            innerColorValueMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            colorValueMap.put("SEEKBAR_THUMB_ROM13_5", enableColor);
            disableInnerColorValueMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            disableColorValueMap.put("SEEKBAR_THUMB_ROM13_5", disableColor);
            enableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, thumbEnable, innerColorValueMap, colorValueMap);
            disableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, thumbDisable, disableInnerColorValueMap, disableColorValueMap);
        } else {
            innerColorValueMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            innerColorValueMap.put("SEEKBAR_THUMB_ROM13_5", enableColor);
            disableInnerColorValueMap.put("SEEKBAR_THUMB_INNER_ROM13_5", innerColor);
            disableInnerColorValueMap.put("SEEKBAR_THUMB_ROM13_5", disableColor);
            enableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, thumbEnable, innerColorValueMap, colorValueMap);
            disableDrawable = SeekbarDrawables.loadVectorWithColors(mContext, thumbDisable, disableInnerColorValueMap, disableColorValueMap);
        }
        return SeekbarDrawables.createThumbDrawable(mContext, enableDrawable, disableDrawable);
    }

    private StateListDrawable mGlobalThemeDrawable;
    private int mScaledTouchSlopPlaceholderUnused;

    /**
     * 设置滑块颜色
     *
     * @param enableColor  可用状态颜色
     * @param disableColor 不可用状态颜色
     */
    public void setThumbColor(int enableColor, int disableColor) {
        setThumbColor(enableColor, disableColor, -1);
    }

    /**
     * 设置滑块颜色
     *
     * @param enableColor  可用状态颜色
     * @param disableColor 不可用状态颜色
     * @param innerColor   滑块内部颜色
     */
    public void setThumbColor(int enableColor, int disableColor, int innerColor) {
        // The colours are stored and flagged even when they are not applied now. While system
        // colours are followed and available, drawing is left to the system colour path;
        // setSeekbarViewDefaultColor applies the stored colours later.
        isThumbFromUser = false;
        isSetThumbColor = true;
        mEnableColor = enableColor;
        mDisableColor = disableColor;
        mUserThumbInnerColor = innerColor;

        boolean mHasSystemColor = ThemeIconUtils.isSystemColorSupported();
        int mThemeAccentColor = ThemeIconUtils.getSystemPrimaryColor();

        // 如果用户没打开跟随系统色开关或者不支持系统色则显示自定义的颜色
        if (!(isFollowSystemColor && mHasSystemColor && mThemeAccentColor != -1)) {
            changeThumbColor(enableColor, disableColor, innerColor);
            updateThumbAndTrackPos(getWidth(), getHeight());
        }
    }

    /**
     * Sets the thumb image for the seek bar. The thumb is displayed above the progress bar.
     *
     * @param thumb Initial thumb to use.
     */
    public void setThumb(Drawable thumb) {
        // Clears the colour flag so theme refreshes restore this drawable. currentThumbHeight
        // restarts at the new intrinsic height so the next bounds match it; a null thumb gives 0.
        isSetThumbColor = false;
        isThumbFromUser = true;
        mUserThumb = thumb;
        currentThumbHeight = thumb != null ? thumb.getIntrinsicHeight() : 0;
        setThumbInternal(thumb);
    }

    /**
     * Call this to update the thumb when we know we want to apply
     * a new thumb directly.
     *
     * @param thumb The thumb to update.
     */
    private void setThumbInternal(Drawable thumb) {
        // needUpdate is true only when a different thumb already exists. Only then is the old
        // callback dropped, a size change checked and the state copied.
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
            // onMeasure uses the thumb height, so only a change in intrinsic width or height needs
            // a new layout.
            if (needUpdate && (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != mThumb.getIntrinsicHeight())) {
                requestLayout();
            }

            mThumb = thumb;
            invalidate();
            // A replacement thumb takes the view's current drawable state; the first thumb
            // installed does not.
            if (needUpdate && thumb != null && thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }
        }
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        // Marks the drawable as the caller's, so setSeekbarViewDefaultColor restores it when
        // system colours are off.
        isSetProgressColor = false;
        isProgressDrawableFromUser = true;
        mUserProgressDrawable = d;
        setProgressDrawableInternal(d);
    }

    /**
     * 设置进度条样式，不标记为用户传入
     */
    private void setProgressDrawableInternal(Drawable d) {
        // Skips the user flags, so theme and system colour code can swap drawables without
        // overwriting the caller's choice.
        super.setProgressDrawable(d);
    }

    private LayerDrawable mGlobalThemeProgressDrawable;

    /**
     * With a global theme drawable, the colours are neither stored nor applied. Otherwise they are
     * stored, and applied at once unless system colours are followed and available.
     */
    public void setProgressColor(int progressBgColor, int progressColor, int secondaryProgressColor) {
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
        } else {
            isProgressDrawableFromUser = false;
            isSetProgressColor = true;
            mProgressBgColor = progressBgColor;
            mProgressColor = progressColor;
            mSecondaryProgressColor = secondaryProgressColor;

            boolean mHasSystemColor = ThemeIconUtils.isSystemColorSupported();
            int mThemeAccentColor = ThemeIconUtils.getSystemPrimaryColor();

            // 如果用户没打开跟随系统色开关或者不支持系统色则显示自定义的颜色
            if (!(isFollowSystemColor && mHasSystemColor && mThemeAccentColor != -1)) {
                setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(mContext, progressBgColor, progressColor, secondaryProgressColor));
                updateThumbAndTrackPos(getWidth(), getHeight());
            }
        }
    }

    /**
     * Secondary progress is the main colour at 46 percent alpha. The global theme drawable takes
     * precedence over both colours.
     */
    private void changeProgressColor(int progressBgColor, int progressColor) {
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
        } else {
            setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(mContext, progressBgColor, progressColor, SeekbarDrawables.applyAlpha(progressColor, 0.46f)));
        }
    }

    /**
     * Returns the thumb drawable for this seek bar.
     *
     * @return The drawable currently used to draw the thumb
     */
    public Drawable getThumb() {
        return mThumb;
    }

    /**
     * @return The horizontal offset of the thumb.
     */
    public int getThumbOffset() {
        return mThumbOffset;
    }

    /**
     * 设置滑块初始位置左边距
     *
     * @param thumbOffset 滑块初始位置左边距
     */
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * 设置刻度数量
     *
     * @param count 刻度数量（包含起始值和结尾值）
     */
    public void setTickCount(int count) {
        // Clamps the current tick into the new range: current 7 with count 5 becomes 4, and count
        // 0 gives 0. The level table is rebuilt at once; before layout the width is 0, so
        // mRealStickGap becomes 0 until a later rebuild. The accessibility delegate is also
        // installed here.
        mTickCount = count;
        if (mCurrentTick >= count) {
            mCurrentTick = Math.max(count - 1, 0);
        }
        mRemeasure = true;
        initLevelProgressRom13_5();

        setAccessibilityDelegate();
    }

    /**
     * 获取当前刻度等级
     *
     * @return int 从0开始到刻度数量-1
     */
    public int getCurrentTickLevel() {
        return mCurrentTick;
    }

    /**
     * 设置当前刻度级别
     *
     * @param level 当前刻度级别从0开始到刻度数量-1
     */
    public void setCurrentTickLevel(int level) {
        // Ignored with fewer than two ticks. Otherwise the level is clamped: with 5 ticks, 9
        // becomes 4 and -2 becomes 0. Progress itself changes on the next draw, through
        // refreshTickLevel.
        if (mTickCount <= 1) {
            return;
        }
        int tickCount = mTickCount - 1;
        if (level >= tickCount) {
            level = tickCount;
        } else if (level < 0) {
            level = 0;
        }
        if (mCurrentTick != level) {
            mCurrentTick = level;
            // Recording the new tick as last vibrated and clearing the re-arm flag keeps this
            // programmatic jump from vibrating.
            mPreVibratorTick = level;
            allowVibratorTick = false;
            mPreVibratorProgress = -1;
            mRefreshTick = true;
            invalidate();
        }
    }

    /**
     * Sets the drawable for the tick marks, drawn once at each tick.
     *
     * @param tickMark The tick mark drawable
     */
    public void setTickMark(Drawable tickMark) {
        // Detaches the old drawable's callback, then gives the new one this view as callback, its
        // layout direction on API 23+ and the current state.
        if (mTickMark != null) {
            mTickMark.setCallback(null);
        }
        mTickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tickMark.setLayoutDirection(getLayoutDirection());
            }
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
        }
        invalidate();
    }

    /**
     * Returns the drawable for the tick marks.
     *
     * @return The tickmark drawable
     */
    public Drawable getTickMark() {
        return mTickMark;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the thumb and tick drawables reach this view.
        return who == mThumb || who == mTickMark || super.verifyDrawable(who);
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
     * 控件状态变化时刷新进度条透明度及滑块、刻度状态
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null && mDisabledAlpha < 1.0f) {
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        final Drawable thumb = mThumb;
        if (thumb != null && thumb.isStateful()) {
            if (thumb.setState(getDrawableState())) {
                invalidateDrawable(thumb);
            }
        }

        final Drawable tickMark = mTickMark;
        if (tickMark != null && tickMark.isStateful()) {
            if (tickMark.setState(getDrawableState())) {
                invalidateDrawable(tickMark);
            }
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
        // Thumb and track bounds and the mask bitmaps all depend on width, so both are rebuilt on
        // each size change.
        super.onSizeChanged(w, h, oldw, oldh);

        updateThumbAndTrackPos(w, h);

        resetSrcBitmap();
    }

    /**
     * 重置滑块弧形边角图
     */
    private void resetSrcBitmap() {
        // Needs a positive content width. Mask heights step between the extremes: with minHeight 4
        // and maxHeight 12, minSrcHeight is 8 and midSrcHeight is 10. Each bitmap spans the full
        // content width.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || currentHeigh <= 0) {
            return;
        }
        int maxHeight = this.maxHeight;
        int minHeight = this.minHeight;
        minSrcHeight = (minHeight + maxHeight) / 2;
        midSrcHeight = (minSrcHeight + maxHeight) / 2;
        if (maxHeight > 0) {
            mMaxSrcBitmap = makeSrc(width, maxHeight);
        }
        if (minSrcHeight > 0) {
            mMinSrcBitmap = makeSrc(width, minSrcHeight);
        }
        if (midSrcHeight > 0) {
            mMidSrcBitmap = makeSrc(width, midSrcHeight);
        }
    }

    /**
     * 生成变大形状滑块弧形边角图
     *
     * @param w 宽
     * @param h 高
     */
    private Bitmap makeSrc(int w, int h) {
        // Corner radius h / 2 gives fully round ends when strengthRoundEnable is set, and square
        // corners otherwise.
        Bitmap bm = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        ReflectUtils.setCanvasMode(canvas, 0);
        mPaint.setColor(0xFFFF0000);
        canvas.drawRoundRect(0, 0, w, h, strengthRoundEnable ? h / 2 : 0, strengthRoundEnable ? h / 2 : 0, mPaint);
        return bm;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the full-height mask is dropped on rotation. resetSrcBitmap rebuilds it on the next
        // size change.
        if (oldOrientation != newConfig.orientation) {
            mMaxSrcBitmap = null;
            oldOrientation = newConfig.orientation;
        }
        // Reapplies system colours, which can differ after a theme or night mode change, then
        // recomputes thumb and track bounds.
        setColorFromSystem();

        int w = getWidth();
        int h = getHeight();
        updateThumbAndTrackPos(w, h);
    }

    /**
     * 刷新滑块进度指示器状态
     *
     * @param w SeekBar的宽
     * @param h SeekBar的高
     */
    private void updateThumbAndTrackPos(int w, int h) {
        // Centres the taller of thumb and track in the padded height, then centres the other
        // inside it. With paddedHeight 40, a 24 px thumb and an 8 px track, thumbOffset is 8 and
        // trackOffset is 8 + 8 = 16. The thumb slot uses the intrinsic height; setThumbPos centres
        // the animated size within it.
        final int paddedHeight = h - getPaddingTop() - getPaddingBottom();
        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = mThumb;

        final int trackHeight = currentHeigh;
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        final int trackOffset;
        final int thumbOffset;
        if (thumbHeight > trackHeight) {
            thumbOffset = (paddedHeight - thumbHeight) / 2;
            trackOffset = thumbOffset + (thumbHeight - trackHeight) / 2;
        } else {
            trackOffset = (paddedHeight - trackHeight) / 2;
            thumbOffset = trackOffset + (trackHeight - thumbHeight) / 2;
        }
        if (track != null) {
            // Track bounds are in content coordinates and span the width between the paddings.
            track.setBounds(0, trackOffset, w - getPaddingEnd() - getPaddingStart(), trackOffset + trackHeight);
        }
        if (thumb != null) {
            setThumbPos(w, thumb, getScale(), thumbOffset);
        }

    }

    /**
     * Fraction of the range covered by progress: min 0, max 100, progress 25 gives 0.25. An empty
     * or inverted range gives 0.
     */
    private float getScale(float progress) {
        final int min = getMinCompat();
        final int max = getMax();
        final int range = max - min;
        return range > 0 ? (float) (progress - min) / range : 0;
    }

    private float getScale() {
        final int progress = getProgress();
        return getScale(progress);
    }

    /**
     * 刷新按住滑块变大动画或者滑块拖动动画时滑块位置
     *
     * @param w      SeekBar宽
     * @param thumb  滑块图层
     * @param scale  滑块进度
     * @param offset 滑块顶部偏移，为Integer.MIN_VALUE时沿用原有上下边界
     */
    private void setThumbPos(int w, Drawable thumb, float scale, int offset) {
        // The thumb is a square of side currentThumbHeight whose left bound is the progress point:
        // with 300 px available and scale 0.25 that is 75, or 225 when mirrored. drawThumb shifts
        // it left by half its side, so the point ends up at the thumb's centre.
        int available = w - getPaddingLeft() - getPaddingRight();
        final int thumbWidth = currentThumbHeight;
        int leftBound, rightBound;
        currentThumbPosition = (int) ((scale * available) + 0.5f);
        final int top, bottom;
        if (offset == Integer.MIN_VALUE) {
            final Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            // Centres the animated size within the intrinsic slot: intrinsic 24, current 32 and
            // offset 8 give top 4 and bottom 36.
            top = offset + (thumb.getIntrinsicHeight() - currentThumbHeight) / 2;
            bottom = top + currentThumbHeight;
        }
        if (isLayoutRtl() && mMirrorForRtl) {
            leftBound = available - currentThumbPosition;
            rightBound = leftBound + thumbWidth;
        } else {
            leftBound = currentThumbPosition;
            rightBound = leftBound + thumbWidth;
        }

        Drawable background = getBackground();
        if (background != null) {
            // Thumb bounds are in content coordinates, so the hotspot rectangle is moved by the
            // padding, less mThumbOffset, to reach view coordinates.
            final int offsetX = getPaddingLeft() - mThumbOffset;
            final int offsetY = getPaddingTop();
            background.setHotspotBounds(leftBound + offsetX, top + offsetY, rightBound + offsetX, bottom + offsetY);
        }

        thumb.setBounds(leftBound, top, rightBound, bottom);

        updateGestureExclusionRects();
    }

    /**
     * @return true if the layout direction is {@link View#LAYOUT_DIRECTION_RTL}
     */
    @Override
    public boolean isLayoutRtl() {
        return (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void setSystemGestureExclusionRects(List<Rect> rects) {
        // Stores the caller's rectangles so each thumb move can merge them with the current thumb
        // rectangle.
        mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    /**
     * Without a thumb, only the caller's rectangles are sent. Otherwise the thumb rectangle is
     * moved into view coordinates and grown to at least min(view height, mThumbExclusionMaxSize),
     * so system edge gestures do not take over a drag on the thumb.
     */
    private void updateGestureExclusionRects() {
        if (mThumb == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                super.setSystemGestureExclusionRects(mUserGestureExclusionRects);
            }
            return;
        }
        mGestureExclusionRects.clear();
        mThumb.copyBounds(mThumbRect);
        mThumbRect.offset(getPaddingStart() - mThumbOffset, getPaddingTop());
        growRectTo(mThumbRect, Math.min(getHeight(), mThumbExclusionMaxSize));
        mGestureExclusionRects.add(mThumbRect);
        mGestureExclusionRects.addAll(mUserGestureExclusionRects);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setSystemGestureExclusionRects(mGestureExclusionRects);
        }
    }

    /**
     * Grow a rect to a minimum size from the center, asymmetrically in case of an even number
     * of pixels in any dimension.
     */
    public void growRectTo(Rect r, int minSize) {
        // An odd difference puts the extra pixel on top or left: height 10 grown to 15 moves top
        // up by 3 and bottom down by 2.
        if (r.height() < minSize) {
            r.top -= (minSize - r.height() + 1) / 2;
            r.bottom += (minSize - r.height()) / 2;
        }
        if (r.width() < minSize) {
            r.left -= (minSize - r.width() + 1) / 2;
            r.right += (minSize - r.width()) / 2;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        ReflectUtils.setCanvasMode(canvas, 0);
        super.onDraw(canvas);

        // Order: the base class draws the progress drawable, then ticks and the rounding mask act
        // on that track, and the thumb is drawn last so the mask does not trim it.
        drawTrack(canvas);

        drawThumb(canvas);
    }

    /**
     * 绘制刻度及滑块变大圆角边矩形
     */
    void drawTrack(Canvas canvas) {
        ReflectUtils.setCanvasMode(canvas, 0);
        drawTickMarks(canvas);
        drawCircleRect(canvas);
    }

    /**
     * Runs only while the track is grown above minHeight. A rounded mask as wide as the content
     * plus mThumbOffset, and as tall as the current track, is drawn with DST_IN at the track's
     * top, so the grown track's ends come out round.
     */
    private void drawCircleRect(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        available += mThumbOffset;
        final int left = getPaddingLeft();
        final int top;
        if (minHeight > 0 && currentHeigh > minHeight && available > 0) {
            mMidSrcBitmap = makeCircleSrc(available, currentHeigh);
            // 轨道存在时与其顶部对齐
            final Drawable track = getCurrentDrawableCompat();
            int u = -1;
            if (track == null) {
                // Without a track drawable, the mask is centred vertically in the view instead.
                u = (getHeight() - currentHeigh - 1) / 2;
            } else {
                u = track.getBounds().top;
            }
            top = u;
            // Filtering and anti-aliasing are forced on so the mask's curved edges stay smooth.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            mPaint.reset();
            mPaint.setAntiAlias(true);
            // DST_IN keeps already drawn pixels only where the mask is opaque; everything outside
            // the rounded rectangle is cleared.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // In mirrored RTL the mask starts mThumbOffset further left, matching the thumb's
            // shifted placement.
            if (isLayoutRtl() && mMirrorForRtl) {
                canvas.drawBitmap(mMidSrcBitmap, left - mThumbOffset, top, mPaint);
            } else {
                canvas.drawBitmap(mMidSrcBitmap, left, top, mPaint);
            }
            mPaint.setXfermode(null);
        }
    }

    /**
     * 生成变大圆角矩形
     *
     * @param w 宽
     * @param h 高
     */
    private Bitmap makeCircleSrc(int w, int h) {
        // Recycles the previous mask before allocating, so the old bitmap must not be drawn again.
        // drawCircleRect stores and uses only the new one.
        if (mMidSrcBitmap != null) {
            mMidSrcBitmap.recycle();
        }

        mMidSrcBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMidSrcBitmap);
        ReflectUtils.setCanvasMode(canvas, 0);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(0, 0, w, h, strengthRoundEnable ? h / 2 : 0, strengthRoundEnable ? h / 2 : 0, mPaint);
        return mMidSrcBitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ReflectUtils.setCanvasMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    /**
     * @param canvas The canvas to draw upon.
     */
    protected void drawTickMarks(Canvas canvas) {
        drawTickMarksRom13_5(canvas);
    }

    /**
     * refreshTickLevel runs first so a pending tick change is applied before drawing. Marks are
     * drawn only with three or more ticks. The canvas starts half a mark width inside the left
     * padding and moves one spacing per tick, so the first and last marks sit flush with the
     * content edges.
     */
    private void drawTickMarksRom13_5(Canvas canvas) {
        if (mTickMark != null) {
            refreshTickLevel();
            ReflectUtils.setCanvasMode(canvas, 0);

            int r = mTickCount - 1;
            if (r > 1) {
                int w = mTickMark.getIntrinsicWidth();
                int h = mTickMark.getIntrinsicHeight();
                // A negative intrinsic size means the drawable has none, and a half-size of 1 is
                // used.
                int halfW = w >= 0 ? w / 2 : 1;
                int halfH = h >= 0 ? h / 2 : 1;
                mTickMark.setBounds(-halfW, (getHeight() / 2) - halfH, halfW, (getHeight() / 2) + halfH);

                // With 300 px of content, an 8 px mark and 4 ticks, available is 292 and spacing
                // about 97.3 px between mark centres.
                float available = getWidth() - getPaddingLeft() - getPaddingRight() - w;
                float spacing = available / r;

                int saveCount = canvas.save();
                canvas.translate(getPaddingLeft() + halfW, 0);

                for (int i = 0; i < mTickCount; i++) {
                    // The tinted copy replaces the normal mark only at mTickMarkTintIndex, and the
                    // last tick skips the translate so the loop ends at the right edge.
                    if (mTickMarkTintIndex != -1 && i == mTickMarkTintIndex && mTintTickMark != null) {
                        mTintTickMark.setBounds(mTickMark.getBounds());
                        mTintTickMark.draw(canvas);
                        if (i != mTickCount - 1) {
                            canvas.translate(spacing, 0);
                        }
                    } else {
                        if (i == mTickCount - 1) {
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(spacing, 0);
                        }
                    }
                }

                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Acts only with two or more ticks and a pending tick change or remeasure. The stored tick
     * value is applied through the full setProgressInternal path with tick mapping on.
     */
    private void refreshTickLevel() {
        if ((mRefreshTick || mRemeasure) && mTickCount > 1) {
            if (mLevelProgress == null || mRemeasure) {
                initLevelProgressRom13_5();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setProgressInternal(mLevelProgress[mCurrentTick], true, false, true, false);
            }
            mRefreshTick = false;
        }
    }

    /**
     * Builds the progress value of each tick. Every entry ends up as i * (range / (mTickCount -
     * 1)) with integer division, not offset by the minimum. For example, range 100 with 4 ticks
     * gives {0, 33, 66, 99}. Needs mThumb set; with fewer than two ticks the table is left as it
     * is.
     */
    private void initLevelProgressRom13_5() {
        int r = mTickCount - 1;
        if (r < 1) {
            return;
        }
        mThumbWidth = mThumb.getIntrinsicWidth();
        float spacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / r;

        // A third of the tick spacing: 300 px of content with 4 ticks gives spacing 100 and a snap
        // distance of 33 px.
        mRealStickGap = (int) (1.0f * spacing / 3.0f);

        float available = getWidth() - getPaddingLeft() - getPaddingRight();

        int max = getMax() - getMinCompat();
        float ratio = max / available;

        mLevelProgress = new int[mTickCount];
        mLevelProgress[0] = getMinCompat();

        int baseValue = max / r;
        for (int i = 0; i < mTickCount; i++) {
            mLevelProgress[i] = (int) (i * spacing * ratio);
            if (mLevelProgress[i] != i * baseValue) {
                mLevelProgress[i] = i * baseValue;
            }
        }
        mRemeasure = false;
    }

    /**
     * Draws the thumb.
     */
    void drawThumb(Canvas canvas) {
        // Translates by the padding, minus half the thumb side, so the thumb's horizontal centre
        // lands on the progress point; a 24 px thumb is shifted 12 px left.
        Drawable tempThumb = null;
        if (mThumb != null) {
            tempThumb = mThumb;
        }
        if (tempThumb != null) {
            final int saveCount = canvas.save();
            canvas.translate(getPaddingLeft() - currentThumbHeight / 2, getPaddingTop());
            tempThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps the parent from stealing the gesture even before onTouchEvent decides whether to
        // drag.
        if (!allowDispatchTouchEvent) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is the track's intrinsic width clamped to the min and max widths. The
        // desired height is the clamped track height, but at least the thumb height. Without a
        // track, only padding remains. mRemeasure is set so the tick table is rebuilt for the new
        // width.
        Drawable track = getCurrentDrawableCompat();
        Drawable thumb = mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        int dw = 0;
        int dh = 0;
        if (track != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), track.getIntrinsicWidth()));
            dh = Math.max(thumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), track.getIntrinsicHeight())));
        }
        final int padding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        dw += padding;
        dh += verticalPadding;
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));

        mRemeasure = true;
    }

    //region 3、触摸交互

    /**
     * 增加点击态缩放动画animator
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the parent gets every event.
        if (!isEnabled()) {
            return false;
        }

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                mIsTouching = true;
                mIsFirstMove = true;

                getParent().requestDisallowInterceptTouchEvent(true);

                obtainVelocityTracker();

                final int available = getWidth() - getPaddingLeft() - getPaddingRight();

                mTouchDownX = event.getX();
                mTouchDownY = event.getY();

                mMovingX = event.getX();

                // A touch within currentThumbHeight of the thumb grows it at once and shows the
                // toast. With paddingLeft 20, thumb position 150 and side 24, x from 146 to 194
                // qualifies. The mirrored branch measures the thumb from the right edge.
                if (isLayoutRtl() && mMirrorForRtl) {
                    if (Math.abs(mTouchDownX - getPaddingRight() - available + currentThumbPosition) <= currentThumbHeight) {
                        startStrengthenAnim();
                        triggerToast(-1, -1);
                    }
                } else {
                    if (Math.abs(mTouchDownX - getPaddingLeft() - currentThumbPosition) <= currentThumbHeight) {
                        startStrengthenAnim();
                        triggerToast(-1, -1);
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);

                // Velocity is sampled on every move. Snapping and damping read it through
                // getXVelocity.
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);

                // During a drag, direction and distance are measured from the previous move event.
                // mDiffMoveX feeds the relative damping in getDampingProgress.
                if (mIsDragging) {
                    if (mLastMoveX != INVALID_MOVING_X) {
                        if (isLayoutRtl() && mMirrorForRtl) {
                            isDragLeft = (event.getX() - mLastMoveX) > 0;
                        } else {
                            isDragLeft = (event.getX() - mLastMoveX) < 0;
                        }
                        mDiffMoveX = Math.abs(event.getX() - mLastMoveX);
                    }

                    mLastMoveX = event.getX();

                    mMovingX = event.getX();

                    trackTouchEvent(event, false, true);
                    triggerToast(-1, -1);
                } else {
                    final float x = event.getX();
                    final float y = event.getY();
                    // Leaving the vertical slop, or moving above the view, before the track has
                    // grown hands the gesture back to the parent and abandons it.
                    if ((Math.abs(y - mTouchDownY) > mScaledTouchSlop || y < 0) && !startStrengthenAnim) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mIsTouchAbandoned = true;
                        return false;
                    } else if (!mIsTouchAbandoned) {
                        // The first move past the horizontal slop jumps progress to the finger,
                        // without damping or snapping, and sets the grown size without animation;
                        // this event is consumed there. Later moves start the drag.
                        if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                            if (mIsFirstMove) {
                                mIsFirstMove = false;
                                setProgressInternal(Math.round(touchPositionToProgress(x)), false);
                                triggerToast(-1, -1);
                                setStrengthenAnimFinalState();
                                return true;
                            }

                            // Growth starts here when the touch did not begin on the thumb.
                            if (!startStrengthenAnim) {
                                startStrengthenAnim();
                            }

                            if (isLayoutRtl() && mMirrorForRtl) {
                                isDragLeft = x > mTouchDownX;
                            } else {
                                isDragLeft = x < mTouchDownX;
                            }
                            // The first drag step measures its direction and distance from the
                            // down point rather than from a previous move.
                            mDiffMoveX = Math.abs(event.getX() - mTouchDownX);
                            triggerToast(-1, -1);
                            startDrag(event);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                mLastMoveX = INVALID_MOVING_X;
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // An abandoned gesture ends silently, with the flag reset for the next touch.
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }

                // A drag gets a final tracking pass. With mIsTouching already false, that pass
                // animates the thumb onto the tick of the current progress. The stop callback is
                // left to the animator when one is running.
                if (mIsDragging) {
                    trackTouchEvent(event, false, false);
                    mIsDragging = false;
                    if (!translateAnimating) {
                        onStopTrackingTouch();
                    }
                    setPressed(false);
                } else {
                    // 点击时移动到对应刻度
                    mIsDragging = true;
                    onStartTrackingTouch();
                    trackTouchEvent(event, !startStrengthenAnim, false);
                    mIsDragging = false;
                    if (startStrengthenAnim && !translateAnimating) {
                        onStopTrackingTouch();
                    }
                }

                // Every release shrinks the grown track and refreshes the toast position.
                startShrinkAnim();
                triggerToast(-1, -1);
                invalidate();

                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                mLastMoveX = INVALID_MOVING_X;
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }

                // Cancel makes no final tracking pass, so progress stays where the last move left
                // it.
                if (mIsDragging) {
                    mIsDragging = false;
                    mIsDraggingDuplicate = false;
                    if (!translateAnimating) {
                        onStopTrackingTouch();
                    }
                    setPressed(false);
                }

                startShrinkAnim();
                triggerToast(-1, -1);
                invalidate();

                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Skips the strengthen animation and jumps track and thumb straight to maxHeight.
     */
    private void setStrengthenAnimFinalState() {
        startStrengthenAnim = true;
        currentThumbHeight = maxHeight;
        currentHeigh = maxHeight;
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * Reuses a tracker left over from an earlier gesture if one is still held.
     */
    private void obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 50 ms animation from the damped progress to the tick. Frames use the two-argument
     * setProgressInternal, which skips damping and snapping. The end vibrates at the tick; a
     * cancel lands on the tick without vibrating.
     */
    private void initStickAnimator(int startValue, final int endValue) {
        mStickAnimator = ValueAnimator.ofFloat(startValue, endValue);
        mStickAnimator.setInterpolator(mTranslateInterpolator);
        mStickAnimator.setDuration(50);
        mStickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setProgressInternal(Math.round(value), false);
                triggerToast(Math.round(endValue), Math.round(value));
            }
        });

        mStickAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mStickAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mStickAnimating = false;
                setProgressInternal(Math.round(endValue), false);
                triggerVibrate(Math.round(endValue));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mStickAnimating = false;
                setProgressInternal(Math.round(endValue), false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (mStickAnimator.isRunning()) {
            mStickAnimator.cancel();
        }
    }

    /**
     * The duration scales with how grown the track is. A 300 ms shrink from height 8, with min 4
     * and max 12, lasts 300 * 4 / 8 = 150 ms. The start heights are captured first so frames
     * interpolate from them back to the rest sizes. maxHeight and minHeight must differ.
     */
    private void startShrinkAnim() {
        startStrengthenAnim = false;
        strengthenThumbAnimator.cancel();
        mAnimEndHeight = currentHeigh;
        mAnimEndThumbHeight = currentThumbHeight;
        shrinkThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
        shrinkThumbAnimator.setInterpolator(mShrinkPathInterpolator);
        shrinkThumbAnimator.setDuration(shrink_anim_time * ((currentHeigh - minHeight)) / (maxHeight - minHeight));
        shrinkThumbAnimator.start();
        shrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Track height falls from mAnimEndHeight to minHeight; the thumb falls from
                // mAnimEndThumbHeight to its intrinsic height.
                currentHeigh = (int) (mAnimEndHeight + (minHeight - mAnimEndHeight) * fraction);
                currentThumbHeight = (int) (mAnimEndThumbHeight + fraction * (mThumb.getIntrinsicHeight() - mAnimEndThumbHeight));
                updateThumbAndTrackPos(getWidth(), getHeight());
            }
        });
    }

    /**
     * Not run with a global theme thumb, and the flag is still set. Any running shrink is
     * cancelled, then the track grows from minHeight to maxHeight and the thumb from its intrinsic
     * height to maxHeight.
     */
    private void startStrengthenAnim() {
        startStrengthenAnim = true;
        boolean isGlobalTheme = isApplyGlobalTheme && mGlobalThemeDrawable != null;
        if (!isGlobalTheme) {
            if (shrinkThumbAnimator != null) {
                shrinkThumbAnimator.cancel();
            }
            strengthenThumbAnimator.setInterpolator(mStrengthenPathInterpolator);
            strengthenThumbAnimator.setDuration(strengthen_anim_time);
            strengthenThumbAnimator.start();

            // Listeners are cleared before adding so repeated presses do not stack update
            // callbacks on the shared animator.
            strengthenThumbAnimator.removeAllUpdateListeners();
            strengthenThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    currentHeigh = (int) (minHeight + (maxHeight - minHeight) * fraction);
                    currentThumbHeight = (int) (mThumb.getIntrinsicHeight() + fraction * (maxHeight - mThumb.getIntrinsicHeight()));
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    /**
     * Starts a drag: pressed state, dragging flags and the last x are set, the start callback
     * fires, and the first tracking pass runs.
     */
    private void startDrag(MotionEvent event) {
        setPressed(true);

        if (mThumb != null) {
            // This may be within the padding region.
            invalidate(mThumb.getBounds());
        }

        mIsDragging = true;
        mIsDraggingDuplicate = true;

        mLastMoveX = event.getX();

        onStartTrackingTouch();
        trackTouchEvent(event, false, false);

        attemptClaimDrag();
    }

    private void setHotspot(float x, float y) {
        final Drawable bg = getBackground();
        if (bg != null) {
            bg.setHotspot(x, y);
        }
    }

    /**
     * 设置进度并刷新滑块位置
     *
     * @param progress 进度值
     * @param fromUser 是否为用户手动拖拽滑块更新进度
     */
    private boolean setProgressInternal(int progress, boolean fromUser) {
        // Sets progress directly and moves the thumb, keeping its vertical bounds. There is no
        // damping, snapping, vibration or listener call, which is why animators use it.
        setProgressCompat(progress, fromUser);
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    /**
     * Runs the full snapping path and maps the result to a tick.
     */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {

        return setProgressInternal(progress, fromUser, animate, true, false);
    }

    /**
     * 设置进度显示并通知主页面进度更新
     *
     * @param isRom13 true 时按刻度档位设置进度，false 时直接设置进度
     */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate, boolean isRom13, boolean setTouchDown) {
        // Snap distance converted to progress: range 100, mRealStickGap 33 and content width 300
        // give 11. Without width it falls back to a hundredth of the range.
        int contentWidth = getWidth() - getPaddingEnd() - getPaddingStart();
        if (contentWidth > 0) {
            mStickProgressGap = (getMax() - getMinCompat()) * mRealStickGap / contentWidth;
        } else {
            mStickProgressGap = (getMax() - getMinCompat()) / 100;
        }

        // 边界阻尼
        int dampingProgress = getDampingProgress(contentWidth, progress);

        int stickience = progress;
        boolean needStick = false;
        // Takes the first tick within the snap distance that lies ahead in the drag direction:
        // dragging toward higher progress, only ticks at or above the damped value qualify. A fast
        // fling finds the tick but does not snap.
        for (int i = 0; i < mLevelProgress.length; i++) {
            int levelProgress = mLevelProgress[i];
            if (Math.abs(dampingProgress - levelProgress) < mStickProgressGap
                    && (isDragLeft ? dampingProgress >= levelProgress : dampingProgress <= levelProgress)) {
                // 此为速度值，可适当调整
                if (getXVelocity() <= VELOCITY_THRESHOLD) {
                    needStick = true;
                    stickience = STICK_TO_FINGER ? progress : levelProgress;
                }
                break;
            }
        }

        // While touching, the damped value is kept unless a snap was found. Once the finger is up,
        // snapping also applies, and the raw progress is used when no tick qualified. The stick
        // animator starts only for a real jump while touching.
        if (needStick || !mIsTouching) {
            if (needStick && mIsTouching && dampingProgress != stickience && !mStickAnimating && getXVelocity() <= VELOCITY_THRESHOLD) {
                initStickAnimator(dampingProgress, stickience);
                mStickAnimator.start();
            }
            dampingProgress = stickience;
        }

        mLastMovingX = mMovingX;

        // With tick mapping, the value is rounded to its tick's stored progress. Without it, the
        // damped value is set as is, so the thumb moves smoothly during a drag.
        if (isRom13) {
            setProgressRom13_5(dampingProgress, animate);
        } else {
            setProgressCompat(dampingProgress, animate);
        }

        // The raw progress, not the damped one, is checked for vibration.
        if (!mStickAnimating) {
            triggerVibrate(progress);
        }

        // mCurrentTick was already updated by getLevelProgress, so the listener sees each tick
        // change once.
        if (mOnSeekBarChangeListener != null && mLastChangedLevel != mCurrentTick) {
            mLastChangedLevel = mCurrentTick;
            mOnSeekBarChangeListener.onProgressChanged(this, dampingProgress, fromUser);
        }

        // Keeps the thumb's current vertical bounds and moves it only horizontally.
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);

        invalidate();
        return true;
    }

    /**
     * Absolute horizontal speed; 0 outside a gesture.
     */
    private float getXVelocity() {
        return velocityTracker != null ? Math.abs(velocityTracker.getXVelocity()) : 0;
    }

    /**
     * 进度接近最近刻度（距离小于震动阈值 VIBRATE_THRESHOLD）时震动
     *
     * @param progress 当前进度值
     */
    private void triggerVibrate(int progress) {
        // Moving more than the snap distance away from the last vibration re-arms vibration, so
        // returning to the same tick vibrates again. The window is 5 dp converted to progress:
        // range 100, 15 px and 300 px of width give 5.
        if (Math.abs(progress - mPreVibratorProgress) > mStickProgressGap && mPreVibratorProgress != -1) {
            allowVibratorTick = true;
        }
        int level = getLevel(Math.round(progress));
        int contentWidth = getWidth() - getPaddingEnd() - getPaddingStart();
        mQuickSlideVibrateThreshold = (getMax() - getMinCompat()) * VIBRATE_THRESHOLD / contentWidth;
        if (level != -1 && Math.abs(progress - mLevelProgress[level]) < mQuickSlideVibrateThreshold && (mPreVibratorTick != level || allowVibratorTick)) {
            vibrate();
            mPreVibratorTick = level;
            allowVibratorTick = false;
            mPreVibratorProgress = progress;
        }
    }

    /**
     * 处理梯度进行数收敛逻辑
     *
     * @param contentWidth 有效滑轨长度
     * @param progress     当前进度值
     * @return 当前进度
     */
    private int getDampingProgress(int contentWidth, int progress) {
        // Outside a touch the value passes through. Moving against the drag direction returns the
        // current progress, so the thumb never steps backward within a drag direction.
        if (!mIsTouching) {
            return progress;
        }

        int realProgress = getProgress();
        if (isDragLeft) {
            if (progress > realProgress) {
                return realProgress;
            }
        } else {
            if (progress < realProgress) {
                return realProgress;
            }
        }

        // Width of one tick interval in pixels: 300 px with 4 ticks gives 100.
        int singleWidth = contentWidth / (mLevelProgress.length - 1);
        // The finger x is scaled by content width over screen width and shifted by the start
        // padding, with a floor of 0.
        float movingX = Math.max(((float) contentWidth / ResultCallback.getScreenWidth(mContext)) * mMovingX - getPaddingStart(), 0);

        // 快速滑动时1:1跟随，否则按所在刻度区间内的位置衰减
        VelocityTracker velocity = velocityTracker;
        // The finger at 250 px with 100 px intervals gives factor 0.5 and a step of about 0.857.
        // With 30 px moved on a 300 px track and range 100, the delta is 10 * 0.857, truncated to
        // 8.
        float factor = (movingX % singleWidth) / singleWidth;
        float step = velocity != null && Math.abs(velocity.getXVelocity()) >= VELOCITY_THRESHOLD ? 1 : SLIDE_FACTOR / (factor + BASE_FACTOR);

        int diffProgress = (int) (relativeTouchPositionToProgress(mDiffMoveX) * step);
        diffProgress = isDragLeft ? realProgress - diffProgress : realProgress + diffProgress;

        return diffProgress;
    }

    /**
     * Nearest tick by rounding progress over the tick unit. With range 100 and 5 ticks the unit is
     * 25: progress 60 gives 2.4 + 0.5, truncated to tick 2, and 63 gives tick 3. Results are
     * clamped to the valid ticks.
     */
    private int getLevel(int progress) {
        float unit = ((float) (getMax() - getMinCompat())) / (mTickCount - 1);
        int begin = (int) (progress / unit + 0.5f);

        if (begin >= mTickCount - 1) {
            begin = mTickCount - 1;
        } else if (begin < 0) {
            begin = 0;
        }
        return begin;
    }

    /**
     * 由进度值更新档位
     *
     * @param progress 拖动趋势最终进度
     */
    private int getLevelProgress(int progress) {
        // Rebuilds a stale table first. As a side effect it makes the nearest tick current before
        // returning that tick's stored progress.
        if (mLevelProgress == null || mRemeasure) {
            initLevelProgressRom13_5();
        }

        int begin = getLevel(progress);
        if (begin != mCurrentTick) {
            mCurrentTick = begin;
        }
        return mLevelProgress[begin];
    }

    /**
     * Both branches snap to the tick; only the animate flag differs by API level.
     */
    private void setProgressRom13_5(int progress, boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progress = getLevelProgress(progress);
            setProgress(progress, animate);
        } else {
            progress = getLevelProgress(progress);
            setProgress(progress);
        }
    }

    /**
     * Converts a touch position in pixels into a progress for the SeekBar.
     *
     * @param position The touch position, in pixels.
     * @return The progress corresponding to this touch position.
     */
    private float touchPositionToProgress(float position) {
        // Touches beyond either padding clamp to the ends. With paddingLeft 20, a 300 px track and
        // range 100, x = 170 gives scale 0.5 and progress min + 50. The mirrored branch measures
        // from the right.
        final float scale;
        float progress = 0;

        final int width = getWidth();
        final int trackSize = width - getPaddingLeft() - getPaddingRight();
        if (isLayoutRtl() && mMirrorForRtl) {
            if (position > width - getPaddingLeft()) {
                scale = 0;
            } else if (position < getPaddingLeft()) {
                scale = 1;
            } else {
                final float relativePosition = trackSize - position + getPaddingLeft();
                scale = relativePosition / trackSize + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        } else {
            if (position < getPaddingLeft()) {
                scale = 0;
            } else if (position > width - getPaddingRight()) {
                scale = 1;
            } else {
                final float relativePosition = position - getPaddingLeft();
                scale = relativePosition / trackSize + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        }

        final int progRange = getMax() - getMinCompat();
        progress += scale * progRange + getMinCompat();

        return progress;
    }

    /**
     * 计算移动距离对应相对应增量进度
     *
     * @param moveDistance 移动距离
     * @return 进度增量
     */
    private float relativeTouchPositionToProgress(float moveDistance) {
        // Converts a pixel distance into progress: 30 px on a 300 px track with range 100 gives
        // 10.
        return (moveDistance / (getWidth() - getPaddingLeft() - getPaddingRight()) + mTouchThumbOffset) * (getMax() - getMinCompat());
    }

    /**
     * 进度拖动时更新触摸事件显示进度及滑动位置并回调拖动进度
     *
     * @param event        事件
     * @param setTouchDown 是否执行点击后移动到对应刻度的动画
     */
    private void trackTouchEvent(MotionEvent event, boolean setTouchDown, boolean isDragToStickPoint) {
        // Handles three cases in order: a tap that animates to the touched tick, a release that
        // animates from the current progress to its tick, and a live drag that sets the damped
        // value without tick mapping but updates mCurrentTick first.
        final float eventX = Math.round(event.getX());
        final float eventY = Math.round(event.getY());
        final float progress = touchPositionToProgress(eventX);

        setHotspot(eventX, eventY);

        if (setTouchDown && clickAnimEnable) {
            // 设定滑块位置
            updateAndStartTranslateAnimator(getProgress(), getLevelProgress(Math.round(progress)));
        } else if (!mIsTouching) {
            float fixProgress = getProgress();
            updateAndStartTranslateAnimator(fixProgress, getLevelProgress(Math.round(fixProgress)));
        } else {
            getLevelProgress(Math.round(progress));
            setProgressInternal(Math.round(progress), true, false, false, false);
        }
    }

    /**
     * The toast is refreshed with the target before the animator starts, so its text shows the
     * destination.
     */
    private void updateAndStartTranslateAnimator(final float startValue, final float endValue) {
        updateTranslateAnimator(startValue, endValue);
        triggerToast(Math.round(endValue), Math.round(startValue));

        if (translateAnimator != null) {
            translateAnimator.start();
        }
    }

    /**
     * Updates the animation that moves the thumb across the seek bar.
     */
    private void updateTranslateAnimator(final float startValue, final float endValue) {
        // A fresh animator is built for each move. Its end and cancel both land on the target
        // through the full tick path and fire onStopTrackingTouch.
        translateAnimator = ValueAnimator.ofFloat(startValue, endValue);
        translateAnimator.setInterpolator(mTranslateInterpolator);
        translateAnimator.setDuration(translate_anim_time);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // With accessibility on, frames only move the drawable level and thumb, and the
                // real progress is set at the end.
                if (accessibilityManager.isEnabled()) {
                    setVisualProgress(android.R.id.progress, value);
                } else {
                    setProgressInternal(Math.round(value), false);
                }
                triggerToast(Math.round(endValue), Math.round(value));
            }
        });
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                translateAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setProgressInternal(Math.round(endValue), true, false, true, true);
                onStopTrackingTouch();
                // Only a drag-started animation hides the toast when it ends; a plain tap leaves
                // it to the delayed task.
                if (mIsDraggingDuplicate) {
                    dismissToast();
                }
                mIsDraggingDuplicate = false;
                translateAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setProgressInternal(Math.round(endValue), true, false, true, true);
                onStopTrackingTouch();
                if (mIsDraggingDuplicate) {
                    dismissToast();
                }
                mIsDraggingDuplicate = false;
                translateAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTrackingTouch() {
        // Sets mIsDragging itself, so a tap also pairs with onStopTrackingTouch.
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * 按键或无障碍操作调整进度后的回调
     */
    void onKeyChange() {
    }

    /**
     * This is called when the user either releases his touch or the touch is
     * canceled.
     */
    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            // One key press moves one tick: range 100 with 5 ticks gives 25, at least 1. The
            // target is then mapped to its tick before setting.
            int progressIncrement = mKeyProgressIncrement * Math.max(1, Math.round((float) (getMax() - getMinCompat()) / (mTickCount - 1)));
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MINUS:
                    progressIncrement = -progressIncrement;
                    // fall through
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_EQUALS:
                    // In RTL both directions are swapped, so the left arrow raises progress.
                    if (isLayoutRtl()) {
                        progressIncrement = -progressIncrement;
                    }
                    if (setProgressInternal(getLevelProgress(getProgress() + progressIncrement), true, true)) {
                        onKeyChange();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    /**
     * Sets a listener to receive notifications of changes to the SeekBar's
     * progress level. Also provides notifications of when the user starts and
     * stops a touch gesture within the SeekBar.
     *
     * @param l The seek bar notification listener
     * @see OnSeekBarChangeListener
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * Vibrates only when the caller switch is on, a system property reports "1", the vibrator
     * exists, and the system haptic setting is not 0. The vibrator's effect method is looked up by
     * reflection, and any exception is logged and dropped.
     */
    private void vibrate() {
        if (!this.enableVibrator) {
            return;
        }
        String lraEffectSupport = SeekbarDrawables.getSystemProperty("persist.vivo.support.lra", "0");
        boolean futureState = "1".equals(lraEffectSupport) ? true : false;

        if (mVibrator != null && futureState) {
            int defaultState = 1;
            int state = Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", defaultState);
            if (state == 0) {
                return;
            }

            Class<?> systemVibrator = mVibrator.getClass();
            try {
                Method vibratorPro = systemVibrator.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                if (vibratorPro != null) {
                    int hapticConstantId = 113;
                    vibratorPro.invoke(mVibrator, hapticConstantId, -1, -1);
                }
            } catch (Exception e) {
                DebugLog.d(TAG, "trigger vibrate error");
            }
        }
    }

    /**
     * 设置震动开关
     *
     * @param enable true时，震动开启；false时，震动关闭；默认true
     */
    public void enableVibrator(boolean enable) {
        this.enableVibrator = enable;
    }

    /**
     * 是否跟随系统颜色
     *
     * @param enabledFollowSystemColor true 跟随，false 默认进度条颜色 不跟随
     * @deprecated use {@link #setFollowSystemColor(boolean)}
     */
    @Deprecated
    public void enableFollowSystemColor(boolean enabledFollowSystemColor) {
        setFollowSystemColor(enabledFollowSystemColor);
    }

    /**
     * 设置是否跟随系统颜色
     *
     * @param isFollowSystemColor true 跟随，false 默认进度条颜色 不跟随
     */
    public void setFollowSystemColor(boolean isFollowSystemColor) {
        // Unchanged values are ignored; a change re-runs the system colour selection at once.
        if (this.isFollowSystemColor == isFollowSystemColor) {
            return;
        }
        this.isFollowSystemColor = isFollowSystemColor;
        setColorFromSystem();
    }

    // 根据系统颜色设置控件颜色
    private void setColorFromSystem() {
        // The helper picks which callback runs based on the follow flag and the system's colour
        // support.
        ThemeIconUtils.applySystemColors(getContext(), isFollowSystemColor, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                setSeekbarViewDefaultColor();
            }

            @Override
            public void setSystemColorRom13AndLess(float version) {
                setSeekbarSystemColorRom13AndLess(version);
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

    // 设置默认或用户自定义的颜色
    private void setSeekbarViewDefaultColor() {
        // 进度条背景色 使用用户自定义颜色 setProgressColor()所配置颜色
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
        } else {
            // Progress priority: global theme, then setProgressColor colours, then the caller's
            // drawable, then the theme accent colour; an accent of 0 leaves the current drawable
            // as it is.
            if (isSetProgressColor) {
                setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(mContext, mProgressBgColor, mProgressColor, mSecondaryProgressColor));
            } else {
                if (isProgressDrawableFromUser && mUserProgressDrawable != null) {
                    setProgressDrawableInternal(mUserProgressDrawable);
                } else {
                    int color = ThemeIconUtils.getThemeAccentColor(mContext);
                    if (color != 0) {
                        setProgressDrawableInternal(SeekbarDrawables.createProgressDrawable(mContext, mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), color, mContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5)));
                    }
                }
            }
        }

        // 滑块使用用户自定义颜色 setThumbColor()所配置颜色
        if (isSetThumbColor) {
            // Thumb priority: setThumbColor colours, then the caller's drawable, then the accent
            // colour; an accent of 0 keeps the current thumb.
            changeThumbColor(mEnableColor, mDisableColor, mUserThumbInnerColor);
        } else {
            if (isThumbFromUser && mUserThumb != null) {
                setThumbInternal(mUserThumb);
            } else {
                int color = ThemeIconUtils.getThemeAccentColor(mContext);
                if (color != 0) {
                    changeThumbColor(color, color);
                }
            }
        }

        // 提示框背景使用用户自定义颜色 setToastColor()所配置颜色
        if (isSetToastColor) {
            changeToastColor(mToastBgColor, false);
        } else {
            // The toast falls back to its resource colour when no accent colour is available.
            int color = ThemeIconUtils.getThemeAccentColor(mContext);
            if (color == 0) {
                color = mContext.getResources().getColor(R.color.torviria_vseekbar_toast_color_rom14_0);
            }
            changeToastColor(color, false);
        }
    }

    /**
     * A primary colour of -1 means none is available, and nothing changes.
     */
    private void setSeekbarSystemColorRom13AndLess(float version) {
        int primaryColor = ThemeIconUtils.getSystemPrimaryColor();
        if (primaryColor == -1){
            return;
        }
        changeThumbColor(primaryColor, primaryColor);
        changeProgressColor(mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), primaryColor);
        changeToastColor(primaryColor, false);
    }

    /**
     * Takes thumb, progress and toast colours from fixed slots of the palette and rebuilds the
     * tick mark in another slot's colour.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] colors) {
        changeThumbColor(colors[2], colors[2]);
        changeProgressColor(colors[11], colors[2]);
        changeToastColor(colors[2], false);
        mTickMark = SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0);
        setTickMark(mTickMark);
    }

    private void setSeekbarSystemColorNightModeRom14(int[] colors) {
        changeThumbColor(colors[1], colors[1]);
        changeProgressColor(colors[7], colors[1]);
        // In night mode the helper may ask for black toast text.
        changeToastColor(colors[1], ThemeIconUtils.isNightModeColors(colors));
        mTickMark = SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0);
        setTickMark(mTickMark);
    }

    /**
     * 开启或关闭滚轮点击动画
     *
     * @param clickEnable true-开启点击动画,false-禁用点击动画
     */
    public void enableClickAnim(boolean clickEnable) {
        clickAnimEnable = clickEnable;
    }

    /**
     * 开启或关闭滚轮滑动弧形边角
     *
     * @param roundEnable true 滑动时大滑块边角为弧形边角 false 取消弧形边角
     */
    public void enableStrengthRound(boolean roundEnable) {
        // Takes effect the next time a mask is built, since makeSrc and makeCircleSrc read it.
        strengthRoundEnable = roundEnable;
    }

    /**
     * Returns whether the progress can be modified externally to user interaction.
     */
    boolean canUserSetProgress() {
        // Accessibility scrolling is refused while indeterminate or disabled.
        return !isIndeterminate() && isEnabled();
    }

    /**
     * 描述滚轮语音提示
     */
    public void setTickContentDes(List<String> contentDes) {
        // The list must have an entry for every tick: with 5 ticks, at least 5. It is checked only
        // against the current count.
        if (contentDes.size() < mTickCount) {
            throw new IllegalArgumentException("contentDes list的size必须大于等于设置tickcount");
        }
        mTickContentDes = contentDes;
    }

    /**
     * Changes what is drawn, not the progress. The progress layer's level becomes scale * 10000,
     * so 0.4 gives 4000, and the thumb moves to match.
     */
    private void setVisualProgress(int id, float progress) {
        mVisualProgress = progress;
        Drawable d = getCurrentDrawableCompat();
        if (d instanceof LayerDrawable) {
            d = ((LayerDrawable) d).findDrawableByLayerId(id);
            if (d == null) {
                d = getCurrentDrawableCompat();
            }
        }
        final float scale = getScale(progress);
        if (d != null) {
            int far = (int) (MAX_LEVEL * (scale));
            d.setLevel(far);
        } else {
            invalidate();
        }
        onVisualProgressChanged(id, scale);
    }

    private void onVisualProgressChanged(int id, float scale) {
        if (id == android.R.id.progress) {
            final Drawable thumb = mThumb;
            if (thumb != null) {
                setThumbPos(getWidth(), thumb, scale, Integer.MIN_VALUE);

                // Since we draw translated, the drawable's bounds that it
                // signals for invalidation won't be the actual bounds we want
                // invalidated, so just invalidate this whole view.
                invalidate();
            }
        }
    }

    /**
     * Installed by setTickCount. The node's state is the current tick's text, and scroll actions
     * are offered only when progress can still move in that direction.
     */
    private void setAccessibilityDelegate() {
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isEnabled()) {
                    info.setClassName(VAbsSeekbar.class.getName());
                    if (mTickContentDes != null && mTickContentDes.size() > 0) {
                        info.setStateDescription(mTickContentDes.get(getCurrentTickLevel()));
                    }
                    final int progress = getProgress();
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

                    // Role description is the optional component name plus a comma, followed by
                    // the localized sliding bar text.
                    accessibilityBuilder.setLength(0);
                    if (!TextUtils.isEmpty(mBroadcastComponentName)) {
                        accessibilityBuilder.append(mBroadcastComponentName).append(",");
                    }
                    accessibilityBuilder.append(ColorResUtils.getString(mContext, R.string.torviria_seekbar_string_sliding_bar_rom_13_5));
                    info.setRoleDescription(accessibilityBuilder.toString());
                }
                // Set progress is advertised even when disabled; this delegate itself handles only
                // the two scroll actions.
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                // Tracks whether this event is an accessibility focus event.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    isHover = true;
                } else {
                    isHover = false;
                }
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }

                if (!isEnabled()) {
                    return false;
                }

                // 8192 and 4096 are the platform ids for scroll backward and forward, refused at
                // the respective ends.
                if (getProgress() <= getMinCompat() && action == 8192) {
                    return false;
                }

                if (getProgress() >= getMax() && action == 4096) {
                    return false;
                }

                if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD || action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD) {
                    if (!canUserSetProgress()) {
                        return false;
                    }

                    // One scroll moves one tick, as with keys, and animates there; the animator's
                    // end lands on the tick.
                    final int adjustValue = Math.max(1, Math.round((float) (getMax() - getMinCompat()) / (mTickCount - 1)));
                    int adjustedProgress = getProgress();
                    adjustedProgress = action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD ? adjustedProgress - adjustValue : adjustedProgress + adjustValue;

                    if (getProgress() == adjustedProgress) {
                        return false;
                    }

                    updateAndStartTranslateAnimator(getProgress(), adjustedProgress);
                    onKeyChange();
                    return true;
                }
                return false;
            }
        });
    }

    public void setBroadcastComponentName(String componentName) {
        mBroadcastComponentName = componentName;
    }

    /**
     * 控件不可见时隐藏提示框
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The toast is hidden whenever the bar stops being visible.
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            dismissToast();
        }
    }

    /**
     * 焦点改变
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus hides the toast.
        if (!hasFocus) {
            dismissToast();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds the toast view to the content frame when a detach removed it, hidden until the
        // next show.
        if (mToastRootView != null && mToastView != null && mToastView.getParent() == null) {
            mToastRootView.addView(mToastView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dismissAnimating = false;
            mToastView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 取消延迟执行的任务
        mDelayHandler.removeCallbacks(mDelayedToast);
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
                    // Runs after the detach and removes the view only if the bar is still detached
                    // and the view still belongs to the content frame.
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

    //endregion

    //region 4、toast

    private void initToastView() {
        // Removes the toast view from any old parent so it can be rehosted. Both host fields are
        // reset, so isToastRootView reflects only the new host. The host priority is custom
        // anchor, then the activity's FrameLayout content view, then a PopupWindow.
        isFollowRadius = ThemeIconUtils.isFilletEnabled();
        if (mToastView == null) {
            mToastView = LayoutInflater.from(mContext).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
        }

        if (mToastView != null && mToastView.getParent() != null) {
            ((ViewGroup) mToastView.getParent()).removeView(mToastView);
        }

        mToastRootView = null;
        mToastWindow = null;

        // 自定义锚点优先于根布局
        if (mCustomAnchor != null) {
            ViewGroup.LayoutParams toastParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCustomAnchor.addView(mToastView, toastParams);
            mToastView.setVisibility(INVISIBLE);
        } else if (getContext() instanceof Activity && ((Activity) getContext()).findViewById(android.R.id.content) instanceof FrameLayout) {
            mToastRootView = (FrameLayout) ((Activity) getContext()).findViewById(android.R.id.content);

            ViewGroup.LayoutParams toastParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mToastRootView.addView(mToastView, toastParams);
            mToastView.setVisibility(INVISIBLE);
        } else {
            mToastWindow = new PopupWindow(mToastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mToastWindow.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
        }
        mToastYOffset = (int) (2.0f * mContext.getResources().getDisplayMetrics().density);

        // Resolves the themed toast colour id; it is used only when positive and the global theme
        // applies.
        mGlobalThemeToastBgId = NightModeUtils.getGlobalThemeId(mContext, R.color.torviria_vseekbar_toast_color_rom14_0, isApplyGlobalTheme, "torviria_vseekbar_toast_color_rom14_0", "color", "vivo");

        // The text view is looked up and styled only once, even when initToastView runs again
        // after a new anchor.
        if (mToastTextView == null) {
            mToastTextView = mToastView.findViewById(R.id.torviria_toast_textview);
            if (RomVersionUtils.getRomVersion(mContext) >= 14.0f) {
                TextWeightUtils.applyTextWeight(mToastTextView);
            }
            if (isApplyGlobalTheme && (mGlobalThemeToastBgId > 0) && mToastTextView != null && mToastTextView.getBackground() != null) {
                mToastTextView.getBackground().setColorFilter(new PorterDuffColorFilter(ColorResUtils.getColor(mContext, mGlobalThemeToastBgId), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * Hides the toast immediately when no valid text could be set.
     */
    private void dismissSpecialCase() {
        if (isToastRootView()) {
            dismissToastViewAnim();
        } else {
            if (mToastWindow != null && mToastWindow.isShowing()) {
                mToastWindow.dismiss();
            }
        }
    }

    /**
     * Auto-hide that does nothing while a finger is still down; each show or update reposts it.
     */
    private class ToastDismissTask implements Runnable {
        @Override
        public void run() {
            if (isToastRootView()) {
                if (!mIsTouching) {
                    dismissToastViewAnim();
                }
            } else {
                if (mToastWindow != null && mToastWindow.isShowing() && !mIsTouching) {
                    mToastWindow.dismiss();
                }
            }
        }
    }

    /**
     * dismiss toast
     */
    public void dismissToast() {
        // Cancels the pending auto-hide and then hides the toast in the way its host needs.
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

    /**
     * Moves a position relative to this bar into the host's coordinates. With the bar on screen at
     * (100, 500), the host at (0, 80) and loc (50, -40), the result is (150, 380), less the
     * anchor's start and top padding when an anchor is used.
     */
    private int[] getToastLoc(int[] loc) {
        int[] copyLoc = new int[2];
        if (mCustomAnchor != null) {
            mCustomAnchor.getLocationOnScreen(copyLoc);
        } else {
            mToastRootView.getLocationOnScreen(copyLoc);
        }

        int originX = copyLoc[0];
        int originY = copyLoc[1];

        getLocationOnScreen(copyLoc);

        int selfLeft = copyLoc[0];
        int selfTop = copyLoc[1];

        int[] result = new int[2];
        result[0] = loc[0] + selfLeft - originX - (mCustomAnchor == null ? 0 : mCustomAnchor.getPaddingStart());
        result[1] = loc[1] + selfTop - originY - (mCustomAnchor == null ? 0 : mCustomAnchor.getPaddingTop());

        return result;
    }

    /**
     * Mirrored RTL uses the negated x less mThumbOffset as its start margin. LTR clamps the margin
     * so the toast stays inside the anchor or screen.
     */
    private void resetToastParam(int[] loc) {
        int left = 0;

        if (isLayoutRtl() && mMirrorForRtl) {
            left = -loc[0] - mThumbOffset;
        } else {
            left = handleTruncationCase(loc[0]);
        }

        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) mToastView.getLayoutParams());
        if (params != null) {
            params.setMarginStart(left);
            params.topMargin = loc[1];
            mToastView.setLayoutParams(params);
        }
    }

    /**
     * The margin is at least the left padding. With no anchor, a 1080 px screen and a 200 px
     * toast, a left of 950 is pulled back to 880; with an anchor, the right padding is also kept
     * free.
     */
    private int handleTruncationCase(int leftLoc) {
        if (leftLoc < mToastLeftPadding) {
            return mToastLeftPadding;
        } else if (mCustomAnchor != null) {
            if (mToastView.getMeasuredWidth() + leftLoc + mToastRightPadding <= mCustomAnchor.getMeasuredWidth()) {
                return leftLoc;
            } else {
                return mCustomAnchor.getMeasuredWidth() - mToastView.getMeasuredWidth() - mToastRightPadding;
            }
        } else {
            if (mToastView.getMeasuredWidth() + leftLoc <= ResultCallback.getScreenWidth(mContext)) {
                return leftLoc;
            } else {
                return ResultCallback.getScreenWidth(mContext) - mToastView.getMeasuredWidth();
            }
        }
    }

    /**
     * The text is set first because the position depends on the measured toast size. The
     * PopupWindow is shown in a posted runnable, after the current frame. Every show restarts the
     * auto-hide delay.
     */
    private void show(int x, int pro, int level) {

        setToastContent(level >= 0 ? level : pro);

        int[] loc = new int[2];
        transToastLocation(loc, x);

        // Nothing new is shown when the toast is already visible or the bar is detached, but the
        // delay still restarts.
        if (isToastValid) {
            if (!isShow() && isAttachedToWindow()) {
                if (isToastRootView()) {
                    // 根布局中显示toast
                    showToastViewAnim(getToastLoc(loc));
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // popupWindow中显示toast
                            mToastWindow.showAsDropDown(VAbsSeekbarNewStyle.this, loc[0], loc[1]);

                            // toast 入场动画
                            if (mToastView != null) {
                                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
                                mToastView.startAnimation(animation);
                            }
                        }
                    });

                }
            }
            // 每次显示均要延迟隐藏
            mDelayHandler.removeCallbacks(mDelayedToast);
            mDelayHandler.postDelayed(mDelayedToast, mToastDelayTime);
        } else {
            dismissSpecialCase();
        }
    }

    /**
     * Moves and retimes only a toast that is already visible; an invalid text hides it.
     */
    private void update(int x, int pro, int level) {
        setToastContent(level >= 0 ? level : pro);

        int[] loc = new int[2];
        transToastLocation(loc, x);

        if (isToastValid) {
            if (isShow()) {
                if (isToastRootView()) {
                    resetToastParam(getToastLoc(loc));
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mToastWindow.update(VAbsSeekbarNewStyle.this, loc[0], loc[1], -1, -1);
                        }
                    });

                }

                mDelayHandler.removeCallbacks(mDelayedToast);
                mDelayHandler.postDelayed(mDelayedToast, mToastDelayTime);
            }
        } else {
            dismissSpecialCase();
        }
    }

    /**
     * Listener text wins; otherwise the tick's description is used when one exists. The toast
     * counts as valid whenever the text view exists, even if the text did not change.
     */
    private void setToastContent(int pro) {
        isToastValid = false;
        if (mToastTextView != null) {
            int level = getLevel(pro);
            if (mToastListener != null) {
                mToastTextView.setText(mToastListener.getToastText(pro, level));
            } else {
                if (mTickContentDes != null && mTickContentDes.size() > level) {
                    String text = mTickContentDes.get(level);
                    mToastTextView.setText(text);
                }
            }
            isToastValid = true;
        }
    }


    /**
     * Centres the toast on x and lifts it above the bar by the gap. The drop-down position of a
     * PopupWindow is measured from the bar's bottom, so the bar's height is also subtracted there.
     * An unmeasured view is measured with unspecified size first.
     */
    private void transToastLocation(int[] loc, int x) {
        if (mToastView.getMeasuredWidth() == 0 || mToastView.getMeasuredHeight() == 0) {
            mToastView.measure(0, 0);
        }
        loc[0] = x - mToastView.getMeasuredWidth() / 2;
        loc[1] = (isToastRootView() ? -mToastYOffset : -mToastYOffset - getHeight()) - mToastView.getMeasuredHeight();
    }

    /**
     * Visible means the PopupWindow is showing, or the hosted view is VISIBLE in the anchor or
     * content frame.
     */
    private boolean isShow() {
        return mToastWindow != null && mToastWindow.isShowing() || (mToastRootView != null || mCustomAnchor != null) && mToastView.getVisibility() == VISIBLE;
    }

    private boolean isToastRootView() {
        return mToastRootView != null || mCustomAnchor != null;
    }

    /**
     * Needs the toast enabled and tick descriptions present. The first argument, when not
     * negative, is the progress whose text is shown; the second positions the toast and defaults
     * to the current progress. Progress 50 of range 100 on 300 px with paddingLeft 20 gives x =
     * 170.
     */
    private void triggerToast(int level, int x) {
        if (isToastEnabled && null != mTickContentDes && mTickContentDes.size() != 0) {
            if (x < 0) {
                x = getProgress();
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            float percent = ((float) (x) / (getMax() - getMinCompat()));

            int position;
            if (isLayoutRtl() && mMirrorForRtl) {
                position = -(int) (percent * width) - getPaddingRight();
            } else {
                position = (int) (percent * width) + getPaddingLeft();
            }

            if (!isShow()) {
                show(position, x, level);
            } else {
                update(position, x, level);
            }
        }
    }

    /**
     * 是否开启toast
     */
    public void enableToast(boolean enable) {
        isToastEnabled = enable;
    }

    /**
     * toast颜色
     */
    public void setToastColor(int toastColorRes) {
        // Stored even when system colours currently take precedence, so setSeekbarViewDefaultColor
        // can restore it later.
        isSetToastColor = true;
        mToastBgColor = toastColorRes;

        boolean mHasSystemColor = ThemeIconUtils.isSystemColorSupported();
        int mThemeAccentColor = ThemeIconUtils.getSystemPrimaryColor();

        // 如果用户没打开跟随系统色开关或者不支持系统色则显示自定义的颜色
        if (!(isFollowSystemColor && mHasSystemColor && mThemeAccentColor != -1)) {
            changeToastColor(toastColorRes, false);
        }
    }

    //提示框颜色背景
    private void changeToastColor(int toastColorRes, boolean isNightTheme) {
        // Builds a new square-cornered background on each call; rounding comes from the view
        // outline set in checkFollowRadius. A positive themed colour overrides the argument.
        if (mToastTextView != null) {
            final GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(ColorResUtils.dp2Px(0));
            if (isApplyGlobalTheme && (mGlobalThemeToastBgId > 0)) {
                gd.setColor(ColorResUtils.getColor(mContext, mGlobalThemeToastBgId));
                mToastTextView.setBackground(gd);
            } else {
                gd.setColor(toastColorRes);
                mToastTextView.setBackground(gd);
                if (isNightTheme) {
                    mToastTextView.setTextColor(Color.parseColor("#000000"));
                }
            }

            // 适配圆角
            checkFollowRadius();
        }
    }

    /**
     * toast文字颜色
     */
    public void setToastTextColor(int color) {
        if (mToastTextView != null && color != -1) {
            mToastTextView.setTextColor(color);
        }
    }

    public void setToastListener(VGearSeekbarCompat.ToastTextListener listener) {
        this.mToastListener = listener;
    }

    /**
     * Levels 0 to 3 give 3, 8, 11 and 15 dp corner radii; any other value gives 8 dp.
     */
    private void setToastRadius(int value) {
        if (mToastTextView != null && mToastView != null) {
            switch (value) {
                case 0:
                    setViewRadius(mToastView, ColorResUtils.dp2Px(3));
                    break;
                case 1:
                    setViewRadius(mToastView, ColorResUtils.dp2Px(8));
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

    /**
     * Clipping to the outline rounds the whole toast view, background and content alike.
     */
    private void setViewRadius(View view, final float radius) {
        if (view != null) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            //设置控件是否进行圆弧裁剪
            view.setClipToOutline(true);
        }
    }

    /**
     * 跟随系统设置圆角
     */
    public void setFollowRadius(boolean followRadius) {
        this.isFollowRadius = followRadius;
        checkFollowRadius();
    }

    /**
     * Without following the system, the 8 dp default is used; otherwise the system fillet level
     * picks the radius.
     */
    protected void checkFollowRadius() {
        if(!isFollowRadius){
            setToastRadius(1);
            return;
        }
        int radius = ThemeIconUtils.getSystemFilletLevel();
        setToastRadius(radius);
    }

    /**
     * Skipped unless toasts are enabled and hosted in a view tree. Position and visibility are set
     * at animation start so the toast never appears at its old place.
     */
    private void showToastViewAnim(int[] loc) {
        if (isToastEnabled && isToastRootView()) {
            dismissAnimating = false;
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    resetToastParam(loc);
                    mToastView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mToastView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mToastView.startAnimation(animation);
        }
    }

    /**
     * Runs only for a visible hosted toast that is not already animating out; the view becomes
     * INVISIBLE when the animation ends.
     */
    private void dismissToastViewAnim() {
        if (isToastEnabled && isToastRootView() && mToastView.getVisibility() == VISIBLE && !dismissAnimating) {
            dismissAnimating = true;
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_dismiss_rom14_0);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            mToastView.startAnimation(animation);
        }
    }

    /**
     * 设置刻度颜色
     *
     * @param color 刻度颜色
     */
    public void setTickMarkColor(int color) {
        setTickMarkColor(color, -1);
    }

    /**
     * 设置刻度颜色
     *
     * @param color     刻度颜色
     * @param tintIndex 着色的刻度序号，-1 时所有刻度着色
     */
    public void setTickMarkColor(int color, int tintIndex) {
        // -1 is treated as no colour and ignored. Tinting a mutated copy keeps the original
        // drawable's shared state untouched. A tint index of -1 replaces every mark; any other
        // index tints just that tick.
        if (color == -1) {
            return;
        }
        mTickMarkColor = color;
        mTickMarkTintIndex = tintIndex;
        if (mTickMark != null) {
            mTintTickMark = ColorTintUtils.tintDrawable(mTickMark.getConstantState().newDrawable().mutate(), ColorStateList.valueOf(mTickMarkColor), PorterDuff.Mode.SRC_IN);
        }
        if (mTickMarkTintIndex == -1 && mTickMarkColor != -1) {
            mTickMark = mTintTickMark;
        }
    }

    public void setToastLeftPadding(int leftPadding) {
        mToastLeftPadding = leftPadding;
    }

    public void setToastRightPadding(int rightPadding) {
        mToastRightPadding = rightPadding;
    }

    /**
     * 设置toast显示的自定义锚点
     *
     * @param anchor     锚点
     * @param useRootView true 使用锚点的根布局，false 使用锚点的父布局
     */
    public void setCustomAnchor(ViewGroup anchor, boolean useRootView) {
        // The toast host is the anchor's root view or parent, whichever is requested, or the
        // anchor itself when that is not a ViewGroup. The toast view is then moved to it.
        if (useRootView) {
            if (anchor.getRootView() instanceof ViewGroup) {
                mCustomAnchor = (ViewGroup) anchor.getRootView();
            }
        } else if (anchor.getParent() instanceof ViewGroup) {
            mCustomAnchor = (ViewGroup) anchor.getParent();
        }
        if (mCustomAnchor == null) {
            mCustomAnchor = anchor;
        }
        initToastView();
    }

    /**
     * Uses the anchor's parent as the toast host.
     */
    public void setCustomAnchor(ViewGroup anchor) {
        setCustomAnchor(anchor, false);
    }

    //endregion

    /**
     * A callback that notifies clients when the progress level has been
     * changed. This includes changes that were initiated by the user through a
     * touch gesture or arrow key/trackball as well as changes that were initiated
     * programmatically.
     */
    public interface OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those that
         * occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level.
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(VAbsSeekbarNewStyle seekBar, int progress, boolean fromUser);

        /**
         * Notification 手指按住滑块的时候调用。
         *
         * @param thumb 按住的滑块
         */
        void onStartTrackingTouch(VAbsSeekbarNewStyle thumb);

        /**
         * 抬起手指时调用。
         *
         * @param thumb 抬起手指的滑块
         */
        void onStopTrackingTouch(VAbsSeekbarNewStyle thumb);
    }
}
