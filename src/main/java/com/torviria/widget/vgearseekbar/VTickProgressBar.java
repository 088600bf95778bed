/*
 * Implements a horizontal seek bar with fixed tick positions: it draws the base track, one
 * tick-mark dot per value in mTickProgress, a rounded mask and a thumb, and turns touch, key and
 * accessibility input into progress. Touch input flows from onTouchEvent through startDrag or
 * trackTouchEvent into setProgressInternal, which snaps to a nearby tick, may vibrate near a tick,
 * notifies the OnTickChangeListener and repositions the thumb with setThumbPos. Pressing enlarges
 * the thumb (startStrengthenAnim) and releasing shrinks it (startShrinkAnim); both animators write
 * mCurrentThumbWidth/Height and then recompute bounds through updateThumbAndTrackPos.
 * setTickProgress must be called before the first draw or input, because drawTickMarks and
 * setProgressInternal read mTickProgress.length directly. Thumb, track and tick colours come from
 * user drawables or colours, a night-mode theme drawable, or system colours delivered through a
 * ThemeIconUtils callback.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.SeekBar;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 档位SeekBar
 */
public class VTickProgressBar extends VBaseSeekbar {
    private final static String TAG = "vseekbar_4.1.0.0_Tick";
    /**
     * Colours remembered by setThumbColor so setSeekbarViewDefaultColor can reapply them when
     * system colour following is switched off.
     */
    private int mEnableColor;
    private int mDisableColor;
    /**
     * Pixel offset used to shift the hotspot and gesture exclusion rects left, to widen the mask
     * bitmap, and as the largest touch-down distance from the thumb that keeps a relative grab
     * offset.
     */
    private int mThumbOffset;
    private Context mContext;
    /**
     * Thumb given through setThumb, restored by setSeekbarViewDefaultColor when no explicit thumb
     * colours were set.
     */
    private Drawable mUserThumb;
    private ValueAnimator translateAnimator;
    private ValueAnimator mThumbAnimator;
    private ValueAnimator mShrinkThumbAnimator;
    /**
     * Current thumb; its bounds are in content coordinates (padding excluded) because drawThumb
     * translates the canvas by the padding before drawing it.
     */
    private Drawable mThumb;
    private Drawable mTickMark;
    private Drawable mUserProgressDrawable;

    private boolean mIsDragging;
    /**
     * Progress change per key press; it starts at 1 and is not reassigned in this class.
     */
    private int mKeyProgressIncrement = 1;
    private boolean mIsTouching;
    /**
     * Finger x during a drag, or INVALID_MOVING_X when no drag is active; setProgressInternal
     * compares it with mLastMovingX to get the drag direction, and the sentinel also marks the
     * value as outside the track so no vibration fires.
     */
    private float mMovingX = -10000;
    private float mLastMovingX = -10000;
    private OnTickChangeListener mOnSeekBarChangeListener;
    /**
     * Alpha factor for the progress drawable while disabled: 255 * 0.5 gives 127.
     */
    private float mDisabledAlpha = 0.5f;
    private int mScaledTouchSlop;
    private float mTouchDownY;
    private float mTouchDownX;
    /**
     * Set when vertical movement exceeds the slop before the thumb was enlarged; the rest of the
     * gesture is then ignored until ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean mIsTouchAbandoned = false;
    /**
     * Fraction of the track width between the thumb position and the touch-down point, added to
     * every tracked fraction so the thumb keeps its distance from the finger instead of jumping
     * under it.
     */
    private float mTouchThumbOffset = 0.0f;
    /**
     * Extra shift in progress units, added in trackTouchEvent only when the touch x lies inside
     * the track.
     */
    float mTouchProgressOffset;
    /**
     * Orientation that the cached mask bitmap was built for; onConfigurationChanged compares
     * against it.
     */
    private int oldOrientation;
    private PathInterpolator mTranslateInterpolator;
    private int translate_anim_time;
    private int shrink_anim_time;
    /**
     * Animated thumb size; setThumbPos uses mCurrentThumbHeight for both the width and height of
     * the thumb bounds.
     */
    private int mCurrentThumbWidth;
    private int mCurrentThumbHeight;
    /**
     * Base thumb size captured by the enlarge animator and used by the shrink animator as its
     * target.
     */
    private int mThumbWidth;
    private int mThumbHeight;

    /**
     * Progress value of each tick; drawn as dots, used for snapping and vibration, and indexed by
     * mCurrentTick.
     */
    private int[] mTickProgress;
    /**
     * Index into mTickProgress whose value is applied as progress at the next draw while
     * mRefreshTick is set.
     */
    private int mCurrentTick;
    /**
     * Snap distance of 2dp in pixels; setProgressInternal converts it to progress units per
     * current width.
     */
    private static final int STICK_TO_GAP = ColorResUtils.dpToPx(2);
    private static final int INVALID_MOVING_X = -10000;

