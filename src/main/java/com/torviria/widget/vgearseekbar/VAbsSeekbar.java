/*
 * Implements a level seekbar that snaps progress to a fixed number of evenly spaced ticks, drawing
 * a tick mark at each level and a thumb over the track drawable. Touch, key and accessibility
 * input all end in setProgressInternal, which turns the requested progress into a tick index in
 * setProgressRom13_5, moves the thumb through setThumbPos, and notifies the SeekbarChangeListener
 * only when the tick index changes. The per-tick progress table mLevelProgress depends on width,
 * tick count and range, and is rebuilt lazily whenever mRemeasure is set by onMeasure or
 * setTickCount. The shared fromKey flag decides whether progress snaps to a level, so every input
 * path sets it before calling setProgressInternal. Thumb, track and tick colors come, in order of
 * precedence, from a theme state drawable, a user color or drawable, or the system palette
 * callbacks.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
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
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class VAbsSeekbar extends VBaseSeekbar {
    private static final String TAG = "vseekbar_4.1.0.0_AbsSeekBar";
    /**
     * Full opacity for the progress drawable while enabled; when disabled, drawableStateChanged
     * uses NO_ALPHA * mDisabledAlpha, e.g. 255 * 0.5 = 127.
     */
    private static final int NO_ALPHA = 255;
    private Drawable mThumb;
    private Drawable mTickMark;
    /**
     * Pixels the thumb may extend past the start and end padding; setThumbPos adds it twice to the
     * travel range, and drawThumb and the exclusion rect subtract it when moving into view
     * coordinates.
     */
    private int mThumbOffset;
    private Drawable mUserProgressDrawable;
    /**
     * Extra progress, in progress units, added by trackTouchEvent only when the touch lies inside
     * the padded track.
     */
    float mTouchProgressOffset;
    private int mScaledTouchSlop;
    /**
     * mThumbHeight and mThumbWidth hold the resting intrinsic thumb size; the two mCurrent fields
     * hold the enlarged size during the press animation, and setThumbPos centers the enlarged
     * bounds on the resting ones.
     */
    private int mThumbHeight;
    private int mThumbWidth;
    private int mCurrentThumbHeight;
    private int mCurrentThumbWidth;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, move and up events
     * feed trackTouchEvent directly.
     */
    private boolean mIsDragging;
    /**
     * True from ACTION_DOWN until up or cancel; setThumbPos never starts the translate animation
     * while it is set, so the thumb follows the finger without lag.
     */
    private boolean mIsTouching;
    private float mTouchDownX;
    private float mTouchDownY;
    private SeekbarChangeListener mOnSeekBarChangeListener;
    /**
     * When false, dispatchTouchEvent asks the parent not to intercept for the whole gesture.
     */
    private boolean allowDispatchTouchEvent = false;
    /**
     * Resting (unenlarged) thumb bounds from the last setThumbPos call; restoring them first lets
     * the Integer.MIN_VALUE path reuse the resting top and bottom.
     */
    private Rect mSavedRect = new Rect();
    private ValueAnimator mThumbAnimator;
    private ValueAnimator mShrinkThumbAnimator;
    private ValueAnimator mThumbTransAnimator;
    private Interpolator mThumbTransInterpolator;
    /**
     * Left edge where the thumb was last placed; it is the start point of the translate animation
     * and only updates when a placement or animation finishes.
     */
    private int mBeforeTransPosition;
    /**
     * Chosen at ACTION_DOWN: mDoThumbAnim when the press lands near the thumb (grow it),
     * mDoThumbTranslateAnim when it lands elsewhere (slide the thumb to the tap).
     */
    private boolean mDoThumbAnim = false;
    private boolean mDoThumbTranslateAnim = false;
    /**
     * Pixels of slack on each side of the thumb within which a press counts as grabbing it.
     */
    private int animaDistance = 80;
    private int mKeyProgressIncrement = 1;
    private float mDisabledAlpha = 0.5f;
    /**
     * Set when the finger drifts vertically before a drag starts; the rest of that gesture then
     * returns false so the parent can scroll.
     */
    private boolean mIsTouchAbandoned = false;
    /**
     * Fraction of the track width between the press point and the thumb, added to every tracked
     * position so a drag that starts slightly off-center does not make the thumb jump.
     */
    private float mTouchThumbOffset = 0.0f;
    /**
     * Exclusion rects supplied by callers; they are merged after the thumb rect in
     * mGestureExclusionRects.
     */
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();
    private final List<Rect> mGestureExclusionRects = new ArrayList<>();
    private final Rect mThumbRect = new Rect();
    private boolean mMirrorForRtl = false;
    /**
     * Upper bound, in pixels, on the size the thumb exclusion rect is grown to.
     */
    private int mThumbExclusionMaxSize;
    /**
     * mTickCount is the number of levels, mCurrentTick the current index in [0, mTickCount - 1],
     * and mLevelProgress the progress value for each index.
     */
    private int mTickCount = 0;
    private int mCurrentTick = 0;
    private int mLevelProgress[];
    /**
     * mRemeasure marks the level table stale (set by onMeasure and setTickCount); mRefreshTick
     * asks the next draw to move progress to mCurrentTick.
     */
    private boolean mRemeasure = false;
    private boolean mRefreshTick = false;
    private boolean enableVibrator = true;
    private boolean mUserThumbColor = false;
    private int mUserThumbColorResId;
    private int mUserThumbInnerColor;
    /**
     * Color and 1-based tick index set by setTickMarkColor; an index of -1 means every tick uses
     * the tinted drawable held in mTintTickMark.
     */
    private int mTickMarkColor = -1;
    private int mTickMarkTintIndex = -1;
    private Drawable mTintTickMark = null;
    private Drawable mUserThumb;
    private boolean isThumbFromUser = false;
    private boolean isProgressDrawableFromUser = false;
    /**
     * True between startThumbAnimation and startShrinkThumbAnimation; while set, vertical drift
     * does not abandon the touch.
     */
    private boolean startStrengthenAnim = false;
    private boolean isFollowSystemColor = false;
    private List<String> mTickContentDes = new ArrayList<>();
    private boolean isHover = false;
    private int shrink_anim_time;
    /**
     * When true, setProgressRom13_5 keeps the raw progress and leaves mCurrentTick and the
     * vibration alone; key input sets it, while touch, accessibility and tick refresh clear it.
     */
    private boolean fromKey = true;
    private boolean isApplyGlobalTheme;
    private Context mContext;
    private StateListDrawable mGlobalThemeDrawable;
    /**
     * Reused buffer for building the accessibility role description.
     */
    private StringBuilder accessibilityBuilder = new StringBuilder();
    private String mBroadcastComponentName;
    private Vibrator mVibrator;
    /**
     * Platform version read once in the constructor; isRom13_5 and isRom13 split it at 13.5.
     */
    private float mRomVersion;
    private boolean isRom13_5;
    private boolean isRom13;

    public VAbsSeekbar(Context context) {
        this(context, null);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DebugLog.debug(TAG, "init");

        // Decides whether the thumb comes from a global theme; when it does, later color calls
        // keep using that theme drawable.
        isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        ReflectUtils.setNightMode(this, 0);
        mContext = context;

        if (isApplyGlobalTheme) {
            // Resolves normal, pressed and selected thumb drawables by name from the theme package
            // and combines them into one state drawable; a null result falls through to the
            // default thumb below.
            int normalId = NightModeUtils.getIdentifier(context, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            int pressedId = NightModeUtils.getIdentifier(context, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int selectedId = NightModeUtils.getIdentifier(context, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            Drawable now = ColorResUtils.getDrawable(mContext, normalId);
            Drawable pressed = ColorResUtils.getDrawable(mContext, pressedId);
            Drawable selected = ColorResUtils.getDrawable(mContext, selectedId);
            StateListDrawable stateListDrawable = SeekbarDrawables.createPressedStateDrawable(now, pressed, selected);
            mGlobalThemeDrawable = stateListDrawable;

            if (stateListDrawable != null) {
                setThumbInternal(stateListDrawable);
            }
        }

        // Default thumb: the vector thumb gets its stroke and fill recolored through the same
        // named path, the stroke with the stroke color and the fill with the thumb color.
        if (!isApplyGlobalTheme || mGlobalThemeDrawable == null) {
            Drawable levelThumb = ColorResUtils.getDrawable(mContext, R.drawable.torviria_seekbar_level_thumb_rom13_5);
            HashMap<String, Integer> thumb = new HashMap<>();
            thumb.put("GEARSEEKBAR_THUMB_ROM13_5", ColorResUtils.getColor(mContext, R.color.torviria_seekbar_strokecolor_seekbar_thumb_rom13_5));
            SeekbarDrawables.strokeVectorColor(levelThumb, thumb);

            HashMap<String, Integer> thumbfill = new HashMap<>();
            thumbfill.put("GEARSEEKBAR_THUMB_ROM13_5", ColorResUtils.getColor(mContext, R.color.torviria_seekbar_color_seekbar_thumb_rom13_5));
            SeekbarDrawables.fillVectorColor(levelThumb, thumbfill);

            setThumbInternal(levelThumb);
        }

        // With mirroring on, setThumbPos and trackTouchEvent reverse the direction in
        // right-to-left layouts.
        mMirrorForRtl = true;

        // Tick marks are squares whose side is the gear width; the rounded progress drawable uses
        // half that width as its corner radius, so track ends match the tick size.
        setTickMark(SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5), false, 0));
        setProgressDrawableInternal(SeekbarDrawables.createRoundedDrawable(mContext, getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2));
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_offset));
        // System touch slop decides when a move becomes a drag or a vertical abandon.
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        // Vibrator lookup by class needs API 23; on older releases mVibrator stays null and
        // vibrate does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mVibrator = getContext().getSystemService(Vibrator.class);
        }
        mRomVersion = RomVersionUtils.getRomVersion(mContext);
        isRom13_5 = mRomVersion >= 13.5f;
        isRom13 = mRomVersion < 13.5f;

        setAccessibilityDelegate();

    }

    /**
     * Recolors the default thumb with a stroke color and the default fill color.
     */
    private void changeThumbColor(int color) {
        changeThumbColor(color, -1);
    }

    /**
     * Builds a fresh vector thumb whose stroke takes color and whose fill takes innerColor, or the
     * default fill color when innerColor is -1; under an available global theme drawable, both
     * colors are ignored and that drawable is reused.
     */
    private void changeThumbColor(int color, int innerColor) {
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            mThumb = mGlobalThemeDrawable;
        } else {
            mThumb = ColorResUtils.getDrawable(mContext, R.drawable.torviria_seekbar_level_thumb_rom13_5);

            HashMap<String, Integer> thumb = new HashMap<>();
            thumb.put("GEARSEEKBAR_THUMB_ROM13_5", color);
            SeekbarDrawables.strokeVectorColor(mThumb, thumb);

            HashMap<String, Integer> thumbInnerColor = new HashMap<>();
            if (innerColor != -1) {
                thumbInnerColor.put("GEARSEEKBAR_THUMB_ROM13_5", innerColor);
            } else {
                thumbInnerColor.put("GEARSEEKBAR_THUMB_ROM13_5", ColorResUtils.getColor(mContext, R.color.torviria_seekbar_color_seekbar_thumb_rom13_5));
            }
            SeekbarDrawables.fillVectorColor(mThumb, thumbInnerColor);

        }
        setThumbInternal(mThumb);
    }

    /**
     * Sets a user stroke color for the thumb and keeps the default fill.
     */
    public void setThumbColor(int userColorResid) {
        setThumbColor(userColorResid, -1);
    }

    /**
     * Records the user colors so setSeekbarViewDefaultColor can reapply them later, and clears
     * isThumbFromUser so a user drawable no longer wins. The colors are applied now unless the
     * view follows the system color, the system supports it and a primary color exists; in that
     * case the system palette keeps the thumb. The thumb is then placed again for the current
     * size.
     */
    public void setThumbColor(int userColorResid, int userInnerColorResid) {
        isThumbFromUser = false;
        mUserThumbColor = true;
        this.mUserThumbColorResId = userColorResid;
        this.mUserThumbInnerColor = userInnerColorResid;

        boolean isSupportSystemColor = ThemeIconUtils.isSystemColorSupported();
        int color = ThemeIconUtils.getSystemPrimaryColor();
        if (!isFollowSystemColor || !isSupportSystemColor || color == -1) {
            changeThumbColor(userColorResid, userInnerColorResid);
            updateThumbAndTrackPos(getWidth(), getHeight());
        }

    }

    /**
     * Swaps the thumb drawable: it detaches the old callback, asks for layout only when the
     * intrinsic size changed, and copies the current drawable state onto a replacement. A null
     * thumb is ignored and the previous one stays.
     */
    public void setThumbInternal(Drawable thumb) {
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

            if (needUpdate && (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != mThumb.getIntrinsicHeight())) {

                requestLayout();
            }
            mThumb = thumb;
            invalidate();
            if (needUpdate && thumb != null && thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }
        }
    }

    /**
     * Installs a caller drawable as the thumb and clears the user color flag, so the default-color
     * callback restores this drawable rather than a recolored one.
     */
    public void setThumb(Drawable thumb) {
        mUserThumbColor = false;
        isThumbFromUser = true;
        mUserThumb = thumb;
        setThumbInternal(mUserThumb);
    }

    /**
     * Marks the track as caller-supplied; built-in drawables go through
     * setProgressDrawableInternal, which skips this flag.
     */
    @Override
    public void setProgressDrawable(Drawable progressDrawable) {
        isProgressDrawableFromUser = true;
        mUserProgressDrawable = progressDrawable;
        setProgressDrawableInternal(mUserProgressDrawable);
    }

    private void setProgressDrawableInternal(Drawable progressDrawable) {
        super.setProgressDrawable(progressDrawable);
    }

    public Drawable getThumb() {
        return mThumb;
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    /**
     * Only invalidates; the new offset affects placement at the next setThumbPos.
     */
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * Marks the table stale and rebuilds it at once; the rebuild reads mThumb's intrinsic width,
     * so a thumb must already be set.
     */
    public void setTickCount(int tickCount) {
        this.mTickCount = tickCount;
        mRemeasure = true;
        initLevelProgressRom13_5();
    }

    public int getCurrentTickLevel() {
        return mCurrentTick;
    }

    /**
     * Clamps the level to [0, mTickCount - 1], e.g. with 5 ticks a 7 becomes 4 and a -2 becomes 0,
     * and does nothing with one tick or less or when the level is unchanged. With fromUser,
     * progress jumps to the table value and the listener hears it with fromUser false; otherwise
     * only the index changes and refreshTickLevel moves progress at the next draw.
     */
    public void setCurrentTickLevel(int curretTickLevel, boolean fromUser) {
        if (mTickCount <= 1) return;


        if (curretTickLevel >= mTickCount - 1) {
            curretTickLevel = mTickCount - 1;
        } else if (curretTickLevel < 0) {
            curretTickLevel = 0;
        }
        if (mCurrentTick != curretTickLevel) {

            if (fromUser) {
                if (mLevelProgress == null) {
                    initLevelProgressRom13_5();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setProgress(mLevelProgress[curretTickLevel], false);
                } else {
                    setProgress(mLevelProgress[curretTickLevel]);
                }
            }
            // reDraw
            mCurrentTick = curretTickLevel;
            // Makes the next draw move progress to the new level.
            mRefreshTick = true;
            invalidate();
            if (fromUser && mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), false);
            }
        }
    }

    /**
     * Sets the drawable drawn at each tick position, evenly spaced along the track.
     *
     * @param tickMark Drawable to use as tick marks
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

    /**
     * @return A Drawable that will be drawn at each tick mark position.
     */
    public Drawable getTickMark() {
        return mTickMark;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the thumb and tick mark reach this view.
        return who == mThumb || who == mTickMark || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (mThumb != null) mThumb.jumpToCurrentState();
        if (mTickMark != null) mTickMark.jumpToCurrentState();

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] state = getDrawableState();
        Drawable d;
        // Dims only the progress drawable when disabled, and only when a dimming alpha below 1 is
        // configured.
        if ((d = getProgressDrawable()) != null && mDisabledAlpha < 1.0f) {
            d.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        // Redraws a drawable only when its state change changed its appearance.
        if ((d = mThumb) != null && d.isStateful() && d.setState(state)) {
            invalidateDrawable(d);
        }
        if ((d = mTickMark) != null && d.isStateful() && d.setState(state)) {
            invalidateDrawable(d);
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
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbAndTrackPos(w, h);
    }

    /**
     * Centers the taller of track and thumb in the padded height and centers the other inside it.
     * Example: padded height 40, track 4, thumb 20 gives thumbOffset (40-20)/2 = 10 and
     * trackOffset 10 + (20-4)/2 = 18.
     */
    private void updateThumbAndTrackPos(int w, int h) {
        final int paddedHeight = h - getPaddingTop() - getPaddingBottom();
        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = mThumb;
        // The track is never taller than the padded height.
        final int trackHeight = Math.min(getMaxHeightCompat(), paddedHeight);
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        final int trackOffset;
        final int thumbOffset;

        if (thumbHeight > trackHeight) {
            int offsetHeight = (paddedHeight - thumbHeight) / 2;
            thumbOffset = offsetHeight;
            trackOffset = offsetHeight + (thumbHeight - trackHeight) / 2;
        } else {
            int offsetHeight = (paddedHeight - trackHeight) / 2;
            trackOffset = offsetHeight;
            thumbOffset = offsetHeight + (trackHeight - thumbHeight) / 2;
        }
        if (track != null) {
            // Canvas will be translated by the padding, so 0,0 is where we start drawing
            track.setBounds(0, trackOffset, w - getPaddingEnd() - getPaddingStart(), trackOffset + trackHeight);
        }
        if (thumb != null) {
            setThumbPos(w, thumb, getScale(), thumbOffset);
        }
    }

    /**
     * Maps progress to a 0..1 fraction of the range, e.g. min 0, max 100, progress 25 gives 0.25;
     * an empty or inverted range gives 0.
     */
    private float getScale() {
        final int min = getMinCompat();
        final int max = getMax();
        final int range = max - min;
        return range > 0 ? (getProgress() - min) / (float) range : 0;
    }

    /**
     * Places the thumb horizontally from scale and vertically from offset, where Integer.MIN_VALUE
     * keeps the previous top and bottom. Example: width 300, padding 10 each side, thumb 20,
     * mThumbOffset 5 gives travel 280 - 20 + 10 = 270, and scale 0.5 gives left (int)(135.5) =
     * 135. An enlarged width of 24 then widens this by 2 each side to 133..157. The move is
     * animated only when the position changed, a tap-to-seek is pending and no finger is down.
     */
    private void setThumbPos(int w, Drawable thumb, float scale, int offset) {
        // Restores the resting bounds so getBounds below reads the resting top and bottom, not the
        // enlarged ones.
        mThumb.setBounds(mSavedRect.left, mSavedRect.top, mSavedRect.right, mSavedRect.bottom);
        thumb = mThumb;

        final int available = w - getPaddingStart() - getPaddingEnd();

        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();
        final int thumbRange = available - thumbWidth + mThumbOffset * 2;
        int thumbPos = (int) (scale * thumbRange + 0.5f);

        final int top, bottom;
        if (offset == Integer.MIN_VALUE) {
            final Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = offset;
            bottom = offset + thumbHeight;
        }

        if (isLayoutRtl() && mMirrorForRtl) {
            // Mirrors the position in right-to-left layouts, e.g. 100 of a 270 travel becomes 170.
            thumbPos = thumbRange - thumbPos;
        }
        final int baseRight = thumbPos + thumbWidth;
        mSavedRect.left = thumbPos;
        mSavedRect.right = baseRight;
        mSavedRect.bottom = bottom;
        mSavedRect.top = top;

        // The enlarged size is never smaller than the resting size, so the offsets below are never
        // negative.
        mCurrentThumbWidth = mCurrentThumbWidth < mThumbWidth ? mThumbWidth : mCurrentThumbWidth;
        mCurrentThumbHeight = mCurrentThumbHeight < mThumbHeight ? mThumbHeight : mCurrentThumbHeight;

        final int offsetWidth = (mCurrentThumbWidth - mThumbWidth) / 2;

        int nowLeft = thumbPos - offsetWidth;
        int right = baseRight + offsetWidth;
        int paddingTop = (mCurrentThumbHeight - mThumbHeight) / 2;
        int nowTop = top - paddingTop;
        int nowBottom = bottom + paddingTop;
        Drawable background = getBackground();
        if (background != null) {
            // The hotspot is set in view coordinates, so it gets the same shift drawThumb applies
            // to the canvas.
            final int offsetX = getPaddingStart() - mThumbOffset;
            final int offsetY = getPaddingTop();
            background.setHotspotBounds(nowLeft + offsetX, nowTop + offsetY, offsetX + right, offsetY + nowBottom);
        }

        if (nowLeft != mBeforeTransPosition && mDoThumbTranslateAnim && !mIsTouching) {
            startThumbTranslateAnimtion(nowLeft);
        } else {
            mThumb.setBounds(nowLeft, nowTop, right, nowBottom);
            // Direct placement also resets the animation start point.
            mBeforeTransPosition = mThumb.getBounds().left;
        }
        updateGestureExclusionRects();
    }

    /**
     * Slides the thumb's left edge from mBeforeTransPosition to nowLeft over 300 ms, keeping top
     * and bottom and resetting width to the intrinsic width. Example: from 100 to 200, an animated
     * value of 0.5 gives left 150. Because mBeforeTransPosition changes only on the final frame,
     * every frame interpolates from the same start.
     */
    private void startThumbTranslateAnimtion(final int nowLeft) {
        mThumbTransInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);
        mThumbTransAnimator = ValueAnimator.ofFloat(0, 1);
        mThumbTransAnimator.setInterpolator(mThumbTransInterpolator);
        mThumbTransAnimator.setDuration(300L);
        mThumbTransAnimator.start();
        mThumbTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                Rect oldBounds = mThumb.getBounds();
                mThumbWidth = mThumb.getIntrinsicWidth();
                int nextLeftSet;

                if (nowLeft > mBeforeTransPosition) {
                    nextLeftSet = mBeforeTransPosition + (int) ((nowLeft - mBeforeTransPosition) * curValue);
                } else {
                    nextLeftSet = mBeforeTransPosition - (int) ((mBeforeTransPosition - nowLeft) * curValue);
                }
                mThumb.setBounds(nextLeftSet, oldBounds.top, nextLeftSet + mThumbWidth, oldBounds.bottom);
                updateGestureExclusionRects();
                if (curValue == 1.0f) {
                    mBeforeTransPosition = mThumb.getBounds().left;
                }
            }
        });
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Stores the caller's rects so they are kept alongside the thumb rect on every thumb move.
     */
    @Override
    public void setSystemGestureExclusionRects(List<Rect> rects) {
        mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    /**
     * Publishes gesture exclusion as the thumb rect plus the caller rects, so a system edge swipe
     * does not steal a drag that starts on the thumb; the system call exists only from API 29.
     */
    private void updateGestureExclusionRects() {
        Drawable thumb = mThumb;
        if (thumb == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                super.setSystemGestureExclusionRects(mUserGestureExclusionRects);
            }
            return;
        }
        mGestureExclusionRects.clear();

        // only capture the left/right exclusion that the thumb actually occupies
        thumb.copyBounds(mThumbRect);
        // Moves thumb bounds from drawing coordinates into view coordinates with the same shift
        // drawThumb uses.
        mThumbRect.offset(getPaddingStart() - mThumbOffset, getPaddingTop());
        // Grows small thumbs to a touchable size capped by both the view height and the configured
        // maximum.
        growRectTo(mThumbRect, Math.min(getHeight(), mThumbExclusionMaxSize));
        mGestureExclusionRects.add(mThumbRect);

        mGestureExclusionRects.addAll(mUserGestureExclusionRects);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setSystemGestureExclusionRects(mGestureExclusionRects);
        }
    }

    /**
     * Grows each dimension of rect up to size around its center and never shrinks it; an odd
     * difference puts the extra pixel on the top or left. Example: height 20 to 48 gives diff 28,
     * so top moves up 14 and bottom down 14; for diff 27 it is 14 and 13.
     */
    public void growRectTo(Rect rect, int size) {
        int diff = size - rect.height();
        if (diff > 0) {
            rect.top -= (diff + 1) / 2;
            rect.bottom += diff / 2;
        }
        diff = size - rect.width();
        if (diff > 0) {
            rect.left -= (diff + 1) / 2;
            rect.right += diff / 2;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        ReflectUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        drawTrack(canvas);
        drawThumb(canvas);
    }

    void drawTrack(Canvas canvas) {
        ReflectUtils.setCanvasNightMode(canvas, 0);
        drawTickMarks(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ReflectUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }


    protected void drawTickMarks(Canvas canvas) {
        drawTickMarksRom13_5(canvas);
    }

    /**
     * Draws a mark at each of mTickCount evenly spaced positions, but only when there are at least
     * three ticks (count > 1). Marks are bounded around the origin, and the canvas starts at the
     * first tick center and moves by spacing each time. Example: width 300, padding 10 each side,
     * mark width 6, 5 ticks gives spacing (280 - 6) / 4 = 68.5. A mark with no intrinsic size gets
     * half-size 1.
     */
    private void drawTickMarksRom13_5(Canvas canvas){
        if (mTickMark != null) {
            // Any pending level change is applied before marks are drawn, so progress and marks
            // agree in the same frame.
            refreshTickLevel();
            ReflectUtils.setCanvasNightMode(canvas, 0);
            final int count = (mTickCount - 1);
            if (count > 1) {
                final int w = mTickMark.getIntrinsicWidth();
                final int h = mTickMark.getIntrinsicHeight();
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                mTickMark.setBounds(-halfW, -halfH, halfW, halfH);
                final float spacing = (getWidth() - getPaddingLeft() - getPaddingRight() - w) / (float) count;
                final int saveCount = canvas.save();
                canvas.translate(getPaddingLeft() + halfW, getHeight() / 2.0f);

                for (int i = 0; i <= count; i++) {
                    // The tint index is 1-based, so index 2 tints the mark at i = 1; the canvas is
                    // not moved after the last mark.
                    if (mTickMarkTintIndex != -1 && (i + 1) == mTickMarkTintIndex && mTintTickMark != null) {
                        mTintTickMark.setBounds(mTickMark.getBounds());
                        mTintTickMark.draw(canvas);
                        if (i != count) {
                            canvas.translate(spacing, 0.0f);
                        }
                    } else {
                        if (i == count) {
                            mTickMark.draw(canvas);
                        } else{
                            mTickMark.draw(canvas);
                            canvas.translate(spacing, 0.0f);
                        }
                    }
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }


    /**
     * Runs only when a level change or a new measure is pending; it rebuilds a stale table and
     * sets progress to the current level's value with fromKey cleared so it snaps. Below API 24
     * the pending flag is cleared without moving progress.
     */
    private void refreshTickLevel() {
        if (!mRefreshTick && !mRemeasure) return;
        if (mLevelProgress == null || mRemeasure) {
            initLevelProgressRom13_5();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fromKey = false;
            setProgressInternal(mLevelProgress[mCurrentTick], true, false);
        }
        mRefreshTick = false;
    }

    /**
     * Fills the table with the progress value for each tick, e.g. max 100, min 0, 5 ticks gives 25
     * per interval and [0, 25, 50, 75, 100]. The width-based value equals i times the interval in
     * exact math; when float rounding makes them differ, the direct product wins. Before layout
     * the width is 0, the width-based value is 0 for every i, and each i > 0 falls back to the
     * direct product.
     */
    private void initLevelProgressRom13_5() {
        int intervalCount = mTickCount - 1;
        // Also refreshes the resting thumb width used by the thumb animations.
        mThumbWidth = mThumb.getIntrinsicWidth();
        float widthPerInterval = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) (intervalCount);
        int seekbarWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int progressValue = getMax() - getMinCompat();
        float progressPerInterval = progressValue / (float) (intervalCount);
        mLevelProgress = new int[mTickCount];
        mLevelProgress[0] = getMinCompat();
        for (int i = 0; i < mTickCount; i++) {
            mLevelProgress[i] = (int) (i * widthPerInterval * (progressValue / (float) seekbarWidth));
            if (mLevelProgress[i] != i * progressPerInterval) {
                mLevelProgress[i] = (int) (i * progressPerInterval);
            }
        }
        mRemeasure = false;
    }

    /**
     * Shifts the canvas left by mThumbOffset so the thumb can draw into the start padding at
     * either end.
     */
    void drawThumb(Canvas canvas) {
        if (mThumb != null) {
            final int saveCount = canvas.save();
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            canvas.translate(getPaddingLeft() - mThumbOffset, getPaddingTop());
            mThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setAllowDispatchTouchEvent(boolean allow) {
        allowDispatchTouchEvent = allow;

    }

    /**
     * Unless allowed, the parent is asked not to intercept from down to up, so the slider keeps
     * horizontal and vertical moves.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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

    /**
     * The height is at least the thumb height plus 4 dp, which leaves room for the thumb to grow
     * by 4 dp when pressed. Each measure marks the level table stale because the width may have
     * changed.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawableCompat();
        int thumbHeight =
                mThumb == null ? 0 : mThumb.getIntrinsicHeight() + SeekbarDrawables.dpToPx(mContext, 4);
        int dw = 0;
        int dh = 0;
        if (d != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
            dh = Math.max(thumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), d.getIntrinsicHeight())));
        }
        dw += (getPaddingLeft() + getPaddingRight());
        dh += (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
        mRemeasure = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume touches.
        if (!isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Hit-tests the press against the thumb bounds widened by animaDistance. Example:
                // thumb 100..120, paddingLeft 10, slack 80 accepts x from 30 to 210; such a press
                // grows the thumb, any other press arranges a slide to the tap position.
                if (mThumb != null && mTickCount > 1) {
                    float thumbX = x;
                    int paddingLeft = getPaddingLeft();
                    final Rect oldBounds = mThumb.getBounds();
                    int left = oldBounds.left + paddingLeft - animaDistance;
                    int right = oldBounds.right + paddingLeft + animaDistance;
                    if (thumbX >= left && thumbX <= right) {
                        mDoThumbAnim = true;
                        mDoThumbTranslateAnim = false;
                        startThumbAnimation();
                    } else {
                        mDoThumbAnim = false;
                        mDoThumbTranslateAnim = true;
                    }
                }
                // Records how far the press is from the thumb as a fraction of the width. Example:
                // width 280 at 50% progress with a press at 145 gives 0.5 - 145/280 ≈ -0.018,
                // about -5 px, kept only if the thumb offset is at least 5.
                if (mThumb != null) {
                    final int mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    final float scale = (getProgress() - getMinCompat()) / (float) (getMax() - getMinCompat());
                    final float pos = event.getX() - getPaddingLeft();
                    mTouchThumbOffset = scale - pos / mWidth;
                    if (Math.abs(mTouchThumbOffset * mWidth) > getThumbOffset()) {
                        mTouchThumbOffset = 0f;
                    }

                }
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // moves are ignored while the thumb translate animation runs
                if (mThumbTransAnimator == null || !mThumbTransAnimator.isRunning()) {
                    if (Math.abs(x - mTouchDownX) < mScaledTouchSlop) {
                        mDoThumbTranslateAnim = true;
                    } else {
                        mDoThumbTranslateAnim = false;
                    }
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    } else {
                        // Before a drag starts, vertical drift past the slop or above the view
                        // hands the gesture back to the parent, unless the press grabbed the
                        // thumb.
                        if ((Math.abs(y - mTouchDownY) > mScaledTouchSlop || y < 0) && !startStrengthenAnim) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            mIsTouchAbandoned = true;
                            return false;
                        } else if (!mIsTouchAbandoned && Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                            startDrag(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // An abandoned gesture ends without moving progress.
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                // A slide animation already in flight keeps its target; only tracking is stopped.
                if (mThumbTransAnimator != null && mThumbTransAnimator.isRunning()) {
                    onStopTrackingTouch();
                } else {
                    if (mIsDragging) {
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                        setPressed(false);
                    } else {
                        // Touch up when we never crossed the touch slop
                        // threshold
                        // should be interpreted as a tap-seek to that location.
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                    }
                    // ProgressBar doesn't know to repaint the thumb drawable
                    // in its inactive state when the touch stops (because the
                    // value
                    // has not apparently changed)
                    invalidate();
                }
                // Returns a grown thumb to its resting size; it does nothing when the press did
                // not grow it.
                startShrinkThumbAnimation();


                break;

            case MotionEvent.ACTION_CANCEL:


                // Cancel ends tracking without changing progress.
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                // ProgressBar doesn't know to repaint the thumb drawable
                // in its inactive state when the touch stops (because the value
                // has
                // not apparently changed)
                invalidate();


                break;
        }
        // Every touch not rejected above is consumed.
        return true;
    }

    @Override
    public boolean isInScrollingContainer() {
        // Reports true if any ancestor delays child pressed state.
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Grows the thumb by 4 dp in both dimensions over a resource-defined duration and places it
     * again on each frame. The strengthen flag is set even when a global theme thumb skips the
     * animation, so a grabbed thumb still resists vertical abandon.
     */
    private void startThumbAnimation() {
        startStrengthenAnim = true;
        boolean isApplyGlobalTheme = this.isApplyGlobalTheme && mGlobalThemeDrawable != null;

        if (mDoThumbAnim && !isApplyGlobalTheme) {
            shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
            mThumbAnimator = ValueAnimator.ofFloat(0, 1);
            PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
            mThumbAnimator.setInterpolator(pathInterpolator);
            mThumbAnimator.setDuration(shrink_anim_time);
            int defaultWidth = SeekbarDrawables.dpToPx(mContext, 4);
            mThumbAnimator.start();
            mThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    if (mThumb != null) {
                        mThumbWidth = mThumb.getIntrinsicWidth();
                        mThumbHeight = mThumb.getIntrinsicHeight();
                        mCurrentThumbWidth = mThumbWidth + (int) (defaultWidth * curValue);
                        mCurrentThumbHeight = mThumbHeight + (int) (defaultWidth * curValue);
                    }
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    /**
     * Shrinks the thumb back toward its resting size over 250 ms; it runs only under the same
     * conditions that started the grow animation, which it cancels first. Each frame removes a
     * fraction of the remaining difference, e.g. current 24, resting 20 at value 0.5 gives 22, and
     * value 1 reaches 20 exactly. The two animation flags are cleared so later placements are
     * direct.
     */
    private void startShrinkThumbAnimation() {
        startStrengthenAnim = false;
        boolean isApplyGlobalTheme = this.isApplyGlobalTheme && mGlobalThemeDrawable != null;

        if (mTickCount > 1 && mDoThumbAnim && !isApplyGlobalTheme) {
            mThumbAnimator.cancel();
            mDoThumbAnim = false;
            mDoThumbTranslateAnim = false;
            mShrinkThumbAnimator = ValueAnimator.ofFloat(0, 1);
            PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
            mShrinkThumbAnimator.setDuration(250L);
            mShrinkThumbAnimator.setInterpolator(pathInterpolator);
            mShrinkThumbAnimator.start();
            mShrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    if (mThumb != null) {
                        mCurrentThumbWidth = mCurrentThumbWidth - (int) ((mCurrentThumbWidth - mThumbWidth) * (curValue));
                        mCurrentThumbHeight = mCurrentThumbHeight - (int) ((mCurrentThumbHeight - mThumbHeight) * (curValue));
                    }
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }


    }

    /**
     * Starts a drag: the pressed state, a redraw of the thumb area, the start callback, the first
     * position, and a request that the parent not intercept.
     */
    private void startDrag(MotionEvent event) {
        setPressed(true);
        if (mThumb != null) {
            invalidate(mThumb.getBounds()); // This may be within the padding
            // region
        }

        onStartTrackingTouch();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void setHotspot(float x, float y) {
        final Drawable bg = getBackground();
        if (bg != null) {
            bg.setHotspot(x, y);
        }
    }

    /**
     * Applies a progress change and repositions the thumb at its existing top and bottom. The
     * listener gets the requested progress, not the snapped value, and only when the tick index
     * changed; the result is always true.
     */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        int oldTick = mCurrentTick;
        setProgressRom13_5(progress, fromUser, animate);
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();

        // Callback
        if (mOnSeekBarChangeListener != null && oldTick != mCurrentTick) {
            mOnSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
        return true;
    }

    /**
     * Turns progress into the nearest tick by rounding. Example: max 100, min 0, 5 ticks gives 25
     * per interval; 37 gives (int)(1.48 + 0.5) = 1 and 38 gives 2. Outside key input, a new tick
     * vibrates, becomes mCurrentTick, and progress snaps to the table value.
     */
    private void setProgressRom13_5(int progress, boolean fromUser, boolean animate) {
        if (mLevelProgress == null || mRemeasure) {
            initLevelProgressRom13_5();
        }
        int tempTick = (int) (progress / ((getMax() - getMinCompat()) / (float) (mTickCount - 1)) + 0.5f);
        if (tempTick >= (mTickCount - 1)) {
            tempTick = mTickCount - 1;
        } else if (tempTick < 0) {
            tempTick = 0;
        }
        if (tempTick != mCurrentTick && !fromKey) {
            vibrate();
            mCurrentTick = tempTick;
        }
        // touch and accessibility input snaps to the level, key input keeps the raw progress
        int realProgress = mLevelProgress[tempTick];
        if (fromKey) {
            realProgress = progress;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(realProgress, animate);
        } else {
            setProgress(realProgress);
        }
    }

    /**
     * Turns the touch x into a 0..1 fraction of the padded width, pins touches in the padding to
     * an end, and reverses the direction in right-to-left layouts. Example: width 300, padding 10,
     * x 150 gives 140/280 = 0.5, or 50 for range 0..100; in right-to-left x 80 gives (280 - 80 +
     * 10)/280 = 0.75. The result is rounded and applied as snapped user input.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        final int width = getWidth();
        final int available = width - getPaddingLeft() - getPaddingRight();
        final int xOffset = available;
        float progress = 0;
        float progressOffset = 0;
        if (isLayoutRtl() && mMirrorForRtl) {
            if (x > width - getPaddingRight()) {
                progress = 0;
            } else if (x < getPaddingLeft()) {
                progress = 1;
            } else {
                progress = (float) (xOffset - x + getPaddingLeft()) / (float) available;
                progress += mTouchThumbOffset;
                progressOffset = mTouchProgressOffset;
            }
        } else {
            if (x < getPaddingLeft()) {
                progress = 0;
            } else if (x > width - getPaddingRight()) {
                progress = 1;
            } else {
                progress = (float) (x - getPaddingLeft()) / (float) available;
                progress += mTouchThumbOffset;
                progressOffset = mTouchProgressOffset;
            }
        }
        final int range = getMax() - getMinCompat();
        progress = progressOffset + (progress * range + getMinCompat());
        setHotspot(x, y);
        fromKey = false;
        setProgressInternal(Math.round(progress), true, false);
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Marks dragging and tells the listener a gesture began.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * Clearing the slide flag makes later placements immediate.
     */
    void onStopTrackingTouch() {
        mIsDragging = false;
        mDoThumbTranslateAnim = false;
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
                    // fallthrough
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_EQUALS:
                case KeyEvent.KEYCODE_PLUS:
                    fromKey = true;
                    if (isLayoutRtl()) {
                        increment = -increment;
                    }
                    if (setProgressInternal(getProgress() + increment, true, true)) {
                        onKeyChange();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnSeekBarChangeListener(SeekbarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    /**
     * Vibrates on a tick change only when vibration is enabled, a vibrator exists, a system
     * property reads "1" and haptic feedback is on (missing setting counts as on). The vibration
     * method is looked up by reflection on the vibrator, and any failure is logged and ignored.
     */
    private void vibrate() {
        if (!enableVibrator) return;

        String is_support_lra = SeekbarDrawables.getSystemProperty("persist.vivo.support.lra", "0");

        if (mVibrator != null && "1".equals(is_support_lra)) {
            boolean isEnableHaptic = Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
            if (!isEnableHaptic) {
                return;
            }
            Class<? extends Vibrator> c = mVibrator.getClass();
            Method m = null;
            try {
                m = c.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                if (m != null) {
                    m.invoke(mVibrator, 113, -1, -1);
                }
            } catch (Exception e) {
                DebugLog.error(e.getMessage());
            }
        }
    }

    public void enableVibrator(boolean enable) {
        enableVibrator = enable;
    }

    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }

    /**
     * Does nothing when the setting is unchanged; otherwise colors are applied again through the
     * theme callback.
     */
    public void setFollowSystemColor(boolean enable) {
        if (isFollowSystemColor == enable)
            return;
        isFollowSystemColor = enable;
        setColorFromSystem();
    }

    private void setColorFromSystem() {
        // ThemeIconUtils picks one of the callback methods below according to the setting and the
        // platform.
        ThemeIconUtils.applySystemColors(getContext(), isFollowSystemColor, new _ThemeColorCallback());
    }

    /**
     * Forwards each theme color case to the matching recolor method of this view.
     */
    class _ThemeColorCallback implements ThemeIconUtils.ThemeColorCallback {
        @Override
        public void setViewDefaultColor() {
            setSeekbarViewDefaultColor();
        }

        @Override
        public void setSystemColorRom13AndLess(float rom) {
            setSeekbarSystemColorRom13AndLess(rom);
        }

        @Override
        public void setSystemColorByDayModeRom14(int[] systemColorRom14) {
            setSeekbarSystemColorByDayModeRom14(systemColorRom14);
        }

        @Override
        public void setSystemColorNightModeRom14(int[] systemColorRom14) {
            setSeekbarSystemColorNightModeRom14(systemColorRom14);
        }
    }

    /**
     * Restores colors in order of precedence: the user thumb color, then the user thumb drawable,
     * then the theme accent color when it is not 0.
     */
    private void setSeekbarViewDefaultColor() {
        if (mUserThumbColor) {
            changeThumbColor(mUserThumbColorResId, mUserThumbInnerColor);
            return;
        }
        if (isThumbFromUser && mUserThumb != null) {
            setThumbInternal(mUserThumb);
            return;
        }
        int view_default_color = ThemeIconUtils.getThemeAccentColor(mContext);
        if (view_default_color != 0) {
            changeThumbColor(view_default_color);
        }
    }

    /**
     * Recolors the thumb with the system primary color; -1 means none and leaves the thumb as is.
     */
    private void setSeekbarSystemColorRom13AndLess(float rom_version) {
        int color = ThemeIconUtils.getSystemPrimaryColor();
        if (color == -1) return;
        changeThumbColor(color);
    }

    /**
     * Recolors the thumb, track and tick marks from fixed palette entries; the new tick mark
     * replaces any mark tinted by setTickMarkColor.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] systemColorRom14) {
        changeThumbColor(systemColorRom14[2]);
        Drawable progressd = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", systemColorRom14[11]);
        setProgressDrawableInternal(SeekbarDrawables.createRoundedDrawable(mContext, progressd, getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2));
        mTickMark = SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), systemColorRom14[9], false, 0);
        setTickMark(mTickMark);
    }

    /**
     * Night variant of the palette recoloring; it uses different entries for thumb and track but
     * the same one for ticks.
     */
    private void setSeekbarSystemColorNightModeRom14(int[] systemColorRom14) {
        changeThumbColor(systemColorRom14[1]);
        Drawable progressd = SeekbarDrawables.loadVectorWithColor(mContext, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", systemColorRom14[7]);
        setProgressDrawableInternal(SeekbarDrawables.createRoundedDrawable(mContext, progressd, getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2));
        mTickMark = (SeekbarDrawables.createShapeDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), systemColorRom14[9], false, 0));
        setTickMark(mTickMark);
    }


    /**
     * Tints every tick mark.
     */
    public void setTickMarkColor(int tickMarkColor) {
        setTickMarkColor(tickMarkColor, -1);
    }

    /**
     * Makes a mutated copy of the tick mark tinted with SRC_IN, so the source drawable keeps its
     * color. With tintIndex -1 the copy replaces the tick mark for every position; otherwise only
     * the tick at that 1-based index uses it. A color of -1 is ignored.
     */
    public void setTickMarkColor(int tickMarkColor, int tintIndex) {
        if (tickMarkColor == -1) return;
        this.mTickMarkColor = tickMarkColor;
        this.mTickMarkTintIndex = tintIndex;
        if (mTickMark != null) {
            mTintTickMark = mTickMark.getConstantState().newDrawable().mutate();

            mTintTickMark = ColorTintUtils.tintDrawable(mTintTickMark, ColorStateList.valueOf(mTickMarkColor), PorterDuff.Mode.SRC_IN);
        }

        if (mTickMarkTintIndex == -1 && mTickMarkColor != -1) {
            mTickMark = mTintTickMark;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        // Colors and placement are refreshed because the theme and size may change with the
        // configuration.
        super.onConfigurationChanged(newConfiguration);
        setColorFromSystem();

        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * Needs at least one description per tick, because the accessibility node looks the list up by
     * the current tick index; a shorter list throws IllegalArgumentException.
     */
    public void setTickContentDes(List<String> tickContentDes) {
        if (tickContentDes.size() < mTickCount) {
            throw new IllegalArgumentException("contentDes list的size必须大于等于设置tickcount");
        }
        this.mTickContentDes = tickContentDes;
    }


    boolean canUserSetProgress() {
        // Progress can be changed only when the bar is enabled and not indeterminate.
        return !isIndeterminate() && isEnabled();
    }

    private void setAccessibilityDelegate() {
        final AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isEnabled()) {
                    info.setClassName(VAbsSeekbar.class.getName());
                    if (mTickContentDes != null && mTickContentDes.size() > 0) {
                        info.setStateDescription(mTickContentDes.get(getCurrentTickLevel()));
                    }

                    accessibilityBuilder.setLength(0);
                    if (!TextUtils.isEmpty(mBroadcastComponentName)) {
                        accessibilityBuilder.append(mBroadcastComponentName);
                        accessibilityBuilder.append(",");
                    }
                    accessibilityBuilder.append(ColorResUtils.getString(mContext, R.string.torviria_seekbar_string_sliding_bar_rom_13_5));

                    info.setRoleDescription(accessibilityBuilder.toString());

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


                }
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // Tracks whether the latest event was accessibility focus.
                super.onInitializeAccessibilityEvent(host, event);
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
                if (getProgress() <= getMinCompat() && action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    return false;
                }
                if (getProgress() >= getMax() && action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                    return false;
                }
                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                        if (!canUserSetProgress()) {
                            return false;
                        }
                        //滚动是需要计算progress值的步长，所以这里用progress总长除以滚轮档数
                        int progress = Math.max(1, Math.round((getMax() - getMinCompat()) / (float) (mTickCount - 1)));
                        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                            progress = -progress;
                        }
                        fromKey = false;
                        if (setProgressInternal(getProgress() + progress, true, true)) {
                            onKeyChange();
                            return true;
                        }
                    }

                }
                return false;
            }

        };
        ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
    }

    /**
     * Prefixed, with a comma, to the accessibility role description.
     */
    public void setBroadcastComponentName(String broadcastComponentName) {
        mBroadcastComponentName = broadcastComponentName;
    }

    /**
     * A callback that notifies clients when the tick level changes and when
     * a touch gesture starts or ends.
     */
    public interface SeekbarChangeListener {

        /**
         * Notification that the tick level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(VAbsSeekbar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(VAbsSeekbar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(VAbsSeekbar seekBar);
    }

    /**
     * Hook called after a successful key or accessibility step; it does nothing here, so
     * subclasses can override it.
     */
    void onKeyChange() {
    }
}
