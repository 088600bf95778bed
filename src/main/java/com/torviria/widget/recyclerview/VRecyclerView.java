/*
 * Extends RecyclerView with three features: scroll-offset tracking with a scroll back to the top,
 * a timed fade-in/fade-out highlight of one item's background, and translation setters that can be
 * switched off while still notifying listeners. A highlight request posts a delayed call to
 * hidlightBackgroundInternal, which asks getChildIndexOfLightItemPos for the item's child index.
 * If the item is not fully on screen, that method may scroll to it and re-enter
 * hidlightBackgroundInternal once scrolling settles. The highlight state is held in fields
 * (mChildView, mPreHightlightBackground, mColorDrawale, hidlightInOut) that are shared by all
 * requests, so a new highlight cancels the previous animation before overwriting them.
 */
package com.torviria.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.shape.ArrayUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.LayoutManagerUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.VersionReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VRecyclerView extends RecyclerView {
    private static final String TAG = "VRecyclerView";
    /**
     * Fixed duration in ms for the interpolated scroll in scrollTopBack; the position-based
     * fallback computes its own duration.
     */
    private int SCROLL_DURATION = 1000;
    /**
     * Running totals of every onScrolled delta; only the one-pixel snap in onScrolled ever resets
     * them.
     */
    private int mScrolledDx;
    private int mScrolledDy;
    /**
     * Delay used by the one-argument highlightBackground overload.
     */
    private long mHighlightDelay = 600L;
    /**
     * The in and out durations also set the 700 ms hold time when animations are disabled
     * system-wide.
     */
    private long mHighlightInDuration = 350L;
    private long mHighlightOutDuration = 350L;
    /**
     * Background captured before highlighting; every end, cancel and timeout path restores it.
     */
    private Drawable mPreHightlightBackground = null;
    private int mHighlightColorStart = 0;
    private int mHighlightColorEnd = 0;
    /**
     * Written only from the ThemeIconUtils callback in getDefaultHightColor.
     */
    private int defaultHightColor;
    /**
     * Created once and then recolored on later highlights, so every animation frame reuses the
     * same drawable.
     */
    private ColorDrawable mColorDrawale = null;
    private View mChildView = null;
    /**
     * The running in/out sequence; it is cancelled at the start of each new highlight.
     */
    private AnimatorSet hidlightInOut;
    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * unspecified.
     */
    private Set<TranslationListener> mVViewTranslationListeners = new HashSet<>();
    private static final String ANIMATION_ON_VALUE = "1";
    private static final String ANIMATION_OFF_VALUE = "0";

    private boolean translationXEnable = true;
    private boolean translationYEnable = true;
    private boolean translationZEnable = true;

    /**
     * Each value serves as both layer index and layer id of the highlight LayerDrawable.
     */
    private final int SRC_DRAWABLE = 0;
    private final int HIGHLIGHT_DRAWABLE = 1;
    /**
     * Set to true by every highlightBackground call and to false by cancelHighlightBackground; it
     * is checked only when a posted highlight actually runs.
     */
    private boolean highlightBackground = true;
    private boolean mNeedScroll = true;
    /**
     * Read once at construction; a later theme change is not picked up.
     */
    private final boolean isApplyGlobalTheme;
    /**
     * Shared by scrollTopBack and every InterpolatedSmoothScroller this view creates.
     */
    private Interpolator bezierinterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);
    private static final int TRANSLATION_TYPE_X = 1;
    private static final int TRANSLATION_TYPE_Y = 2;
    private static final int TRANSLATION_TYPE_Z = 3;

    public VRecyclerView(Context context) {
        this(context, null);
    }

    public VRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VersionReporter.report(this, "5.0.0.4");
        this.isApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Deltas accumulate with sign, so scrolling down 500 and back up 499 leaves 1, which the
        // check below turns into 0.
        this.mScrolledDx += dx;
        this.mScrolledDy += dy;
        // Treat residual offsets of at most one pixel as no scroll at all
        if (this.mScrolledDx >= -1 && this.mScrolledDx <= 1) {
            this.mScrolledDx = 0;
        }
        if (this.mScrolledDy >= -1 && this.mScrolledDy <= 1) {
            this.mScrolledDy = 0;
        }

    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public void scrollTopBack(boolean isSmoothly) {
        // Padding is added to the tracked offset; for example, mScrolledDy 800 with paddingTop 24
        // scrolls up by 824.
        int dx = this.mScrolledDx + getPaddingStart();
        int dy = this.mScrolledDy + getPaddingTop();
        scrollTopBack(isSmoothly, dx, dy);
    }

    public void scrollTopBack(boolean isSmoothly, int dx, int dy) {
        // In the fallback branch, dx and dy are ignored; the fallback scrolls to adapter position
        // 0 with InterpolatedSmoothScroller, whose duration depends on distance.
        if (isSmoothly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            smoothScrollBy(-dx, -dy, bezierinterpolator, SCROLL_DURATION);
        } else {
            smoothScrollToPositionWithOffset(0, 0);
        }

    }

    public int getScrolledDx() {
        return this.mScrolledDx;
    }

    public int getScrolledDy() {
        return this.mScrolledDy;
    }

    /**
     * A color of 0 later makes hidlightBackgroundInternal use the theme default.
     */
    public void highlightBackground(int itemPosition) {
        // Setting the flag here re-enables highlights that an earlier cancel had suppressed,
        // including runnables still pending from before.
        this.highlightBackground = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(itemPosition, 0);

            }
        }, this.mHighlightDelay);
    }

    public void highlightBackground(int itemPosition, long delayMillis) {
        this.highlightBackground = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(itemPosition, 0);

            }
        }, delayMillis);
    }

    /**
     * Only the RGB part of hightColor is kept, because getColorWithAlpha replaces its alpha; a
     * value of 0 selects the default color.
     */
    public void highlightBackground(int itemPosition, long delayMillis, int hightColor) {
        this.highlightBackground = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(itemPosition, hightColor);

            }
        }, delayMillis);
    }

    /**
     * Stops only highlights that have not started yet, including one waiting for a scroll to
     * settle; an animation already running plays to the end.
     */
    public void cancelHighlightBackground() {
        DebugLog.debug(TAG, "cancelHighlightBackground: highlightBackground : " + this.highlightBackground);
        this.highlightBackground = false;
    }

    /**
     * When false, an item that is not fully visible is skipped instead of being scrolled into
     * view.
     */
    public void needScroll(boolean needScroll) {
        this.mNeedScroll = needScroll;
        DebugLog.debug(TAG, "cancelScroll: needScroll : " + this.mNeedScroll);
    }

    protected void hidlightBackgroundInternal(int itemPosition, int color) {
        if (!this.highlightBackground) {
            DebugLog.debug(TAG, "hidlightBackgroundInternal: itemPosition : " + itemPosition + " , highlightBackground : " + this.highlightBackground);
            return;
        }
        // This must run before mChildView and mPreHightlightBackground are reassigned, because the
        // cancel listeners read those fields and so restore the previous item's original
        // background.
        if (this.hidlightInOut != null) {
            this.hidlightInOut.cancel();
        }
        // A negative result covers an empty adapter, an invalid position, an unsupported layout
        // manager, or an item still scrolling into view.
        int childIndex = this.getChildIndexOfLightItemPos(itemPosition, color);
        if (childIndex < 0) {
            DebugLog.warn("VRecyclerView", "hidlightBackgroundInternal: cur posItemView is not  visiable， and scroll To  this position;");
            return;
        }
        if (this.getLayoutManager() instanceof LinearLayoutManager) {
            // The child index is relative to the first visible item, so adding it back gives the
            // adapter position to look up.
            int firstVisiableItemPosition = ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
            mChildView = this.getLayoutManager().findViewByPosition(firstVisiableItemPosition + childIndex);
        } else {
            this.mChildView = this.getChildAt(childIndex);
        }
        DebugLog.debug(TAG, "hidlightBackgroundInternal: childIndex : " + childIndex + " , mChildView : " + this.mChildView);
        if (mChildView == null) {
            DebugLog.info(TAG, "hidlightBackgroundInternal can't get child, pls check childIndex.");
            return;
        }

        if (color == 0) {
            color = this.getDefaultHightColor();

        }
        // Fades from fully transparent to 15% alpha: 0.15 × 255 = 38.25, truncated to 38, so
        // 0xFF336699 animates between 0x00336699 and 0x26336699.
        this.mHighlightColorStart = getColorWithAlpha(0f, color);
        this.mHighlightColorEnd = getColorWithAlpha(.15f, color);
        // Captured before any background change, so every restore path returns the view to its
        // prior state.
        this.mPreHightlightBackground = this.mChildView.getBackground();
        boolean isDisableAnimatorDurationScale = isAnimatorDurationScaleDisable();
        DebugLog.debug(TAG, "hidlightBackgroundInternal: animatorDurationScaleDisable = " + isDisableAnimatorDurationScale
                + ";mHighlightColorStart = " + mHighlightColorStart + ";mHighlightColorEnd = " + mHighlightColorEnd + ";mPreHightlightBackground = " + mPreHightlightBackground);
        // With system animations off, the end color is shown at once and held for the combined in
        // and out duration (700 ms by default).
        if (isDisableAnimatorDurationScale) {
            this.mColorDrawale = new ColorDrawable(mHighlightColorEnd);
            ColorTintUtils.setBackground(mChildView, mColorDrawale);
            mChildView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ColorTintUtils.setBackground(mChildView, mPreHightlightBackground);

                }
            }, this.mHighlightInDuration + this.mHighlightOutDuration);
            return;
        }

        // Layer 0 keeps the original background visible beneath the translucent overlay in layer
        // 1.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{mPreHightlightBackground, new ColorDrawable(mHighlightColorStart)});
        layerDrawable.setId(SRC_DRAWABLE, SRC_DRAWABLE);
        layerDrawable.setId(HIGHLIGHT_DRAWABLE, HIGHLIGHT_DRAWABLE);


        PathInterpolator pathInterpolator = new PathInterpolator(.25f, .1f, .25f, .1f);
        // ofArgb interpolates each ARGB channel separately, so both alpha and color blend
        // smoothly.
        ValueAnimator colorInAnim = ValueAnimator.ofArgb(mHighlightColorStart, mHighlightColorEnd);
        colorInAnim.setInterpolator(pathInterpolator);
        colorInAnim.setDuration(mHighlightInDuration);
        colorInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Replacing the overlay and reassigning the background on each frame makes the
                // view redraw with the new color.
                if (mColorDrawale == null) {
                    mColorDrawale = new ColorDrawable((Integer) animation.getAnimatedValue());
                } else {
                    mColorDrawale.setColor((Integer) animation.getAnimatedValue());
                }


                layerDrawable.setDrawableByLayerId(HIGHLIGHT_DRAWABLE, mColorDrawale);
                mChildView.setBackground(layerDrawable);
            }
        });
        colorInAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel during fade-in restores the original background, so no LayerDrawable
                // stays attached.
                mChildView.setBackground(mPreHightlightBackground);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        PathInterpolator pathInterpolator2 = new PathInterpolator(.33f, 0f, .67f, 1f);
        // Reverses the fade-in, from 15% alpha back to transparent.
        ValueAnimator colorOutAnim = ValueAnimator.ofArgb(mHighlightColorEnd, mHighlightColorStart);
        colorOutAnim.setInterpolator(pathInterpolator2);
        colorOutAnim.setDuration(mHighlightOutDuration);
        colorOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mColorDrawale == null) {
                    mColorDrawale = new ColorDrawable((Integer) animation.getAnimatedValue());
                } else {
                    mColorDrawale.setColor((Integer) animation.getAnimatedValue());
                }
                layerDrawable.setDrawableByLayerId(HIGHLIGHT_DRAWABLE, mColorDrawale);
                mChildView.setBackground(layerDrawable);
            }
        });
        colorOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the fade-out, the LayerDrawable is removed and the saved background is put
                // back.
                mChildView.setBackground(mPreHightlightBackground);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mChildView.setBackground(mPreHightlightBackground);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        this.hidlightInOut = new AnimatorSet();
        // Fade-in then fade-out, about 700 ms in total with the default durations.
        this.hidlightInOut.playSequentially(new Animator[]{colorInAnim, colorOutAnim});
        this.hidlightInOut.start();

    }


    /**
     * Returns the item's offset from the first visible position, but only when the item is
     * completely visible; for example, first visible 10, completely visible 11 to 17 and
     * itemPosition 14 give 4, while itemPosition 10 counts as off screen.
     */
    private int getChildIndexOfLightItemPos(int itemPosition, int hightColor) {
        if (this.getAdapter() != null && this.getAdapter().getItemCount() > 0) {
            if (itemPosition >= 0 && this.getAdapter().getItemCount() > itemPosition) {
                int firstCompletelyVisiableItemPosition = findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisiableItemPosition = findLastCompletelyVisibleItemPosition();
                if (firstCompletelyVisiableItemPosition >= 0 && lastCompletelyVisiableItemPosition >= 0) {
                    if (itemPosition >= firstCompletelyVisiableItemPosition && itemPosition <= lastCompletelyVisiableItemPosition) {

                        int firstVisiableItemPosition = findFirstVisibleItemPosition();
                        DebugLog.info(TAG, "getChildIndexOfLightItemPos: itemPosition : " + itemPosition + " , firstVisiableItemPosition : " + firstVisiableItemPosition);
                        return itemPosition - firstVisiableItemPosition;
                    } else {
                        // Scroll the item into view first and highlight it once scrolling has settled
                        if (mNeedScroll) {
                            // Offset 0 snaps the item against the scroll direction's edge; see
                            // InterpolatedSmoothScroller.
                            this.smoothScrollToPositionWithOffset(itemPosition, 0);
                            this.addOnScrollListener(new OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    DebugLog.debug(TAG, "onScrollStateChanged: newState = " + newState);
                                    if (newState == SCROLL_STATE_IDLE) {
                                        // Removing the listener first keeps later scrolls from
                                        // starting another highlight.
                                        removeOnScrollListener(this);
                                        // Re-entry repeats every check, including the
                                        // highlightBackground flag, so a cancel made during the
                                        // scroll suppresses the highlight.
                                        hidlightBackgroundInternal(itemPosition, hightColor);
                                    }
                                }

                            });
                        }

                        return -1;
                    }
                } else {
                    // The find methods return -1 when the layout manager is neither
                    // LinearLayoutManager nor StaggeredGridLayoutManager.
                    DebugLog.warn("VRecyclerView", "hidlightBackgroundInternal: your layoutMananger【" + LayoutManagerUtils.getClassName(this.getLayoutManager()) + "】 is not support;please Rewrite Method 【VRecyclerView#getFirstVisiblePosition】");
                    return -1;
                }
            } else {
                DebugLog.warn("VRecyclerView", "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = " + itemPosition);
                return -1;
            }
        } else {
            DebugLog.warn("VRecyclerView", "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
            return -1;
        }
    }

    protected int findFirstVisibleItemPosition() {
        LayoutManager lm = this.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Passing null lets StaggeredGridLayoutManager allocate the per-span array; index 0 is
            // read with -1 as the fallback.
            int[] lastPositions = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            return ArrayUtils.getOrDefault(lastPositions, 0, -1);
        }

        return -1;
    }

    protected int findLastVisibleItemPosition() {
        LayoutManager lm = this.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            return ArrayUtils.getOrDefault(lastPositions, 0, -1);
        }
        return -1;
    }

    protected int findFirstCompletelyVisibleItemPosition() {
        LayoutManager lm = this.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) lm).findFirstCompletelyVisibleItemPositions(null);
            return ArrayUtils.getOrDefault(lastPositions, 0, -1);
        }

        return -1;
    }

    protected int findLastCompletelyVisibleItemPosition() {
        LayoutManager lm = this.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) lm).findLastCompletelyVisibleItemPositions(null);
            return ArrayUtils.getOrDefault(lastPositions, 0, -1);
        }
        return -1;
    }

    protected int getColorWithAlpha(float alpha, int baseColor) {
        // Clamps alpha × 255 into 0..255; because the RGB part is masked to 24 bits, the addition
        // acts as a bitwise OR.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (a << 24) + (16777215 & baseColor);
    }

    protected int getDefaultHightColor() {
        if (ThemeIconUtils.isSystemColorSupported()) {
            // The result is whatever defaultHightColor holds once applySystemColors returns, as
            // set by the callback.
            ThemeIconUtils.applySystemColors(getContext(), true, new ThemeIconUtils.ThemeColorCallback() {
                @Override
                public void setViewDefaultColor() {
                    defaultHightColor = ColorResUtils.getColor(getContext(), R.color.torviria_vrecyclerview_item_high_light_background_rom13_5);

                }
            });
            return defaultHightColor;

        } else {
            int currentColorColor = 0;
            // A theme-supplied highlight color takes precedence; the library colors are used only
            // when the lookup gives no valid id.
            if (this.isApplyGlobalTheme) {
                currentColorColor = ColorResUtils.getIdentifier(getContext(), "color_list_item_background_highlight", "color", "vivo");
            }
            if (!ColorResUtils.isValidResId(currentColorColor)) {
                if (RomVersionUtils.getRomVersion(getContext()) >= 15.0F) {
                    currentColorColor = R.color.torviria_vrecyclerview_item_high_light_background_rom15_0;
                } else {
                    currentColorColor = R.color.torviria_vrecyclerview_item_high_light_background_rom13_5;
                }
            }

            return ColorResUtils.getColor(getContext(), currentColorColor);
        }


    }

    private boolean isAnimatorDurationScaleDisable() {
        String value = Settings.Global.getString(getContext().getContentResolver(), "animator_duration_scale");

        // Only the exact string "0" counts as disabled; a null or any other string, such as "0.0",
        // keeps the animated path.
        return TextUtils.equals("0", value);
    }

    /**
     * Requires a layout manager to be set; a new scroller is built on each call.
     */
    public void smoothScrollToPositionWithOffset(int position, final int offset) {
        InterpolatedSmoothScroller scroller = new InterpolatedSmoothScroller(getContext(), bezierinterpolator);
        scroller.setOffset(offset);
        // Reverse layout matters only when the scroller has no target direction and falls back on
        // it to choose the snap edge.
        scroller.setReverseLayout(getReverseLayout());
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    protected boolean getReverseLayout() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getReverseLayout();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getReverseLayout();
        }

        return false;
    }

    @Override
    public void setTranslationX(float translationX) {
        // When disabled, the view stays in place, but listeners still receive the requested value.
        if (translationXEnable) {
            super.setTranslationX(translationX);
        }
        invokeTranslationListener(translationX, TRANSLATION_TYPE_X);
    }

    @Override
    public void setTranslationY(float translationY) {
        if (translationYEnable) {
            super.setTranslationY(translationY);
        }
        invokeTranslationListener(translationY, TRANSLATION_TYPE_Y);
    }

    @Override
    public void setTranslationZ(float translationZ) {
        if (translationZEnable) {
            super.setTranslationZ(translationZ);
        }
        invokeTranslationListener(translationZ, TRANSLATION_TYPE_Z);
    }

    public void setTranslationXEnable(boolean translationXEnable) {
        this.translationXEnable = translationXEnable;
    }

    public void setTranslationYEnable(boolean translationYEnable) {
        this.translationYEnable = translationYEnable;
    }

    public void setTranslationZEnable(boolean translationZEnable) {
        this.translationZEnable = translationZEnable;
    }

    /**
     * Listeners are notified on every setTranslationX/Y/Z call, whether or not the matching axis
     * is enabled.
     */
    public void addCustomTransLationListener(TranslationListener listener) {
        this.mVViewTranslationListeners.add(listener);
    }

    public void removeCustomTranslationListener(TranslationListener listener) {
        this.mVViewTranslationListeners.remove(listener);
    }

    public void clearCustomTranslationListener() {
        this.mVViewTranslationListeners.clear();
    }

    private void invokeTranslationListener(float translationValue, int transType) {
        // Returns early for a type outside X, Y and Z.
        if (isAvaliableTransType(transType)) {
            return;
        }
        if (this.mVViewTranslationListeners != null && !this.mVViewTranslationListeners.isEmpty()) {
            Iterator<TranslationListener> iterator = this.mVViewTranslationListeners.iterator();

            while (iterator.hasNext()) {
                TranslationListener translationListener = iterator.next();
                if (transType == TRANSLATION_TYPE_X) {
                    translationListener.onTranslationX(translationValue);
                } else if (transType == TRANSLATION_TYPE_Y) {
                    translationListener.onTranslationY(translationValue);
                } else if (transType == TRANSLATION_TYPE_Z) {
                    translationListener.onTranslationZ(translationValue);
                }
            }
        }

    }

    // Returns true when the type is none of the known translation types
    private static boolean isAvaliableTransType(int transType) {
        return transType != TRANSLATION_TYPE_X && transType != TRANSLATION_TYPE_Y && transType != TRANSLATION_TYPE_Z;
    }

    /**
     * Default no-op methods let an implementation override only the axes it cares about.
     */
    public interface TranslationListener {
        default void onTranslationX(float translationX) {
        }

        default void onTranslationY(float translationY) {
        }

        default void onTranslationZ(float translationZ) {
        }
    }
}