    /**
     * Rects supplied by the caller through setSystemGestureExclusionRects, merged with the thumb
     * rect on every update.
     */
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();
    private final List<Rect> mGestureExclusionRects = new ArrayList<>();
    private final Rect mThumbRect = new Rect();
    private int mThumbExclusionMaxSize;
    /**
     * Set to true in the constructor, so RTL layouts always mirror thumb, ticks and touch mapping.
     */
    private boolean mMirrorForRtl = false;
    /**
     * Set by setTickProgress and consumed by drawTickMarks, which then moves progress to the
     * selected tick.
     */
    private boolean mRefreshTick = false;
    private static final int NO_ALPHA = 255;
    /**
     * -1 means unset; setupVigourTheme replaces any non-positive value with a dimension resource.
     */
    private int maxHeight = -1;
    private int minHeight = -1;
    private Bitmap mMaxSrcBitmap;
    private Bitmap mMinSrcBitmap;
    private Bitmap mMidSrcBitmap;
    /**
     * Height of the mask drawn by drawCircleRect; it starts equal to minHeight and the mask is
     * drawn only when it is larger.
     */
    private int currentHeigh;
    private int midSrcHeight;
    private int minSrcHeight;
    private Paint mPaint;
    /**
     * Thumb x in unmirrored content pixels, recomputed by setThumbPos and used to hit-test the
     * touch-down point.
     */
    private int currentThumbPosition = 0;
    private Vibrator mVibrator;
    /**
     * Progress, direction (0 for isGrow, 1 otherwise) and tick index of the last vibration; -1
     * means none yet, so the first tick reached after setTickProgress can vibrate.
     */
    private int mPreVibratorProgress = -1;
    private int mPreVibratorDirection = -1;
    private int mPreVibratorTick = -1;
    /**
     * Re-arms vibration once progress has moved more than three snap gaps away from the last
     * vibration point.
     */
    private boolean allowVibratorTick = false;
    private boolean enableVibrator = true;
    /**
     * Records which look the caller chose, so setSeekbarViewDefaultColor can restore it with the
     * priority colours, user thumb, then theme accent.
     */
    private boolean isSetThumbColor = false;
    private boolean isThumbFromUser = false;
    private boolean isProgressDrawableFromUser = false;
    /**
     * Thumb built from theme resources when isApplyGlobalTheme is true; while non-null it
     * overrides every thumb colour change and disables the size animations.
     */
    private StateListDrawable mGlobalThemeDrawable;
    /**
     * True from the moment the thumb starts enlarging until startShrinkAnim clears it;
     * onTouchEvent uses it to know whether the touch grabbed the thumb.
     */
    private boolean startStrengthenAnim = false;
    private boolean isFollowSystemColor = false;
    /**
     * Optional prefix joined to the accessibility role description with a comma.
     */
    private String mBroadcastComponentName;
    private boolean isHover = false;
    /**
     * Result of NightModeUtils.isNightMode at construction; when true the constructor tries to
     * build mGlobalThemeDrawable.
     */
    private boolean isApplyGlobalTheme;
    /**
     * Reused for each accessibility node build; it is cleared with setLength(0) before use.
     */
    private StringBuilder accessibilityBuilder = new StringBuilder();
    public VTickProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Delegates with the default style resource for both the style attribute and style resource
     * arguments.
     */
    public VTickProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VTickProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    /**
     * Installs the thumb before setupVigourTheme runs, because setupVigourTheme reads mThumb's
     * intrinsic size and would fail on a null thumb.
     */
    public VTickProgressBar(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DebugLog.d(TAG, "init");
        isApplyGlobalTheme = NightModeUtils.isNightMode(context);
        ReflectUtils.setFlags(this, 0);
        mContext = context;

        // Looks up the normal and selected thumb images by name; the pressed state reuses the
        // normal image, and the theme thumb is installed only when a drawable could be built.
        if (isApplyGlobalTheme) {
            int normalId = NightModeUtils.getResourceId(context, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            NightModeUtils.getResourceId(mContext, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int selectedId = NightModeUtils.getResourceId(mContext, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            // 按下态沿用常态图
            mGlobalThemeDrawable = SeekbarDrawables.createPressedStateDrawable(ColorResUtils.getDrawable(mContext, normalId),
                    ColorResUtils.getDrawable(mContext, normalId), ColorResUtils.getDrawable(mContext, selectedId));
            if (mGlobalThemeDrawable != null) {
                setThumbInternal(mGlobalThemeDrawable);
            }
        }

        // Falls back to vector thumbs tinted with the track gradient colours for the enabled and
        // disabled states.
        if (!isApplyGlobalTheme || mGlobalThemeDrawable == null) {
            Drawable normal = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5));
            Drawable disable = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5));
            setThumbInternal(SeekbarDrawables.createStateDrawable(context, normal, disable));
        }
        mMirrorForRtl = true;
        // Tick mark is a square shape whose side is the gear width dimension.
        setTickMark(SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5), false, 0));
        Drawable testProgress = getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5);
        // Corner radius of half the gear width makes the track ends fully round.
        setProgressDrawableInternal(SeekbarDrawables.createRoundedDrawable(mContext, testProgress, getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2));
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_offset));

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);

        // Must follow the thumb setup above, since it reads mThumb.
        setupVigourTheme();
	// Below API 23 mVibrator stays null and vibrate() returns early.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mVibrator = getContext().getSystemService(Vibrator.class);
        }
        setAccessibilityDelegate();
    }


    /**
     * Fills track heights, animation settings and the shared paint; the caller must have set
     * mThumb first.
     */
    private void setupVigourTheme() {
        // 当前orientation和mMaxSrc的原始orientation
        oldOrientation = getResources().getConfiguration().orientation;
        // Keeps a height the caller already set (greater than zero), otherwise loads the dimension
        // resource.
        maxHeight = maxHeight <= 0 ?mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight):maxHeight;
        minHeight = minHeight <= 0 ?mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight):minHeight;
        currentHeigh = minHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above minHeight is also used as the view's minimum width.
            setMinWidth(minHeight);
        }
        // A software layer gives the view its own bitmap, so the DST_IN mask in drawCircleRect
        // composites against this view's pixels only.
        setLayerType(LAYER_TYPE_SOFTWARE,null);

        mTranslateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(),
                R.anim.torviria_seekbar_translate_interpolar_rom14_0);
        shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        translate_anim_time = mContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);
        mCurrentThumbHeight = mThumb.getIntrinsicHeight();
        mCurrentThumbWidth = mThumb.getIntrinsicWidth();
        // Shared by makeSrc, makeCircleSrc and drawCircleRect; drawCircleRect resets it before
        // masking and clears the xfermode afterwards.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 设置最大高度
     */
    @Override
    public void setMaxHeight(int height) {
        // Only stores the value; it is read by resetSrcBitmap at the next size change.
        maxHeight = height;
    }

    /**
     * 设置最小高度
     */
    @Override
    public void setMinHeight(int height) {
        // Also resets the mask height, so drawCircleRect's condition currentHeigh > minHeight is
        // false until currentHeigh is raised.
        minHeight = height;
        currentHeigh = height;
    }

    /**
     * 设置thumb颜色
     */
    private void changeThumbColor(int enableColor, int disableColor) {
        // The theme thumb takes priority, so any passed colours are ignored while it exists.
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            setThumbInternal(mGlobalThemeDrawable);// 恢复默认滑块色
            return;
        }

        Drawable normal = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", enableColor);
        Drawable disable = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", disableColor);
        setThumbInternal(SeekbarDrawables.createStateDrawable(mContext, normal, disable));
    }

    /**
     * 设置thumb启用和禁用时的颜色
     */
    public void setThumbColor(int enableColor, int disableColor) {
        // The colours are stored even when not applied, so they can be applied later when system
        // colour following is turned off.
        isSetThumbColor = true;
        mEnableColor = enableColor;
        mDisableColor = disableColor;
        boolean isSystemColorEnable = ThemeIconUtils.isSystemColorSupported();
        int primaryColor = ThemeIconUtils.getSystemPrimaryColor();
        // While following a valid system primary colour (not -1), the system colour stays on the
        // thumb.
        if (isFollowSystemColor && isSystemColorEnable && primaryColor != -1) {
            return;
        }
        changeThumbColor(enableColor, disableColor);
        // Recomputes bounds because the rebuilt thumb may differ in size.
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * 设置用户自定义的thumb
     */
    public void setThumb(Drawable thumb) {
        isThumbFromUser = true;
        mUserThumb = thumb;
        setThumbInternal(thumb);
    }

    /**
     * Moves the drawable callback from the old thumb to the new one, requests layout only when the
     * intrinsic size changes, and copies the view's drawable state only when an existing thumb is
     * replaced. A null argument clears the old thumb's callback but leaves mThumb unchanged.
     */
    public void setThumbInternal(Drawable thumb) {
        Drawable old = mThumb;
        boolean needUpdate = false;

        if (old != null && thumb != old) {
            old.setCallback(null);
            needUpdate = true;
        }

        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            if (needUpdate
                    && (thumb.getIntrinsicWidth() != old.getIntrinsicWidth()
                    || thumb.getIntrinsicHeight() != old.getIntrinsicHeight())) {
                requestLayout();
            }

            mThumb = thumb;
            invalidate();

            if (needUpdate) {
                if (thumb != null && thumb.isStateful()) {
                    thumb.setState(getDrawableState());
                }
            }
        }
    }

    /**
     * 设置用户自定义的进度条drawable
     *
     * @param d 进度条drawable
     */
    @Override
    public void setProgressDrawable(Drawable d) {
        // Remembered so setSeekbarViewDefaultColor can restore it after a system colour change.
        isProgressDrawableFromUser = true;
        mUserProgressDrawable = d;
        setProgressDrawableInternal(d);
    }

    /**
     * Used for themed tracks so they are not recorded as user drawables.
     */
    private void setProgressDrawableInternal(Drawable d) {
        super.setProgressDrawable(d);
    }

    /**
     * 获取thumb
     *
     * @return 当前thumb
     */
    public Drawable getThumb() {
        return mThumb;
    }

    /**
     * 获取thumb偏移量
     *
     * @return thumb偏移量
     */
    public int getThumbOffset() {
        return mThumbOffset;
    }

    /**
     * 设置Thumb的偏移量
     *
     * @param thumbOffset Thumb的偏移量
     */
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * 设置Tick突变点
     *
     * @param ticks   Tick设置数组
     * @param current 当前进行的Tick
     */
    public void setTickProgress(int[] ticks, int current) {
        // Only stores the array reference and index; the progress itself moves at the next onDraw
        // through mRefreshTick. Vibration memory is reset so the first tick reached vibrates.
        mTickProgress = ticks;
        mCurrentTick = current;
        mRefreshTick = true;
        mPreVibratorProgress = -1;
        mPreVibratorDirection = -1;
        mPreVibratorTick = -1;
        invalidate();
    }

    /**
     * Returns the first index whose value equals progress, else -1; for ticks {0, 50, 100},
     * progress 50 gives 1 and 40 gives -1.
     */
    private int getLevel(int progress) {
        int count = mTickProgress.length;
        for (int i = 0; i < count; i++) {
            if (progress == mTickProgress[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Swaps the callback from the old tick mark to the new one and syncs its layout direction and
     * state.
     */
    public void setTickMark(Drawable tickMark) {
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

    public Drawable getTickMark() {
        return mTickMark;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidation requests from the thumb and tick mark reach this view.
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

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        // With the default factor of 0.5, a disabled view draws the track at alpha 127; a factor
        // of 1 or more leaves the alpha untouched.
        if (progressDrawable != null && mDisabledAlpha < 1.0f) {
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }
        Drawable thumb = mThumb;
        if (thumb != null && thumb.isStateful()) {
            if (thumb.setState(getDrawableState())) {
                invalidateDrawable(thumb);
            }
        }
        Drawable mMark = mTickMark;
        if (mMark != null && mMark.isStateful()) {
            if (mMark.setState(getDrawableState())) {
                invalidateDrawable(mMark);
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

    /**
     * Both thumb placement and mask bitmaps depend on width, so they are rebuilt on every size
     * change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbAndTrackPos(w, h);
        resetSrcBitmap();
    }

    /**
     * Builds the mask bitmaps across the content width; with minHeight 4 and maxHeight 12, the
     * heights are 12, (4 + 12) / 2 = 8 and (12 + 8) / 2 = 10. Nothing is built when the content
     * width or currentHeigh is not positive.
     */
    private void resetSrcBitmap() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (w <= 0 || currentHeigh <= 0) {
            return;
        }
        int h;
        h = maxHeight;
        minSrcHeight = (minHeight + h) / 2;
        midSrcHeight = (h + minSrcHeight) / 2;
        if (h > 0) {
            mMaxSrcBitmap = makeSrc(w, h);
        }
        if (minSrcHeight > 0) {
            mMinSrcBitmap = makeSrc(w, minSrcHeight);
        }

        if (midSrcHeight > 0) {
            mMidSrcBitmap = makeSrc(w, midSrcHeight);
        }
    }

    /**
     * Draws a full-width pill whose corner radius is half its height.
     */
    private Bitmap makeSrc(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        ReflectUtils.setFlags(c, 0);
        mPaint.setColor(Color.RED);
        c.drawRoundRect(0, 0, w, h, h / 2, h / 2, mPaint);
        return bitmap;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the max bitmap built for the old orientation; resetSrcBitmap rebuilds it at the
        // next size change.
        if (oldOrientation != newConfig.orientation) {
            mMaxSrcBitmap = null;
            oldOrientation = newConfig.orientation;
        }
    }

    /**
     * 根据控件尺寸更新进度条和thumb的位置
     */
    private void updateThumbAndTrackPos(int w, int h) {
        // Centres the thinner of track and thumb inside the taller one; with padded height 40,
        // track 4 and thumb 20, the thumb top is (40 - 20) / 2 = 10 and the track top is 10 + (20
        // - 4) / 2 = 18.
        final int paddedHeight = h - getPaddingTop() - getPaddingBottom();

        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = mThumb;

        // The track never exceeds the padded height even if the maximum height is larger.
        final int trackHeight = Math.min(getMaxHeightCompat(), paddedHeight);
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();

        int trackOffset;
        int thumbOffset;
        if (thumbHeight > trackHeight) {
            thumbOffset = (paddedHeight - thumbHeight) / 2;
            trackOffset = thumbOffset + (thumbHeight - trackHeight) / 2;
        } else {
            trackOffset = (paddedHeight - trackHeight) / 2;
            thumbOffset = trackOffset + (trackHeight - thumbHeight) / 2;
        }

        if (track != null) {
            // Track bounds start at x 0, relative to the padded content origin.
            final int trackWidth = w - getPaddingEnd() - getPaddingStart();
            track.setBounds(0, trackOffset, trackWidth, trackOffset + trackHeight);
        }
        if (thumb != null) {
            setThumbPos(w, thumb, getScale(), thumbOffset);
        }
    }

    /**
     * Fraction of the range covered by progress; with min 0, max 100 and progress 25 it returns
     * 0.25, and an empty or inverted range gives 0 rather than dividing by zero.
     */
    private float getScale() {
        final int min = getMinCompat();
        final int max = getMax();
        final int range = max - min;
        return range > 0 ? (getProgress() - min) / (float) range : 0;
    }

    /**
     * Places the thumb at scale times the content width; with width 200 and scale 0.25 the
     * position is 50, mirrored to 150 in RTL. An offset of Integer.MIN_VALUE keeps the previous
     * top and bottom, for progress updates that don't change layout.
     */
    private void setThumbPos(int w, Drawable thumb, float scale, int offset) {
        final int thumbWidth = w - getPaddingLeft() - getPaddingRight();
        int mAvailableThumbWidth = thumbWidth;
        currentThumbPosition = (int) (scale * mAvailableThumbWidth + 0.5f);
        final int top, bottom;
        if (offset == Integer.MIN_VALUE) {
            final Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            // Centres an enlarged thumb on its unenlarged slot; intrinsic height 20 and current
            // height 24 give top = offset - 2.
            top = offset + (thumb.getIntrinsicHeight() - mCurrentThumbHeight) / 2;
            bottom = top + mCurrentThumbHeight;
        }

        // RTL下镜像thumb位置
        final int left = (isLayoutRtl() && mMirrorForRtl)
                ? mAvailableThumbWidth - currentThumbPosition : currentThumbPosition;
        // Width equals mCurrentThumbHeight, so the bounds are square; drawThumb shifts left by
        // half of it so the thumb centres on the position.
        final int right = left + mCurrentThumbHeight;

        final Drawable background = getBackground();
        if (background != null) {
            // Converts thumb bounds to view coordinates so a ripple background follows the thumb.
            final int offsetX = getPaddingLeft() - mThumbOffset;
            final int offsetY = getPaddingTop();
            background.setHotspotBounds(left + offsetX, top + offsetY,
                    right + offsetX, bottom + offsetY);
        }

        thumb.setBounds(left, top, right, bottom);
        updateGestureExclusionRects();
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void setSystemGestureExclusionRects(List<Rect> rects) {
        // Keeps the caller's rects so each later thumb move can merge them with the thumb rect.
        mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    /**
     * Sends only the caller's rects when there is no thumb; nothing is sent below API 29.
     */
    private void updateGestureExclusionRects() {
        Drawable mThumb = this.mThumb;
        if (mThumb == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                super.setSystemGestureExclusionRects(mUserGestureExclusionRects);
            }
            return;
        }
        int mThumbExclusionMaxSize = this.mThumbExclusionMaxSize;

        mGestureExclusionRects.clear();
        // Converts the thumb bounds to view coordinates and grows them to at least min(view
        // height, max exclusion size) so edge swipes don't steal drags; mThumbRect is reused, so
        // the list always holds the same instance.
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
     * Grow a {@link Rect} so that it is at least a certain size in both directions.
     *
     * @param originalRect the bounds of original rect
     * @param newHeight    the minimum size of the new rect
     */
    public void growRectTo(Rect originalRect, int newHeight) {
        int growY = newHeight - originalRect.height();
        if (growY > 0) {
            originalRect.top -= (growY + 1) / 2;
            originalRect.bottom += (growY) / 2;
        }
        int growX = newHeight - originalRect.width();
        if (growX > 0) {
            originalRect.left -= (growX + 1) / 2;
            originalRect.right += (growX) / 2;
        }
    }


    /**
     * Order matters: ticks draw over the track, the mask then clips both, and the thumb is drawn
     * last so it stays unmasked on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        ReflectUtils.setFlags(canvas, 0);
        super.onDraw(canvas);
        drawTickMarks(canvas);
        drawCircleRect(canvas);
        drawThumb(canvas);
    }

    /**
     * Draws a white pill with DST_IN so the pixels already drawn are kept only inside the pill's
     * shape. The bitmap is recreated on every call and aligned to the track's top edge when a
     * track exists; in RTL it starts mThumbOffset further left, since pixW includes that offset.
     */
    private void drawCircleRect(Canvas canvas) {
        int pixW = getWidth() - getPaddingLeft() - getPaddingRight() + mThumbOffset;
        if (minHeight <= 0 || currentHeigh <= minHeight || pixW <= 0) {
            return;
        }

        mMidSrcBitmap = makeCircleSrc(pixW, currentHeigh);
        int top = (getHeight() - currentHeigh - 1) / 2;
        if (getCurrentDrawableCompat() != null) {
            top = getCurrentDrawableCompat().getBounds().top;
        }

        // 画笔抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Clears colour and xfermode left from earlier use before the mask is applied.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(mXfermode);
        if (isLayoutRtl() && mMirrorForRtl) {
            canvas.drawBitmap(mMidSrcBitmap,
                    getPaddingLeft() - mThumbOffset, top, mPaint);
        } else {
            canvas.drawBitmap(mMidSrcBitmap,
                    getPaddingLeft(), top, mPaint);
        }
        // Cleared so later makeSrc or makeCircleSrc calls draw with normal compositing.
        mPaint.setXfermode(null);
    }

    /**
     * Recycles the previous mid bitmap before allocating a new one, so no earlier reference to
     * mMidSrcBitmap may be drawn afterwards.
     */
    private Bitmap makeCircleSrc(int w, int h) {
        if (mMidSrcBitmap != null) {
            mMidSrcBitmap.recycle();
        }
        mMidSrcBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mMidSrcBitmap);
        ReflectUtils.setFlags(c, 0);
        mPaint.setColor(Color.WHITE);

        c.drawRoundRect(0, 0, w, h, h / 2, h / 2, mPaint);
        return mMidSrcBitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ReflectUtils.setFlags(canvas, 0);
        super.dispatchDraw(canvas);
    }

    /**
     * Applies a pending setTickProgress before drawing, which may notify the listener from inside
     * onDraw. Spacing is pixels per progress unit: content width 200 and range 0..100 give 2, so
     * ticks {0, 50, 100} draw at 0, 100 and 200 from the first dot.
     */
    private void drawTickMarks(Canvas canvas) {

        if (mTickMark != null) {
            if (mRefreshTick) {
                setProgressInternal(mTickProgress[mCurrentTick], true, false);
                mRefreshTick = false;
            }
            ReflectUtils.setFlags(canvas, 0);
            final int count = mTickProgress.length;
            if (count > 0) {
                final int w = mTickMark.getIntrinsicWidth();
                final int h = mTickMark.getIntrinsicHeight();
                // Falls back to a half size of 1 when the drawable reports no intrinsic size (-1).
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                // Bounds are centred on the origin so each translate puts the dot's centre on its
                // tick.
                mTickMark.setBounds(-halfW, -halfH, halfW, halfH);
                final float spacing = ((float) (getWidth() - getPaddingLeft() - getPaddingRight()))
                        / ((float) (getMax() - getMinCompat()));
                final int saveCount = canvas.save();
                // RTL starts at the right end of the content, half a dot inside, and steps
                // leftwards by the same spacing.
                if (isLayoutRtl() && mMirrorForRtl) {
                    canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft()
                            - halfW, getHeight() / 2.0f);
                    canvas.translate(-spacing * (mTickProgress[0] - getMinCompat()), 0);
                    for (int i = 0; i < count; i++) {
                        // A last tick equal to max is pulled one dot width inwards so it stays
                        // inside the track end.
                        if (i == count - 1) {
                            if (mTickProgress[i] == getMax()) {
                                canvas.translate(w, 0);
                            }
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(-spacing * (mTickProgress[i + 1] - mTickProgress[i]), 0);
                        }
                    }
                } else {
                    canvas.translate(getPaddingLeft() + halfW, getHeight() / 2.0f);
                    canvas.translate(spacing * (mTickProgress[0] - getMinCompat()), 0);
                    for (int i = 0; i < count; i++) {
                        if (i == count - 1) {
                            if (mTickProgress[i] == getMax()) {
                                canvas.translate(-w, 0);
                            }
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(spacing * (mTickProgress[i + 1] - mTickProgress[i]), 0);
                        }
                    }
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Translates by the padding minus half the thumb size, so a thumb whose left edge is at its
     * position is drawn centred on it.
     */
    void drawThumb(Canvas canvas) {
        if (mThumb != null) {

            final int saveCount = canvas.save();
            canvas.translate(getPaddingLeft() - mCurrentThumbHeight / 2,
                    getPaddingTop());
            mThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * While false, which it stays in this class, dispatchTouchEvent blocks parent interception
     * from ACTION_DOWN until ACTION_UP.
     */
    private boolean allowDispatchTouchEvent = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!allowDispatchTouchEvent) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // onTouchEvent runs after this for the same event and also requests disallow
                    // on ACTION_UP and ACTION_CANCEL.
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
        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = mThumb;
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();

        int dw = 0;
        int dh = 0;
        if (track != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), track.getIntrinsicWidth()));
            dh = Math.max(thumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), track.getIntrinsicHeight())));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    /**
     * A disabled view returns false and does not take part in the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                final int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                if (mThumb != null) {
                    // This may be within the padding region.
                    final float progressType = (float) (getProgress() - getMinCompat())
                            / (getMax() - getMinCompat());
                    final float progressTypeOnTrack = event.getX() - getPaddingLeft();
                    mTouchThumbOffset = progressType - (progressTypeOnTrack / trackWidth);
                    if (Math.abs(mTouchThumbOffset * trackWidth) > getThumbOffset()) {
                        mTouchThumbOffset = 0;
                    }
                }
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();

                // A touch within mCurrentThumbHeight pixels of the thumb position (mirrored in
                // RTL) counts as grabbing the thumb and enlarges it at once.
                if (isLayoutRtl() && mMirrorForRtl) {
                    if (Math.abs(mTouchDownX - getPaddingRight() - trackWidth + currentThumbPosition) <= mCurrentThumbHeight) {
                        startStrengthenAnim();
                    }
                } else if (Math.abs(mTouchDownX - getPaddingLeft() - currentThumbPosition) <= mCurrentThumbHeight) {
                    startStrengthenAnim();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsDragging) {
                    mMovingX = event.getX();
                    trackTouchEvent(event, false);
                } else {
                    final float x = event.getX();
                    final float y = event.getY();

                    // y轴位移超过阈值且thumb未放大时，放弃本次手势
                    if (Math.abs(y - mTouchDownY) > mScaledTouchSlop || y < 0) {
                        if (!startStrengthenAnim) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            mIsTouchAbandoned = true;
                            return false;
                        }
                    }

                    if (!mIsTouchAbandoned) {
                        // x轴位移超过阈值时开始拖动
                        if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                            if (!startStrengthenAnim) {
                                startStrengthenAnim();
                            }
                            startDrag(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                // Applies the final finger position, then ends tracking and the pressed state.
                if (mIsDragging) {
                    trackTouchEvent(event, false);
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // compute for animator update the new value of progress
                    mIsDragging = true;
                    onStartTrackingTouch();
                    trackTouchEvent(event, !startStrengthenAnim);
                    mIsDragging = false;
                    if (startStrengthenAnim) {
                        onStopTrackingTouch();
                    }
                }

                startShrinkAnim();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the last progress and only ends tracking and the pressed look.
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                if (mIsDragging) {
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                startShrinkAnim();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Runs only after an enlargement, and not with the theme thumb; the flag is cleared first so
     * the next touch starts fresh. A running enlarge animator is cancelled so both don't write the
     * size fields.
     */
    private void startShrinkAnim() {
        boolean needScaleVigour = startStrengthenAnim;
        startStrengthenAnim = false;
        boolean isNightModePressed = isApplyGlobalTheme && mGlobalThemeDrawable != null;
        if (!isNightModePressed && needScaleVigour) {
            if (mThumbAnimator != null && mThumbAnimator.isRunning()) {
                mThumbAnimator.cancel();
            }

            mShrinkThumbAnimator = ValueAnimator.ofFloat(0, 1);
            final PathInterpolator shrinkInterpolar = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
            mShrinkThumbAnimator.setDuration(250);
            mShrinkThumbAnimator.setInterpolator(shrinkInterpolar);
            mShrinkThumbAnimator.start();
            mShrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();
                    Drawable front = mThumb;
                    if (front != null) {
                        // Each frame closes a factor of the remaining gap; current 24, base 20 and
                        // factor 0.5 give 22, and factor 1 reaches the base size.
                        mCurrentThumbWidth -= (int) (((mCurrentThumbWidth - mThumbWidth) * factor));
                        mCurrentThumbHeight -= (int) (factor * (mCurrentThumbHeight - mThumbHeight));
                    }
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    /**
     * Sets the grab flag even with the theme thumb, so touch handling still treats the thumb as
     * held, though the size only animates without it.
     */
    private void startStrengthenAnim() {
        startStrengthenAnim = true;
        boolean isNightModePressed = isApplyGlobalTheme && mGlobalThemeDrawable != null;
        if (!isNightModePressed) {
            shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
            mThumbAnimator = ValueAnimator.ofFloat(0, 1);
            final PathInterpolator stretchInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
            mThumbAnimator.setInterpolator(stretchInterpolator);
            mThumbAnimator.setDuration(shrink_anim_time);
            final int dpRadius = SeekbarDrawables.dpToPx(mContext, 4);
            mThumbAnimator.start();
            mThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Re-reads the base size each frame and adds 4dp times the factor; base 20px
                    // with 4dp = 8px at factor 0.5 gives 24px.
                    float factor = (float) animation.getAnimatedValue();
                    Drawable front = mThumb;
                    if (front != null) {
                        mThumbWidth = mThumb.getIntrinsicWidth();
                        mThumbHeight = mThumb.getIntrinsicHeight();
                        mCurrentThumbWidth = mThumbWidth + (int) (dpRadius * factor);
                        mCurrentThumbHeight = mThumbHeight + (int) (factor * dpRadius);
                    }
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    /**
     * Marks the drag and notifies the listener before the first position update, so the listener
     * receives start before any progress change.
     */
    private void startDrag(MotionEvent event) {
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

    /**
     * Per-frame update for the tap animation: sets progress without snapping, vibration or
     * listener calls and keeps the thumb's vertical bounds.
     */
    private boolean setProgressInternal(int progress, boolean animate) {
        setProgressCompat(progress, animate);
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    public boolean setProgressInternal(int progress,
                                       boolean animate, boolean fromUser) {
        return setProgressInternal(progress, animate, fromUser, false);
    }

    /**
     * Central progress update for touch, keys, accessibility and tick refresh: snaps to a tick in
     * the direction of travel, handles vibration, notifies the listener and moves the thumb.
     * fixProgress forces the listener call and skips vibration.
     */
    public boolean setProgressInternal(int progress,
                                       boolean animate, boolean fromUser, boolean fixProgress) {
        // get old progress
        int oldProgress = getProgress();
        // Converts the 2dp snap distance to progress units; range 100, width 200px and a 4px gap
        // give 100 * 4 / 200 = 2. With no width it uses range / 100, which is 0 for ranges under
        // 100, and then nothing snaps.
        int width = getWidth() - getPaddingEnd() - getPaddingStart();
        if (width > 0) {
            mStickProgressGap = ((getMax() - getMinCompat()) * STICK_TO_GAP) / width;
        } else {
            mStickProgressGap = ((getMax() - getMinCompat()) / 100);
        }

        // isGrow means the finger moved left since the last call; with both values at the sentinel
        // it is false.
        boolean isGrow = (mMovingX < mLastMovingX);
        final int count = mTickProgress.length;
        for (int i = 0; i < count; i++) {
            // 靠近档位点时吸附到档位点
            if (Math.abs(progress - mTickProgress[i]) < mStickProgressGap) {
                boolean adjustNeeded = false;
                if (isLayoutRtl() && mMirrorForRtl) {
                    adjustNeeded = (isGrow) ? progress < mTickProgress[i] : progress > mTickProgress[i];
                } else {
                    // In left-to-right layout snapping only pulls progress onto a tick it is
                    // approaching: moving right with tick 50 and gap 2, 49 becomes 50 while 51
                    // stays 51. RTL mirrors the comparisons.
                    adjustNeeded = (isGrow) ? progress > mTickProgress[i] : progress < mTickProgress[i];
                }
                if (adjustNeeded) {
                    progress = mTickProgress[i];
                }
            }
        }

        // Remembered so the next call can compare against it to find the direction.
        mLastMovingX = mMovingX;
        setProgressCompat(progress, fromUser);

        int w = getWidth();
        boolean beyondEdges;
        // A finger outside the track's x range, including the -10000 sentinel used outside drags,
        // counts as beyond the edges and suppresses vibration.
        if (isLayoutRtl() && mMirrorForRtl) {
            beyondEdges = mMovingX > w - getPaddingLeft()
                    || mMovingX < getPaddingLeft();
        } else {
            beyondEdges = mMovingX > w - getPaddingRight()
                    || mMovingX < getPaddingLeft();
        }
        final int countTicks = mTickProgress.length;
        if (!fixProgress && !beyondEdges) {
            int tickTemp = -1;
            for (int i = 0; i < countTicks; i++) {
                // Picks the last tick within three snap gaps of progress; with a gap of 2 that is
                // 6 units.
                if (Math.abs(progress - mTickProgress[i]) < 3 * mStickProgressGap) {
                    tickTemp = i;
                }
            }
            if (Math.abs(progress - mPreVibratorProgress) > 3 * mStickProgressGap
                    && mPreVibratorProgress != -1) {
                allowVibratorTick = true;
            }

            // In left-to-right layout these two checks block the re-arm once progress has passed
            // the tick in the direction of travel, so vibration fires on the approach side.
            if (tickTemp != -1 && isGrow && progress < mTickProgress[tickTemp]) {
                allowVibratorTick = false;
            }

            if (tickTemp != -1 && !isGrow && progress > mTickProgress[tickTemp]) {
                allowVibratorTick = false;
            }

            // Vibrates near a tick when either the direction and the tick both differ from the
            // last vibration, or the re-arm flag is set, then records this vibration.
            if ((tickTemp != -1) && (mPreVibratorDirection != (isGrow ? 0 : 1)
                    && (tickTemp != mPreVibratorTick) || allowVibratorTick)) {
                vibrate();
                mPreVibratorDirection = (isGrow ? 0 : 1);
                allowVibratorTick = false;
                mPreVibratorProgress = progress;
                mPreVibratorTick = tickTemp;
            }
        }

        // Fires when progress really changed, or always with fixProgress; negative progress is
        // reported as 0, and the animate flag goes in the listener's fromUser slot.
        if (mOnSeekBarChangeListener != null && (oldProgress != getProgress() || fixProgress)) {
            boolean needNormalProgress = (getProgress() >= 0);
            mOnSeekBarChangeListener.onProgressChanged(this,
                    needNormalProgress ? getProgress() : 0,
                    animate);
        }

        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);

        // Since we draw translated, the drawable's bounds that it signals
        // for invalidation won't be the actual bounds we want invalidated,
        // so just invalidate this whole view.
        invalidate();
        return true;
    }

    /**
     * Maps the finger x to a fraction of the track, clamped to 0 or 1 outside it without offsets;
     * with left padding 10, track 200, x 110 and no offset the fraction is 0.5, which is progress
     * 50 for 0..100. RTL mirrors the fraction.
     */
    private void trackTouchEvent(final MotionEvent event,
                                 final boolean animate) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        final int width = getWidth();
        final int trackWidth = width - getPaddingLeft() - getPaddingRight();

        float progressType;
        float progressTypeOnTrack;
        // 只有触点在轨道内时才叠加进度偏移
        float progressOffset = 0;
        final boolean mIsRtl = isLayoutRtl();
        if (mIsRtl && mMirrorForRtl) {
            if (x > width - getPaddingLeft()) {
                progressType = 0;
            } else if (x < getPaddingLeft()) {
                progressType = 1;
            } else {
                progressTypeOnTrack = trackWidth - (float) x + getPaddingLeft();
                progressType = (progressTypeOnTrack / (float) trackWidth + mTouchThumbOffset);
                progressOffset = mTouchProgressOffset;
            }
        } else {
            if (x < getPaddingLeft()) {
                progressType = 0;
            } else if (x > width - getPaddingRight()) {
                progressType = 1;
            } else {
                progressType = (float) (x - getPaddingLeft()) / (float) trackWidth + mTouchThumbOffset;
                progressOffset = mTouchProgressOffset;
            }
        }

        final float progressFimal = progressType * (getMax() - getMinCompat()) + getMinCompat();
        final float scale = progressFimal + progressOffset;
        setHotspot(x, y);
        // Animates from the current progress to the target with the translate interpolator; frames
        // use the light two-argument update, and end or cancel applies the target with fixProgress
        // and ends tracking.
        if (animate) {
            translateAnimator = ValueAnimator.ofFloat(getProgress(), scale);
            translateAnimator.setInterpolator(mTranslateInterpolator);
            translateAnimator.setDuration(translate_anim_time);
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator val) {
                    final float progress = (float) val.getAnimatedValue();
                    setProgressInternal(Math.round(progress), false);
                }
            });
            translateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setProgressInternal(Math.round(scale), true, false, true);
                    onStopTrackingTouch();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setProgressInternal(Math.round(scale), true, false, true);
                    onStopTrackingTouch();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            if (translateAnimator != null && translateAnimator != null) {
                translateAnimator.start();
            }
        } else {
            if (!mIsTouching) {
                setProgressInternal(Math.round(scale), true, false, false);
            } else {
                setProgressInternal(Math.round(scale), true, false, false);
            }
        }

    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int increment = mKeyProgressIncrement;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MINUS:
                    increment = -increment;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_EQUALS:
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
     * Hook called after key and accessibility steps; it does nothing here.
     */
    void onKeyChange() {

    }

    public void setOnSeekBarChangeListener(OnTickChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    /**
     * Snap distance in progress units, recomputed on each setProgressInternal call from the
     * current width.
     */
    private int mStickProgressGap;

    /**
     * 经过档位点时振动
     */
    private void vibrate() {
        if (!enableVibrator) {
            return;
        }
        String resID = "persist.vivo.support.lra";
        boolean res_LRA = "1".equals(SeekbarDrawables.getSystemProperty(resID, "0"));
        if (mVibrator == null || !res_LRA) {
            return;
        }
        boolean isTouchVibeEnable =
                Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
        if (!isTouchVibeEnable) {
            return;
        }
        Class vibrator = mVibrator.getClass();
        try {
            Method m = vibrator.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
            if (m != null) {
                m.invoke(mVibrator, 0x00000071, -1, -1);
            }
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }
    }

    /**
     * 设置是否振动
     *
     * @param enable true 打开振动
     */
    public void enableVibrator(boolean enable) {
        this.enableVibrator = enable;
    }

    /**
     * @deprecated
     * 跟随系统色
     * @param enable
     */
    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }

    /**
     * 设置跟随系统色
     * @param enable
     */
    public void setFollowSystemColor(boolean enable) {
        // A repeated value returns early so colours are not rebuilt.
        if (isFollowSystemColor == enable) {
            return;
        }
        isFollowSystemColor = enable;
        setColorFromSystem();
    }

    /**
     * 设置系统色
     */
    private void setColorFromSystem() {
        // ThemeIconUtils chooses which callback runs; each one routes to one of the colour methods
        // below.
        ThemeIconUtils.applySystemColors(getContext(), isFollowSystemColor, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                setSeekbarViewDefaultColor();
            }

            @Override
            public void setSystemColorRom13AndLess(float currentVersion) {
                setSeekbarSystemColorRom13AndLess(currentVersion);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] seekbarArray) {
                setSeekbarSystemColorByDayModeRom14(seekbarArray);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] seekbarArray) {
                setSeekbarSystemColorNightModeRom14(seekbarArray);
            }
        });
    }


    /**
     * 设置默认色，传了颜色就用传的颜色，没传颜色就设置主题色
     */
    private void setSeekbarViewDefaultColor() {
        // Restores the user's track, then the thumb by priority: explicit colours, user thumb,
        // theme accent. A zero accent leaves the current thumb unchanged.
        if (isProgressDrawableFromUser && mUserProgressDrawable != null) {
            setProgressDrawableInternal(mUserProgressDrawable);
        }
        if (isSetThumbColor) {
            changeThumbColor(mEnableColor, mDisableColor);
        } else {
            if (isThumbFromUser && mUserThumb != null) {
                setThumbInternal(mUserThumb);
                return;
            }
            int seekbarThemeColor = ThemeIconUtils.getThemeAccentColor(mContext);
            if (seekbarThemeColor != 0) {
                changeThumbColor(seekbarThemeColor, seekbarThemeColor);
            }
        }
    }

    /**
     * 开启系统色,系统色rom13_5及以前
     */
    private void setSeekbarSystemColorRom13AndLess(float currentVersion) {
        int seekbarThemeColor = ThemeIconUtils.getSystemPrimaryColor();
        // -1 means no system colour is available, so the current thumb stays.
        if (seekbarThemeColor == -1) {
            return;
        }
        changeThumbColor(seekbarThemeColor, seekbarThemeColor);
    }

    /**
     * 开启系统色,系统色rom14以及以后日间模式
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] seekbarArray) {
        // Reads thumb, track and tick colours from fixed slots of the array, so it must hold at
        // least 12 entries; the night variant below reads slots up to 9.
        changeThumbColor(seekbarArray[2], seekbarArray[2]);//滑块,日间
        //滑轨日间
        Drawable testProgress1 = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", seekbarArray[11]);
        setProgressDrawableInternal(SeekbarDrawables.createRoundedDrawable(mContext, testProgress1, getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2));
        //档位点日间
        mTickMark = SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), seekbarArray[9], false, 0);
        setTickMark(mTickMark);
    }

    /**
     * 开启系统色,系统色rom14以及以后夜间模式
     */
    private void setSeekbarSystemColorNightModeRom14(int[] seekbarArray) {
        changeThumbColor(seekbarArray[1], seekbarArray[1]);//滑块，夜间
        //滑轨夜间
        Drawable testProgress1 = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", seekbarArray[7]);

        setProgressDrawableInternal(SeekbarDrawables.createRoundedDrawable(mContext, testProgress1, getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2));
        //档位点夜间
        mTickMark = SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), seekbarArray[9], false, 0);
        setTickMark(mTickMark);
    }

    /**
     * Exposes the view as a SeekBar, with a role description of the optional component name and a
     * localized string, and offers scroll actions only where progress can move.
     */
    public void setAccessibilityDelegate() {
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                if (isEnabled()) {
                    info.setClassName(SeekBar.class.getName());
                    final int progress = getProgress();
                    accessibilityBuilder.setLength(0);
                    if (!TextUtils.isEmpty(mBroadcastComponentName)) {
                        accessibilityBuilder.append(mBroadcastComponentName).append(",");
                    }
                    accessibilityBuilder.append(ColorResUtils.getString(mContext, R.string.torviria_seekbar_string_slide_thumb_rom13_5));
                    info.setRoleDescription(accessibilityBuilder.toString());

                    if (progress > getMinCompat()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                    if (progress < getMax()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }

                    // Removes any scroll action still present at an end, so an action carried in
                    // the base info isn't offered where it can't move.
                    if (progress >= getMax()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    if (progress <= getMinCompat()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                }

                // Set-progress is advertised in every state, enabled or not.
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
            }

            // Scroll actions work only when the bar is enabled and not indeterminate.
            boolean isInteractive() {
                return !isIndeterminate() && isEnabled();
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    isHover = true;
                } else {
                    isHover = false;
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // The base delegate gets the first chance; only the two scroll actions are handled
                // here, and anything else returns false.
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }

                if (!isEnabled()) {
                    return false;
                }

                final int progress = getProgress();
                if (progress <= getMinCompat() && action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
                    return false;
                } else if (progress >= getMax() && action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD) {
                    return false;
                }

                switch (action) {
                    case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
                    case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                        if (!isInteractive()) {
                            return false;
                        }

                        final int range = getMax() - getMinCompat();
                        // Steps 5% of the range, at least 1: range 100 gives 5, range 10 gives
                        // round(0.5) = 1, and range 4 rounds to 0 and becomes 1.
                        int increment = Math.max(1, Math.round(range / 20.0f));
                        if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
                            increment = -increment;
                        }

                        // Goes through the same snapping and listener path as keys; mMovingX is at
                        // its sentinel here, so no vibration fires.
                        if (setProgressInternal(getProgress() + increment, true, true, false)) {
                            onKeyChange();
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Touch gestures call onStartTrackingTouch before any onProgressChanged and end with
     * onStopTrackingTouch; key and accessibility steps send only onProgressChanged.
     */
    public interface OnTickChangeListener {
        void onStartTrackingTouch(VTickProgressBar bar);

        void onProgressChanged(VTickProgressBar bar, int progress, boolean fromUser);

        void onStopTrackingTouch(VTickProgressBar bar);
    }

    /**
     * Read the next time the accessibility node info is built.
     */
    public void setBroadcastComponentName(String broadcastComponentName) {
        this.mBroadcastComponentName = broadcastComponentName;
    }
}
