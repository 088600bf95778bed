/*
 * Edit-mode bar for a VToolbar: a ViewGroup that creates its own three children (a centred title
 * TextView between a start and an end VEditLayoutButton) and both measures and positions them
 * inside onLayout. The constructor must run in a set order: offsets are read and the view is
 * hidden, the title colour resource is resolved from attributes, and only then are the children
 * built with that colour. Theme callbacks and ToolbarDrawableUtils.updateToolbarTheme route every
 * title colour through setCenterTitleTextColorFinal, which also forwards it to the optional title
 * callback. Accessibility focus is shared between the layout and its title through
 * refreshTalkback.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.widget.VToolBarTitleCallBack;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.LayoutDirectionUtils;
import com.torviria.core.shape.LayoutManagerUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.core.shape.ViewModeHelper;

/**
 * Each ThemeColorCallback colour method here ignores the colours it is passed and reapplies the
 * resolved title colour resource, and only when the toolbar reports that the title uses its
 * default colour.
 */
public class VEditLayout extends ViewGroup implements ThemeIconUtils.ThemeColorCallback  {
    private static final String TAG = "VEditLayout";
    private final boolean showHighlightLine = false;

    private TextView mCenterTitle;
    /**
     * The height comes from a dimension in initDefStyle; the colour is set through
     * updateSecondTitleHorLineColor or setSecondTitleHorLineColor.
     */
    private int mSecondTitleHorLineHeight, mSecondTitleHorLineColor;
    /**
     * The origin alpha is the alpha channel of the last colour given to
     * updateSecondTitleHorLineColor; the current alpha is that origin scaled by
     * setSecondTitleHorLineAlpha.
     */
    private int mOriginAlphaSecondTitleHorLine, mCurAlphaSecondTitleHorLine;
    /**
     * Starts from a boolean resource in initDefStyle and is later toggled by
     * setSecondTitleHorLineVisibility.
     */
    private boolean drawInEdit;

    private final Context mContext;

    /**
     * Vertical offsets added to the centred top of the buttons and of the title in onLayout;
     * layoutChildCenter reads the title offset's dimension again itself.
     */
    private int mDeltaTopBtn, mDeltaTopTitle;

    private VEditLayoutButton mLeftButton;
    private VEditLayoutButton mRightButton;
    private Paint mPaint;

    /**
     * Stays 0 until loadThemeColorFromAttrs runs; the constructor calls that before
     * ensureChildViews_initStep0, which reads this id to colour the new title.
     */
    private int mTitleTextColorResId = 0;
    private VToolBarTitleCallBack mTitleCallBack;

    /**
     * Holds only the night-mode bits of uiMode, so onConfigurationChanged can tell a light/dark
     * switch apart from other configuration changes.
     */
    private int mCurrentUiMode;

    private final VToolbar mVToolbar;
    /**
     * Copied once from the toolbar in the constructor, before initDefStyle, because
     * loadThemeColorFromAttrs passes it to NightModeUtils.
     */
    private boolean isApplyGlobalTheme = false;

