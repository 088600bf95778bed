/*
 * A TextView that draws every ClickableSpan in its text in one link color, and fades the pressed
 * link's alpha to 30% while pressed and back to full on release or cancel. The link color lives in
 * mCurrentColor: setSystemColor's callback writes it, and setSpanColor paints the link ranges with
 * it. That color is recomputed and repainted on visibility changes, configuration changes and
 * enableFollowSystemColor. The two animators share mCurrentColor and the touched range. Each one,
 * when it starts, stops the other if it is still running and continues from that animator's
 * current alpha, so the color does not jump between press and release.
 */
package com.torviria.widget.privacycompliance;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ThemeIconUtils;

public class ClickableSpanTextView extends TextView {

    private static final String TAG = "ClickableSpanTextView";
    /**
     * 当前颜色
     **/
    protected int mCurrentColor;
    /**
     * 默认主题色
     */
    protected int mDefaultColor;
    protected Context mContext;
    protected int mTextColor;
    /**
     * Clickable spans under the last ACTION_DOWN, or null when the press fell past the end of the
     * text; UP and CANCEL reuse it, so they act on the link that was pressed.
     */
    private ClickableSpan[] mLinks;
    /**
     * Holds the most recently created color span; each animation frame replaces it.
     */
    private ForegroundColorSpan foregroundColorSpan;
    private boolean hasSpan;
    /**
     * Both interpolators use the same cubic curve, so press and release differ only in duration
     * (200 and 250 ms).
     */
    final Interpolator mDownInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    final Interpolator mUpInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private ValueAnimator mUpAnimator;
    private ValueAnimator mDownAnimator;
    /**
     * Starts from the global ThemeIconUtils setting; enableFollowSystemColor overrides it for this
     * view only.
     */
    protected boolean mEnableFollowColor = ThemeIconUtils.isColorEnabled();