    /**
     * vToolbar is dereferenced at once, so it must not be null. The order of the three init calls
     * matters: the title colour resource id has to be resolved before the children that use it are
     * created.
     */
    public VEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar vToolbar) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        isApplyGlobalTheme = vToolbar.isApplyGlobalTheme();
        mVToolbar = vToolbar;
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initEditlayoutParams();
        initDefStyle(attrs);
        ensureChildViews_initStep0();
    }

    /**
     * With true, the layout itself is the talkback target: it is enabled, the title is disabled
     * and marked not important for accessibility, and the layout takes the title's talkback text.
     * With false, the title is enabled again with AUTO importance and the layout's text is cleared
     * to null.
     */
    private void refreshTalkback(boolean isFouceOnCenterTitle) {
        ColorTintUtils.setTalkbackEnabled(this, isFouceOnCenterTitle);
        ColorTintUtils.setTalkbackEnabled(mCenterTitle, !isFouceOnCenterTitle);
        ColorTintUtils.setImportantForAccessibility(mCenterTitle,
                isFouceOnCenterTitle ? IMPORTANT_FOR_ACCESSIBILITY_NO : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        ColorTintUtils.setTalkbackText(this, isFouceOnCenterTitle ? ColorTintUtils.getTalkbackText(mCenterTitle) : null);
    }

    /**
     * 初始化其他传入属性
     */
    private void initEditlayoutParams() {
        // Both offsets are pixel sizes read once here; they do not change after a configuration
        // change.
        mDeltaTopTitle = ColorResUtils.getDimensionPixel(mContext,
                R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        mDeltaTopBtn = ColorResUtils.getDimensionPixel(mContext,
                R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5);

        // Starts GONE, so the bar stays hidden until a caller changes its visibility.
        setVisibility(GONE);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(true);
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);
        setId(NO_ID);
        setBackground(null);
    }

    /**
     * A null array means "use the default edit-title style": this method then obtains its own
     * array and recycles it. A caller's array is left for the caller to recycle, as initDefStyle
     * does. When the style gives no text colour, the toolbar's title colour resource is used, and
     * the id is then passed through NightModeUtils with the global-theme flag. The toolbar theme
     * is reapplied only when isNeedRefreshTheme is true.
     */
    public void loadThemeColorFromAttrs(TypedArray typedArray, boolean isNeedRefreshTheme) {
        boolean isUseSelfAt = typedArray == null;
        if (isUseSelfAt) {
            typedArray = mContext.obtainStyledAttributes(null,
                    R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        }

        mTitleTextColorResId = typedArray.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5);

        mTitleTextColorResId = NightModeUtils.resolveColorResId(mContext, mTitleTextColorResId, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");

        if (isUseSelfAt) {
            typedArray.recycle();
        }
        if (isNeedRefreshTheme) {
            ToolbarDrawableUtils.updateToolbarTheme(mContext, mVToolbar,this);
        }
    }

    /**
     * Runs on visibility changes of this view or of its ancestors, and reapplies the toolbar theme
     * each time, so colours are current whenever the bar is shown.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mVToolbar != null) {
            ToolbarDrawableUtils.updateToolbarTheme(mContext, mVToolbar,this);
        }
    }

    /**
     * The ellipsize mode is refreshed on every configuration change so that a switch in layout
     * direction is picked up.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshLanguage(mCenterTitle);

        // Example: stored NIGHT_NO and new NIGHT_YES re-themes the bar if the toolbar follows
        // configuration changes; a change that keeps the same night bits (rotation, for example)
        // does not.
        int configToImpl = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mVToolbar.isNightModeFollowwConfigurationChange() && mCurrentUiMode != configToImpl) {
            ToolbarDrawableUtils.updateToolbarTheme(mContext, mVToolbar,this);//深浅色切换重新设置颜色
        }
        // Updated even when no re-theme happened, so the next comparison is against the latest
        // mode.
        mCurrentUiMode = configToImpl;
    }

    @Override
    public void setViewDefaultColor() {
        if (mVToolbar.isTitleColorUseDefault()) {
            ColorStateList newStateList = ColorStateList.valueOf(ColorResUtils.getColor(mContext, mTitleTextColorResId));
            setCenterTitleTextColorFinal(newStateList);
        }
    }

    /**
     * roundCornerPx is not used; the title gets the same resource colour as in
     * setViewDefaultColor.
     */
    @Override
    public void setSystemColorRom13AndLess(float roundCornerPx) {
        if (mVToolbar.isTitleColorUseDefault()) {
            ColorStateList newStateList = ColorStateList.valueOf(ColorResUtils.getColor(mContext, mTitleTextColorResId));
            setCenterTitleTextColorFinal(newStateList);
        }
    }

    /**
     * The palette in colors is not used; only the resolved title colour resource is applied.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        if (mVToolbar.isTitleColorUseDefault()) {
            ColorStateList newStateList = ColorStateList.valueOf(ColorResUtils.getColor(mContext, mTitleTextColorResId));
            setCenterTitleTextColorFinal(newStateList);
        }
    }

    /**
     * Same as the day-mode variant: the colors argument is not used.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        if (mVToolbar.isTitleColorUseDefault()) {
            ColorStateList newStateList = ColorStateList.valueOf(ColorResUtils.getColor(mContext, mTitleTextColorResId));
            setCenterTitleTextColorFinal(newStateList);
        }
    }

    /**
     * Takes the title colour from the neutral palette at tone 900, and applies it whether or not
     * the toolbar reports a default title colour.
     */
    public void setMyDynamicColor() {
        int titleColor = ThemeIconUtils.getColorFallback(mContext, ThemeIconUtils.sNeutral1Prefix, ThemeIconUtils.sTone900);
        setCenterTitleTextColorFinal(ColorStateList.valueOf(titleColor));
    }

    /**
     * Applies the resource colour without checking isTitleColorUseDefault, unlike the callback
     * methods above.
     */
    public void setMyDynamicColorNightMode() {
        ColorStateList newStateList = ColorStateList.valueOf(ColorResUtils.getColor(mContext, mTitleTextColorResId));
        setCenterTitleTextColorFinal(newStateList);
    }

    /**
     * Reads the XML attributes with the same default style as the title. It passes false so no
     * theme refresh is requested while the child views do not exist yet.
     */
    private void initDefStyle(AttributeSet attrs) {
        drawInEdit = ColorResUtils.getBoolean(mContext, R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        mSecondTitleHorLineHeight = ColorResUtils.getDimensionPixel(mContext, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        // This array belongs to this method, so it is recycled here after loadThemeColorFromAttrs
        // has read it.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        loadThemeColorFromAttrs(a,false);
        a.recycle();
    }

    /**
     * The children are added in the order title, left button, right button, so they sit at child
     * indices 0, 1 and 2.
     */
    private void ensureChildViews_initStep0() {
        int vertical = ColorResUtils.getDimensionPixel(mContext, R.dimen.torviria_vtoolbar_edit_center_margin_topbottom_rom13_5);

        // 创建居中的TextView
        mCenterTitle = new TextView(mContext, null, R.attr.vToolBarEditCenterTitleStyle);
        mCenterTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        mCenterTitle.setGravity(Gravity.CENTER);
        ColorTintUtils.setTextColorValue(mCenterTitle, ColorResUtils.getColor(mContext, mTitleTextColorResId));
        // Replaces the style's top and bottom padding with the configured vertical margin and
        // keeps the style's left and right padding.
        mCenterTitle.setPadding(mCenterTitle.getPaddingLeft(), vertical, mCenterTitle.getPaddingRight(), vertical);
        mCenterTitle.setMaxLines(ColorResUtils.getInteger(mContext, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        refreshLanguage(mCenterTitle);
        ViewGroup.LayoutParams centerLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mCenterTitle, centerLayoutParams);

        // 创建左侧的button
        mLeftButton = new VEditLayoutButton(mContext, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        mLeftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        // The left button draws its image aligned to the start and unscaled; the right button
        // below is aligned to the end.
        mLeftButton.setScaleType(VEditLayoutButton.ScaleType.FIT_START_CENTER_NOSCALE);

        ViewGroup.LayoutParams leftLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(mLeftButton, leftLayoutParams);

        mRightButton = new VEditLayoutButton(mContext, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        mRightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        // Width and height use the same dimension, so the right button's loading drawable is
        // square by default.
        mRightButton.setImageDrawableWidth(ColorResUtils.getDimensionPixel(mContext,R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0));
        mRightButton.setImageDrawableHeight(ColorResUtils.getDimensionPixel(mContext,R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0));
        mRightButton.setScaleType(VEditLayoutButton.ScaleType.FIT_END_CENTER_NOSCALE);
        ViewGroup.LayoutParams rightLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mRightButton, rightLayoutParams);
    }

    /**
     * The heavy text weight is applied at most once per title view. A view tag set to true records
     * that it is done, and a missing tag reads as false. Nothing is applied while talkback is
     * disabled on the title.
     */
    private static void ensureCenterTitle_initStep1(TextView centerTitle) {
        // 字重只设置一次，通过view tag记录是否已设置
        if (ColorTintUtils.isTalkbackEnabled(centerTitle) &&
                !LayoutManagerUtils.getBooleanTag(ColorTintUtils.getViewTag(centerTitle, R.id.torviria_vtoolbar_optimize_viewcomsume_isinit_rom14_0), false)) {
            ColorTintUtils.setViewTag(centerTitle, R.id.torviria_vtoolbar_optimize_viewcomsume_isinit_rom14_0, Boolean.valueOf(true));
            TextWeightUtils.setHeavyTextWeight(centerTitle);
        }
    }

    /**
     * Runs on each attach, so the title font-scale limit is recalculated for the current settings.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTitleFontLevelLimit();
        // Lets children draw beyond their own bounds, for example when a button is shifted with
        // setTranslationX.
        setClipChildren(false);
    }

    /**
     * Children are measured here as well as placed: buttons first, then the title within the space
     * the wider button leaves. In RTL the right button is placed at the left edge and the left
     * button at the right edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 精确值或matchParent的大小
        int selfWidth = getWidth();
        int selfHeight = getHeight();

        // 自己的padding也要考虑
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Right edge of the content area: the end button ends here.
        int right = selfWidth - paddingRight;

        // 容器的可用大小
        int usableWidth = selfWidth - paddingLeft - paddingRight;
        int usableHeight = selfHeight - paddingTop - paddingBottom;

        measureBtnMargins(usableWidth, usableHeight);
        boolean isRtl = LayoutDirectionUtils.isRtlLayout(mContext);

        // layoutChildLeft and layoutChildRight return the measured widths that are used below to
        // limit the title.
        int leftButtonWidth = layoutChildLeft(isRtl ? mRightButton : mLeftButton, paddingLeft, right, selfHeight);
        int rightButtonWidth = layoutChildRight(isRtl ? mLeftButton : mRightButton, paddingLeft, right, selfHeight);
        int maxButtonWidth = Math.max(leftButtonWidth, rightButtonWidth);

        //限制title的宽度，避免和左右button的大小相互挤占
        int maxWidth = getWidth() - maxButtonWidth * 2;
        measureCenterTitleMargins(maxWidth, usableWidth, usableHeight);
        int measuredWidth = mCenterTitle.getMeasuredWidth();

        // 居中布局
        int centerLeft = (selfWidth - measuredWidth) / 2;
        int centerRight = (selfWidth + measuredWidth) / 2;
        layoutChildCenter(mCenterTitle, maxWidth, centerLeft, centerRight, selfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitleTextLine(canvas);
    }

    private void drawTitleTextLine(Canvas canvas) {}

    /**
     * Each button may take at most half of the usable width left after the title's minimum width.
     * Example: usable 1000, min 200 → 400 each. With a WRAP_CONTENT width, getChildMeasureSpec
     * turns this into AT_MOST of 400 minus the button's horizontal padding.
     */
    private void measureBtnMargins(int usableWidth, int usableHeight) {
        //限制左右button的大小，避免和标题的显示大小相互挤占
        int maxWidth = (usableWidth - mCenterTitle.getMinWidth()) / 2;
        ViewGroup.LayoutParams buttonParams = mLeftButton.getLayoutParams();
        int heightSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.EXACTLY);
        // Height is measured against the usable height as EXACTLY, so a WRAP_CONTENT button gets
        // AT_MOST of that height.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, buttonParams.height);
        int leftSpecPadding = mLeftButton.getViewPaddingLeftRight();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                leftSpecPadding, buttonParams.width);
        mLeftButton.measure(childWidthSpec, childHeightSpec);

        int rightSpecPadding = mRightButton.getViewPaddingLeftRight();
        // Both buttons use the left button's LayoutParams; both were added with WRAP_CONTENT in
        // ensureChildViews_initStep0.
        int rightChildWidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                rightSpecPadding, buttonParams.width);
        mRightButton.measure(rightChildWidthSpec, childHeightSpec);
    }

    /**
     * Centres the child vertically in the full height passed as bottom, moves it down by
     * mDeltaTopBtn and places it starting at left. Example: height 168, child 96 → top 36 plus the
     * offset. The right argument is not used.
     */
    private int layoutChildLeft(TextView child, int left, int right, int bottom) {
        int midVertical = bottom;
        int height = child.getMeasuredHeight();
        int width = child.getMeasuredWidth();
        int top = (midVertical - height) / 2;
        child.layout(left, top + mDeltaTopBtn, left + width, top + height + mDeltaTopBtn);
        return width;
    }

    private int layoutChildRight(TextView child, int left, int right, int bottom) {
        int midVertical = bottom;
        int height = child.getMeasuredHeight();
        int width = child.getMeasuredWidth();
        int top = (midVertical - height) / 2;
        // Aligned so that the child ends exactly at right, the edge inside the padding.
        child.layout(right - width, top + mDeltaTopBtn, right, top + height + mDeltaTopBtn);
        return width;
    }

    /**
     * The title's parent spec is EXACTLY maxWidth, so its WRAP_CONTENT width becomes AT_MOST
     * maxWidth and long text wraps or ellipsizes within that width.
     */
    private void measureCenterTitleMargins(int maxWidth, int usableWidth, int usableHeight) {
        ViewGroup.LayoutParams titleParams = mCenterTitle.getLayoutParams();
        int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, titleParams.width);
        int heightSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.EXACTLY);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, titleParams.height);
        mCenterTitle.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The width is clamped to [minWidth, maxWidth], with the maximum checked first. Example:
     * measured 700 with max 680 → 680; measured 100 with min 150 → 150. The right argument is not
     * used; the right edge is left + width.
     */
    private void layoutChildCenter(TextView child, int maxWidth, int left, int right, int bottom) {
        int midVertical = bottom;
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int top = (midVertical - height) / 2;

        int minWidth = child.getMinWidth();
        if (width > maxWidth) {
            width = maxWidth;
        } else if (width < minWidth) {
            width = minWidth;
        }
        // Same dimension as mDeltaTopTitle, read again on each layout.
        final int deltaTopCenter = ColorResUtils.getDimensionPixel(mContext,
                R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        mCenterTitle.layout(left, top + deltaTopCenter, left + width, top + height + deltaTopCenter);
    }

    /**
     * RTL text ellipsizes at the end and other text in the middle; a null view is ignored.
     */
    private static void refreshLanguage(TextView textView) {
        if (textView == null) {
            return;
        }

        final Context context = textView.getContext();
        textView.setEllipsize(ColorResUtils.isRtl(context) ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * A null argument, or a call before the title exists, leaves the current ellipsize mode
     * unchanged.
     */
    public void setCenterTitleEllpsized(TextUtils.TruncateAt truncateAt) {
        if (mCenterTitle == null || truncateAt == null) {
            return;
        }
        mCenterTitle.setEllipsize(truncateAt);
    }

    public void updateSecondTitleHorLineColor(int newColor) {
        mSecondTitleHorLineColor = newColor;
        // Resets the current alpha to the colour's own alpha, so later setSecondTitleHorLineAlpha
        // calls scale from this colour.
        mOriginAlphaSecondTitleHorLine = mCurAlphaSecondTitleHorLine = Color.alpha(newColor);
    }

    /**
     * Values outside [0, 1] are ignored. Example: origin alpha 200 and alpha 0.5 → round(100.0) =
     * 100. The view is redrawn only when the scaled alpha changes.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        if (alpha < 0f || alpha > 1.0f) {
            return;
        }
        int newAlphas = Math.round(alpha * mOriginAlphaSecondTitleHorLine);
        if (mCurAlphaSecondTitleHorLine == newAlphas) {
            return;
        }
        mCurAlphaSecondTitleHorLine = newAlphas;
        invalidate();
    }

    public void setSecondTitleHorLineColor(int color) {
        if (mSecondTitleHorLineColor == color) {
            return;
        }
        mSecondTitleHorLineColor = color;
        invalidate();
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setSecondTitleHorLineVisibility(boolean visibility) {
        if (drawInEdit == visibility) {
            return;
        }
        drawInEdit = visibility;
        invalidate();
    }

    /**
     * Zero or negative counts are ignored, so the style's max lines stay in place.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            mCenterTitle.setMaxLines(maxLines);
        }
    }

    public void setMaxEms(int maxEms) {
        mCenterTitle.setMaxEms(maxEms);
    }

    public TextView getCenterTitle() {
        return mCenterTitle;
    }

    public void setCenterTitleTextColor(int color) {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(color));
    }

    /**
     * Every path that colours the title ends here, so the title callback always receives the
     * colours the TextView actually holds after the change.
     */
    private void setCenterTitleTextColorFinal(ColorStateList newColorStateList) {
        mCenterTitle.setTextColor(newColorStateList);
        if (mTitleCallBack != null) {
            mTitleCallBack.callbackUpdateTitleColor(mCenterTitle.getTextColors());
        }
    }

    /**
     * The title's visibility follows whether its text is empty. The heavy weight is set before the
     * text, and refreshTalkback runs after setText so the layout copies the new title's talkback
     * text.
     */
    public void setCenterTitleText(CharSequence text) {
        ColorTintUtils.setViewVisibility(mCenterTitle,
                (LayoutManagerUtils.isEmptyText(String.valueOf(text)) ? View.GONE : View.VISIBLE));
        ensureCenterTitle_initStep1(mCenterTitle);
        mCenterTitle.setText(text);

        refreshTalkback(true);//修改TitleText后刷新焦点

        if (mTitleCallBack != null) {
            mTitleCallBack.callbackUpdateCenterTitle(text);
        }
    }

    /**
     * The alpha is applied to the title and forwarded unchanged to the title callback.
     */
    public void setCenterTitleViewAplha(float alpha) {
        ColorTintUtils.setViewAlpha(mCenterTitle, alpha);
        if (mTitleCallBack != null) {
            mTitleCallBack.callbackUpdateCenterTitleViewAplha(alpha);
        }
    }

    public void setTitleCallBack(VToolBarTitleCallBack callBack) {
        mTitleCallBack = callBack;
    }

    public void setLeftButtonText(CharSequence text) {
        setBtnText(mLeftButton, text);
    }

    public void setRightButtonText(CharSequence text) {
        setBtnText(mRightButton, text);
    }

    /**
     * Same rule as the title: a button whose text LayoutManagerUtils reports as empty is set to
     * GONE, and any other text makes it VISIBLE.
     */
    private static void setBtnText(TextView button, CharSequence text) {
        ColorTintUtils.setViewVisibility(button,
                (LayoutManagerUtils.isEmptyText(String.valueOf(text)) ? View.GONE : View.VISIBLE));
        button.setText(text);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setCenterTitleShadowLayer(float radius, float dx, float dy, int color) {
        mCenterTitle.setShadowLayer(radius, dx, dy, color);
    }

    public void setCenterTitleContentDescription(String contentDescription) {
        mCenterTitle.setContentDescription(contentDescription);
        refreshTalkback(true);//修改TitleContentDescription后刷新焦点
    }

    /**
     * minWidth, minHeight and offsetX are in dp; a value of -1 or below skips that part. The
     * minimum is lowered to the smaller of the current minimum and the request, and then the exact
     * size is set. Example: minWidth 48 sets a width of dpToPx(48). The offset clears this
     * layout's start padding and shifts the button by a positive X translation.
     */
    public void setLeftButtonStyle(int background, int minWidth, int minHeight, int offsetX) {
        mLeftButton.setButtonBackground(background);
        mLeftButton.setGravity(Gravity.CENTER);
        mLeftButton.setPaddingRelative(0, 0, 0, 0);
        if (minWidth > -1) {
            ColorTintUtils.setViewMinWidth(mLeftButton, Math.min(mLeftButton.getMinimumWidth(), DensityUtils.dpToPx(minWidth)));
            mLeftButton.setWidth(DensityUtils.dpToPx(minWidth));
        }
        if (minHeight > -1) {
            ColorTintUtils.setViewMinHeight(mLeftButton, Math.min(mLeftButton.getMinimumHeight(), DensityUtils.dpToPx(minHeight)));
            mLeftButton.setHeight(DensityUtils.dpToPx(minHeight));
        }
        if (offsetX > -1) {
            setPaddingRelative(0, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            mLeftButton.setTranslationX(DensityUtils.dpToPx(offsetX));
        }
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setRightButtonContentDescription(String contentDescription) {
        mRightButton.setContentDescription(contentDescription);
    }

    public void setRightButtonAlpha(float alpha) {
        mRightButton.setAlpha(alpha);
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setRightButtonLoadingScaleType(VEditLayoutButton.ScaleType scaleType) {
        mRightButton.setScaleType(scaleType);
    }

    public void setRightButtonLoadingDrawableWidth(int drawableWidth) {
        mRightButton.setImageDrawableWidth(drawableWidth);
    }

    public void setRightButtonLoadingDrawableHeight(int drawableHeight) {
        mRightButton.setImageDrawableHeight(drawableHeight);
    }

    /**
     * If the same drawable is already shown, null does nothing, while a non-null drawable clears
     * the text and restarts its animation instead of setting it again. Any other drawable is set
     * through the animated path.
     */
    public void startRightButtonLoading(Drawable drawableLoading) {
        if (mRightButton.getImageDrawable() == drawableLoading) {
            if (drawableLoading == null) {
                return;
            } else {
                mRightButton.setText("");
                restartRightButtonLoading();
                return;
            }
        }
        mRightButton.setImageDrawableByAnim(drawableLoading);
    }

    public void stopRightButtonLoading() {
        mRightButton.stopDrawableLoading();
    }

    public void restartRightButtonLoading() {
        mRightButton.restartDrawableAnimationRunning();
    }

    public boolean isRightButtonLoading() {
        return mRightButton.isDrawableAnimationRunning();
    }

    /**
     * Ends the loading state by showing the given text through the button's text animation.
     */
    public void finishRightButtonLoading(CharSequence text) {
        mRightButton.setTextByAnim(text);
    }

    public CharSequence getRightButtonText() {
        return mRightButton.getText();
    }

    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
    }

    public void setLeftButtonEnable(boolean enable) {
        mLeftButton.setEnabled(enable);
    }

    public void setRightButtonTextAppearance(int style) {
        mRightButton.setButtonAppearance(style);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setLeftButtonBackground(int resId) {
        mLeftButton.setButtonBackground(resId);
    }

    public void setLeftButtonContentDescription(String contentDescription) {
        mLeftButton.setContentDescription(contentDescription);
    }

    public void setLeftButtonAlpha(float alpha) {
        mLeftButton.setAlpha(alpha);
    }

    public void setLeftButtonTextAppearance(int style) {
        mLeftButton.setButtonAppearance(style);
    }

    public CharSequence getLeftButtonText() {
        return mLeftButton.getText();
    }

    /**
     * Converts the int colour to a ColorStateList and passes false for isOnlySetTextColor.
     */
    public void setRightButtonTextColor(int color) {
        setRightButtonTextColor(ColorTintUtils.toColorStateList(color), false);
    }

    public void setLeftButtonTextColor(int color) {
        setLeftButtonTextColor(ColorTintUtils.toColorStateList(color), false);
    }

    public void setLeftButtonTextColor(ColorStateList textColor, boolean isOnlySetTextColor) {
        mLeftButton.setButtonTextColor(textColor, isOnlySetTextColor);
    }

    public void setRightButtonTextColor(ColorStateList textColor, boolean isOnlySetTextColor) {
        mRightButton.setButtonTextColor(textColor, isOnlySetTextColor);
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    /**
     * Mirror of setLeftButtonStyle: it clears this layout's end padding and uses a negative
     * translation, which moves the button left.
     */
    public void setRightButtonStyle(int background, int minWidth, int minHeight, int offsetX) {
        mRightButton.setButtonBackground(background);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setPaddingRelative(0, 0, 0, 0);
        if (minWidth > -1) {
            ColorTintUtils.setViewMinWidth(mRightButton, Math.min(mRightButton.getMinimumWidth(), DensityUtils.dpToPx(minWidth)));
            mRightButton.setWidth(DensityUtils.dpToPx(minWidth));
        }
        if (minHeight > -1) {
            ColorTintUtils.setViewMinHeight(mRightButton, Math.min(mRightButton.getMinimumHeight(), DensityUtils.dpToPx(minHeight)));
            mRightButton.setHeight(DensityUtils.dpToPx(minHeight));
        }
        if (offsetX > -1) {
            setPaddingRelative(getPaddingStart(), getPaddingTop(), 0, getPaddingBottom());
            mRightButton.setTranslationX(-DensityUtils.dpToPx(offsetX));
        }
    }

    public CharSequence getCenterTitleViewText() {
        return mCenterTitle.getText();
    }

    public void setCenterTitleTextAppearance(int resId) {
        mCenterTitle.setTextAppearance(mContext, resId);
    }

    /**
     * 标题字号缩放等级限制
     */
    public void updateTitleFontLevelLimit() {
        int level = 6;
        if (ViewModeHelper.isFontLevelLimited(mContext, level)) {
            level = 5;
        }
        setFontScaleLevel_CenterButton(level);
    }

    public void setFontScaleLevel_LeftButton(int level)
    {
        ViewModeHelper.setFontScaleLevel(mContext, mLeftButton, level);
    }
    public void setFontScaleLevel_RightButton(int level)
    {
        ViewModeHelper.setFontScaleLevel(mContext, mRightButton, level);
    }
    public void setFontScaleLevel_CenterButton(int level)
    {
        ViewModeHelper.setFontScaleLevel(mContext, mCenterTitle, level);
    }

    /**
     * Example: offsetX 40 moves the left button 40 px and the title 20 px.
     */
    public void translateXForLeftSide(float offsetX) {
        mLeftButton.setTranslationX(offsetX);
        // 中间标题也跟随layout的左侧按钮X轴偏移，但是只偏移左侧按钮一半的大小
        mCenterTitle.setTranslationX(offsetX / 2f);
    }

    /**
     * 自动焦点移动到标题
     *
     * @param autoFoucusTitleView true表示自动移动焦点到标题，false表示自动焦点移动到左侧按钮
     */
    public void setTalkbackAutoFoucusTitleView(boolean autoFoucusTitleView) {
        postDelayed(new Runnable() {
            public void run() {
                View targetView = null;
                if (autoFoucusTitleView) {
                    if ((ColorTintUtils.isTalkbackEnabled(mCenterTitle) || ColorTintUtils.isTalkbackEnabled(VEditLayout.this))
                            && !LayoutManagerUtils.isEmptyText("" + mCenterTitle.getText())) {
                        targetView = VEditLayout.this;
                    } else if (ColorTintUtils.isTalkbackEnabled(mLeftButton) && !LayoutManagerUtils.isEmptyText("" + ColorTintUtils.getTalkbackText(mLeftButton))) {
                        targetView = mLeftButton;
                    } else if (ColorTintUtils.isTalkbackEnabled(mRightButton) && !LayoutManagerUtils.isEmptyText("" + ColorTintUtils.getTalkbackText(mRightButton))) {
                        targetView = mRightButton;
                    }
                } else {
                    if (ColorTintUtils.isTalkbackEnabled(mLeftButton) && !LayoutManagerUtils.isEmptyText("" + ColorTintUtils.getTalkbackText(mLeftButton))) {
                        targetView = mLeftButton;
                    } else if (ColorTintUtils.isTalkbackEnabled(mCenterTitle) && !LayoutManagerUtils.isEmptyText("" + mCenterTitle.getText())) {
                        targetView = VEditLayout.this;
                    } else if (ColorTintUtils.isTalkbackEnabled(mRightButton) && !LayoutManagerUtils.isEmptyText("" + ColorTintUtils.getTalkbackText(mRightButton))) {
                        targetView = mRightButton;
                    }
                }
                // When no candidate qualifies, the talkback state is left unchanged.
                if (targetView == null) {
                    return;
                }
                // Gets true only when the title was requested and chosen; in every other case the
                // title gets talkback back and the layout's text is cleared.
                refreshTalkback(autoFoucusTitleView && targetView == VEditLayout.this);
                targetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 200);
    }

    /**
     * The mode is stored on each button; the getters below read it back from that button.
     */
    public void setRightButtonViewUIMode(int uiMode) {
        mRightButton.setButtonViewUIMode(uiMode);
    }

    public void setLeftButtonViewUIMode(int uiMode) {
        mLeftButton.setButtonViewUIMode(uiMode);
    }

    public int getRightButtonViewUIMode() {
        return mRightButton.getCurEditButtonViewMode();
    }

    public int getLeftButtonViewUIMode() {
        return mLeftButton.getCurEditButtonViewMode();
    }
}