    public ClickableSpanTextView(Context context) {
        this(context, null);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet arrives in the parameter named defStyleAttr and the int in defStyleRes;
     * both are forwarded to TextView's (Context, AttributeSet, int) constructor.
     */
    public ClickableSpanTextView(Context context, AttributeSet defStyleAttr, int defStyleRes) {
        super(context, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        // LinkMovementMethod lets ClickableSpans receive clicks, and the transparent highlight
        // hides the selection tint on press, so the alpha fade is the only press feedback.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        // The theme accent color is the starting link color, and the default that setSystemColor
        // falls back to.
        mDefaultColor = ThemeIconUtils.getThemeAccentColor(getContext());
        mCurrentColor = mDefaultColor;
        // Empty hook that subclasses can override; it runs before the spans are first colored.
        setDefaultTextColor();
        setSpanColor(mCurrentColor);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each visibility change recomputes the system color and repaints the links with it.
        setSpanColor(getsystemcolor());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSpanColor(getsystemcolor());
    }

    /**
     * 是否动态色
     *
     * @param enableFollowColor
     */
    public void enableFollowSystemColor(boolean enableFollowColor) {
        // The flag is read by setSystemColor, so the links are repainted right away with the newly
        // chosen color.
        mEnableFollowColor = enableFollowColor;
        setSpanColor(getsystemcolor());
    }

    public void setDefaultColor(int color) {
        // Only stores the color; it shows the next time setSystemColor takes the default branch
        // and setSpanColor runs, for example on the next visibility change.
        this.mDefaultColor = color;
    }

    /**
     * 设置类似于textview span字体颜色
     *
     * @param color
     */
    public void setSpanColor(int color) {
        // mCurrentColor is updated even when the text is empty, so later touch fades still use the
        // new color.
        mCurrentColor = color;
        foregroundColorSpan = new ForegroundColorSpan(mCurrentColor);
        SpannableString spannbleStr = (SpannableString) getText();
        if (!TextUtils.isEmpty(spannbleStr)) {
            int spanlength = spannbleStr.length();
            ClickableSpan[] clickableSpans;
            clickableSpans = spannbleStr.getSpans(0, spanlength, ClickableSpan.class);
            for (ClickableSpan clickableSpan : clickableSpans) {
                // Each clickable range gets a new color span and a RelativeSizeSpan of 1.0, which
                // leaves the size unchanged; INCLUSIVE_INCLUSIVE extends both spans to text
                // inserted at either edge of the link.
                spannbleStr.setSpan(new ForegroundColorSpan(mCurrentColor), spannbleStr.getSpanStart(clickableSpan), spannbleStr.getSpanEnd(clickableSpan), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannbleStr.setSpan(new RelativeSizeSpan(1.0f), spannbleStr.getSpanStart(clickableSpan), spannbleStr.getSpanEnd(clickableSpan), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * 根据系统色设置当前颜色
     */
    public void setSystemColor() {
        // Each callback branch only assigns mCurrentColor; nothing is repainted here, and callers
        // follow up with setSpanColor.
        ThemeIconUtils.applySystemColors(getContext(), mEnableFollowColor, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                mCurrentColor = mDefaultColor;
            }

            @Override
            public void setSystemColorRom13AndLess(float osVersion) {
                mCurrentColor = ThemeIconUtils.getSystemPrimaryColor();
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                // Reads index 3 or 2 depending on isNightModeColors, so this branch needs an array
                // of at least four colors.
                mCurrentColor = ThemeIconUtils.isNightModeColors(colors) ? colors[3] : colors[2];
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                // Reads index 0 or 2, so this branch needs at least three colors.
                mCurrentColor = ThemeIconUtils.isNightModeColors(colors) ? colors[0] : colors[2];
            }
        });
    }

    protected int getsystemcolor() {
        setSystemColor();
        // If applySystemColors invokes none of the callbacks, the previous mCurrentColor is
        // returned unchanged.
        return mCurrentColor;
    }

    protected void setDefaultTextColor() {
    }

    /**
     * 按下时定位被点击的ClickableSpan，并在按下和抬起时执行颜色动画
     *
     * @param event 触摸事件
     * @return result 是否消耗事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so LinkMovementMethod still performs the link click; its result is
        // returned unchanged for non-spannable text.
        boolean result = super.onTouchEvent(event);

        final int action = event.getAction();
        final boolean isSpannableTxt = getText() instanceof Spannable;
        if (!isSpannableTxt) {
            return result;
        }

        Spannable spannable = ((Spannable) getText());
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch from view coordinates to text-layout coordinates. Example: x 120
            // with a total left padding of 20 and scrollX 0 becomes layout x 100.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Treats the press as past the end of the text when the offset is at the end and
            // stepping left by one text size yields the same offset. Example: text of length 40,
            // tapped beyond the last glyph, gives off 40 both times, so mLinks is cleared.
            if (off >= getText().length() && off == layout.getOffsetForHorizontal(line, x - getTextSize())) {
                mLinks = null;
                return result;
            }
            // Spans covering this offset; more than one may match, and only the first is animated.
            mLinks = spannable.getSpans(off, off, ClickableSpan.class);
            DebugLog.log(TAG, "OffsetForHorizontal off=" + off);
        }

        // ACTION_MOVE and other actions skip this block and return super's result.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            if (mLinks != null && mLinks.length > 0) {
                ClickableSpan link = mLinks[0];
                int start = spannable.getSpanStart(link);
                int end = spannable.getSpanEnd(link);
                // Guards against a span that is no longer in the text, for which getSpanStart and
                // getSpanEnd return -1.
                if (start < 0 || end < 0 || end < start) {
                    return result;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    // This span is replaced by the animator's first frame; the fade itself starts
                    // at the current alpha.
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, 0.3f));
                    animateDown(spannable, start, end);
                    hasSpan = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    foregroundColorSpan = new ForegroundColorSpan(mCurrentColor);
                    animateUp(spannable, start, end);
                    hasSpan = false;
                }
            }
            // The event is consumed whenever a link was under the press, whatever super returned.
            return mLinks != null && mLinks.length != 0;
        }
        return result;
    }

    /**
     * Scales only the alpha channel and keeps RGB. Example: 0xFF2080F0 with factor 0.3 gives alpha
     * 255 × 0.3 = 76 (0x4C), so the result is 0x4C2080F0.
     */
    private int getDisableColor(int color, float alphaFactor) {
        int alpha = Color.alpha(color);
        alpha = (int) (alpha * alphaFactor);
        return (alpha << 24) | (0x00ffffff & color);
    }

    /**
     * The animator is created once and reused; its listener is replaced on each call so frames
     * write to this call's spannable and range, not to a previously pressed link.
     */
    public void animateDown(Spannable spannable, int start, int end) {
        if (mDownAnimator == null) {
            mDownAnimator = new ValueAnimator();
            mDownAnimator.setDuration(200);
            mDownAnimator.setInterpolator(mDownInterpolator);
            mDownAnimator.removeAllUpdateListeners();
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame sets a new color span over the link range with mCurrentColor's
                    // alpha scaled by the animated value.
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            mDownAnimator.removeAllUpdateListeners();
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        // If the release fade is still running, start from its value so the color does not jump.
        // Example: stopped at 0.7, it animates 0.7 to 0.3. The release fade is ended so its span
        // gets its full color back.
        float alpha = 1f;
        if (mUpAnimator != null) {
            if (mUpAnimator.isRunning()) {
                alpha = (float) mUpAnimator.getAnimatedValue("alpha");
                mUpAnimator.end();
            }
        }
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", alpha, 0.3f);
        mDownAnimator.setValues(propertyValuesHolder);
        mDownAnimator.start();
    }

    /**
     * The release fade runs for 250 ms up to full alpha, reusing one animator and replacing its
     * listener on each call so it targets the released range.
     */
    public void animateUp(Spannable spannable, int start, int end) {
        if (mUpAnimator == null) {
            mUpAnimator = new ValueAnimator();
            mUpAnimator.setDuration(250);
            mUpAnimator.setInterpolator(mUpInterpolator);
            mUpAnimator.removeAllUpdateListeners();
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            mUpAnimator.removeAllUpdateListeners();
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        // Starts at 0.3, where a finished press fade leaves the color.
        float alpha = 0.3f;
        if (mDownAnimator != null) {
            if (mDownAnimator.isRunning()) {
                alpha = (float) mDownAnimator.getAnimatedValue("alpha");
                // cancel, unlike end, does not jump to 0.3 and write a final frame, so the release
                // fade continues from the current color. Example: released at 0.6, it animates 0.6
                // to 1.0.
                mDownAnimator.cancel();
            }
        }
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", alpha, 1.0f);
        mUpAnimator.setValues(propertyValuesHolder);
        mUpAnimator.start();
    }
}
