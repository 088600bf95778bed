/*
 * Shows an empty-state page inside a ScrollView: an icon, a main and an assist text, and either up
 * to two centre buttons or one bottom button. The constructor reads XML attributes and inflates
 * the layout. The first attach to a window sizes and builds the children from the stored fields,
 * then binds a responsive state manager whose callbacks adjust margins and a picture-mode flag.
 * onLayout repositions the centre block through its RelativeLayout margins on each pass. show,
 * showPost, showNoAnim and dismiss drive visibility, the icon animation and a 250 ms fade of the
 * texts and buttons.
 */
package com.torviria.widget.blank;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.shape.ArrayUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.NavigationBarUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.widget.responsive.BaseStateManager;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ResponsiveState;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * 通用性列表空数据视图
 */
public class VBlankView extends ScrollView implements IResponsive {

    private static final String TAG = "VBlankView";
    /**
     * Class-wide, so every instance reads and writes the same flag. initIconDrawable sets it, and
     * onDetachedFromWindow of any instance clears it, which makes the next initIconDrawable call
     * build a new icon even when one already exists.
     */
    private static boolean mInitIconDrawable = false;//是否初始化
    private Activity mActivity;
    private Context mContext;
    /**
     * inflate with attachToRoot true returns the root passed in, so this holds this view itself.
     * The findViewById calls search the inflated children, and the equal-width listener reads this
     * view's width through it.
     */
    private View mBlankLayout;
    /**
     * Wraps the icon's drawable and its animation control. It is built lazily in initIconDrawable
     * and replaced in darkModeChange, so it stays null until the first show call.
     */
    private BlankIcon mIconDrawable;//默认图标动效
    /**
     * Fallback icon, used by initIconDrawable only when neither an image resource nor an icon JSON
     * string was given.
     */
    private Drawable mBlankIconDrawable;//图标Drawable props属性
    private RelativeLayout mBlankCenterLayout;
    private RelativeLayout mBlankIconAndTextLayout;
    private ImageView mBlankIcon;
    private TextView mBlankTextView;
    private TextView mBlankAssistTextView;
    private LinearLayout mBlankOperate;
    private RelativeLayout mBottomLayout;

    private View.OnClickListener mFirstCenterButtonListener;
    private View.OnClickListener mSecondCenterButtonListener;
    private View.OnClickListener mBottomButtonListener;

    private BlankButton mCenterOperate;
    private BlankButton mSecondCenterOperate;
    private BlankButton mBottomOperate;

    private CharSequence mBlankText;
    private CharSequence mBlankAssistText;

    private CharSequence mFirstCenterButtonText;
    private CharSequence mSecondCenterButtonText;
    private CharSequence mBottomButtonText;

    private int mBlankIconResource;
    private String mIconLottieJson;
    private int mBlankIconDimens;
    private int mBlankTextSize;
    private int mBlankAssistTextSize;
    private int mOperationButtonMinWidth;
    private int mOperationButtonMaxWidth;
    private int mOperationButtonMinHeight;
    private int mCenterButtonColor;
    private int mBottomButtonColor;
    private int mBottomButtonMarginTop;
    private int mBottomButtonMarginBottom;
    /**
     * Passed straight to LinearLayout.setOrientation, so 0 is horizontal and 1, the default, is
     * vertical.
     */
    private int mCenterButtonOrientation = 1;//横向，竖向排列
    private int mBlankTextMarginTop;
    private int mOperationButtonMarginTop;
    /**
     * Read from the isInPanel attribute; when true, the main text takes the pad text size even on
     * a phone.
     */
    private boolean mIsInPanel;

    private boolean mPageCenterVertical = false;//页面whole在页面可视区域居中显示
    /**
     * Space kept below the centre block for the bottom button. It stays 0 when there is no bottom
     * button or when a centre button exists, and onLayout uses 0 to skip its bottom-button branch.
     */
    private int centerBottom = 0;

    /**
     * Drives the IResponsive callbacks. It is bound once in initViews and receives configuration
     * changes from onConfigurationChanged.
     */
    private BaseStateManager mBaseStateManager = new BaseStateManager();
    /**
     * Last state from onBindResponsive or onResponsiveLayout. It is null until the first callback,
     * which makes isFreeMode return false.
     */
    private ResponsiveState mCurScreenState;


    /** 图标始终动画 */
    private boolean alwaysAnimating = false;
    /**
     * Set by updatePictureMode from the window mode. While true, onLayout skips its page-centring
     * branch and initViews centres the block vertically.
     */
    private boolean isPictureMode = false;
    /**
     * Passed to every BlankButton.setStyle call in initViews.
     */
    private boolean buttonFollowColor = true;
    private boolean mFollowSystemColor = true;
    /**
     * -1 means no custom size, so the dimension-based size from initDimensions is used; the same
     * holds for the assist size below.
     */
    private int mCustomBlankTextSize = -1;
    private int mCustomBlankAssistTextSize = -1;

    /**
     * Fades the texts and buttons from 0 to 1. Its listeners set the visibility and the animating
     * flag, so show relies on it to make the view visible.
     */
    private ValueAnimator mAlphaAnimator;
    /**
     * True between the animator's start and its end or cancel. show and showPost return at once
     * while it is set, so a second call cannot restart the fade.
     */
    private boolean mIsAlphaAnimating = false;


    //是否第一次更新picture模式
    private boolean mFirstUpdatePictureMode = true;
    /**
     * From the forcePictureModeScreenCenter attribute. In picture mode with window mode 256, it
     * makes the centre block follow calculateFreeModeTop instead of plain vertical centring.
     */
    private boolean mForcePictureModeScreenCenter = false;

    /**
     * -1 keeps the layout's colour; any other value is applied to the main text by initViews and
     * showBlankText, and the next field does the same for the assist text.
     */
    private int mBlankViewTextColor = -1;
    private int mBlankViewAssistTextColor = -1;
    /**
     * Guards onAttachedToWindow so dimensions and children are built only on the first attach.
     * Later attaches keep the existing buttons and margins.
     */
    private boolean hasAttachToWindow = false;

    public VBlankView(Context context) {
        this(context, null);
    }

    public VBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads attributes only when attrs is non-null, so a view built in code starts with empty
     * texts, no icon source, colours 0 and vertical buttons until setters run. Children are
     * inflated here, but their sizes and content are applied on first attach by initViews, which
     * reads the texts and listeners stored in fields by then.
     */
    public VBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        VersionReporter.report(this, "5.0.0.1");
        // Walks the context's wrapper chain. The result is null when the view is not created from
        // an Activity context, and that value is what getResponsiveSubject returns.
        mActivity = getActivityFromContext(mContext);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VBlankView, defStyle, 0);
            mBlankIconResource = typedArray.getResourceId(R.styleable.VBlankView_iconImageResource, 0);
            mIconLottieJson = typedArray.getString(R.styleable.VBlankView_iconLottieJson);
            mBlankText = typedArray.getString(R.styleable.VBlankView_blankText);
            mBlankAssistText = typedArray.getString(R.styleable.VBlankView_blankAssistText);
            mFirstCenterButtonText = typedArray.getString(R.styleable.VBlankView_firstCenterButtonText);
            mSecondCenterButtonText = typedArray.getString(R.styleable.VBlankView_secondCenterButtonText);
            mBottomButtonText = typedArray.getString(R.styleable.VBlankView_bottomButtonText);
            mCenterButtonOrientation = typedArray.getInteger(R.styleable.VBlankView_centerButtonOrientation, 1);
            mPageCenterVertical = typedArray.getBoolean(R.styleable.VBlankView_pageCenterVertical, false);
            mCenterButtonColor = typedArray.getColor(R.styleable.VBlankView_centerButtonColor, 0);
            mBottomButtonColor = typedArray.getColor(R.styleable.VBlankView_bottomButtonColor, 0);
            mForcePictureModeScreenCenter = typedArray.getBoolean(R.styleable.VBlankView_forcePictureModeScreenCenter, false);
            mIsInPanel = typedArray.getBoolean(R.styleable.VBlankView_isInPanel, false);
            typedArray.recycle();
        }
        // Stretches the single child to at least the viewport height, so the RelativeLayout spans
        // the visible area and vertical centring of the block works when the content is short.
        setFillViewport(true);
        mBlankLayout = LayoutInflater.from(mContext).inflate(R.layout.vigour_default_blank_layout, this, true);
        mBlankCenterLayout = mBlankLayout.findViewById(R.id.blank_center);
        mBlankIconAndTextLayout = mBlankLayout.findViewById(R.id.blank_icon_text_layout);
        mBlankIcon = mBlankLayout.findViewById(R.id.blank_icon);
        mBlankTextView = mBlankLayout.findViewById(R.id.blank_text);
        mBlankAssistTextView = mBlankLayout.findViewById(R.id.blank_assist_text);
        mBlankOperate = mBlankLayout.findViewById(R.id.blank_operate);
        mBottomLayout = mBlankLayout.findViewById(R.id.blank_bottom_operate);

        // Fade setup: 0 to 1 over 250 ms. The update listener copies each value into the alpha of
        // the texts and of any built buttons.
        mAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAlphaAnimator.setDuration(250);
        mAlphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
        mAlphaAnimator.addUpdateListener(mGuideUpdateListener);
        mAlphaAnimator.addListener(mGuideAnimatorListener);
        // Starts hidden; show, showPost or showNoAnim make it visible.
        setVisibility(GONE);

        DebugLog.debug(TAG, "vblank_5.0.0.1");
    }

    /**
     * Runs setup once: text styling first, then dimensions, then initViews, which reads those
     * dimensions. Reversing the last two would size the icon and buttons with zeros.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!hasAttachToWindow) {
            setNightMode();
            setTextWeight();
            //初始化动态尺寸
            initDimensions();
            //初始化视图
            initViews();
            hasAttachToWindow = true;
        }
    }

    /**
     * Picks pad or phone dimensions for each size, as ResultCallback.isPad() chooses. The get...
     * helpers called here are void and set fields as side effects.
     */
    private void initDimensions() {
        mBlankIconDimens = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_icon_min_rom13_5 : R.dimen.torviria_blank_icon_min_rom13_5);
        //文本尺寸
        getBlankTextMarginTop();
        // The main text uses the pad size on a pad or when mIsInPanel is set; the assist size
        // depends on isPad only.
        mBlankTextSize = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() || mIsInPanel ? R.dimen.torviria_pad_blank_text_size_rom13_5 : R.dimen.torviria_blank_text_size_rom13_5);
        mBlankAssistTextSize = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_assist_text_size_rom13_5 : R.dimen.torviria_blank_assist_text_size_rom13_5);
        //按钮尺寸
        getOperationButtonMargin();
        mOperationButtonMinWidth = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_center_button_min_width_rom13_5 : R.dimen.torviria_blank_center_button_min_width_rom13_5);
        mOperationButtonMaxWidth = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_center_button_max_width_rom13_5 : R.dimen.torviria_blank_center_button_max_width_rom13_5);
        mOperationButtonMinHeight = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_center_button_min_height_rom13_5 : R.dimen.torviria_blank_center_button_min_height_rom13_5);
        mBottomButtonMarginTop = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_bottom_button_margint_rom13_5 : R.dimen.torviria_blank_bottom_button_margint_rom13_5);
        //底部按钮距离底部间隔
        getBottomButtonMargin();
    }

    /**
     * Rebuilds the children from the stored fields. The centre row is filled when either centre
     * text is non-empty; the bottom button is built only when both are empty, so the two kinds
     * never appear together. It ends by setting the centre block's margins and rules and binding
     * the state manager.
     */
    private void initViews() {
        // Clearing both containers and nulling the button fields first keeps the getters and the
        // fade listener from touching buttons of a previous build.
        mBlankOperate.removeAllViews();
        mBottomLayout.removeAllViews();
        mBlankOperate.setVisibility(GONE);
        mBottomLayout.setVisibility(GONE);
        mCenterOperate = null;
        mSecondCenterOperate = null;
        mBottomOperate = null;
        //中间view跟底部间隔mBottomView高度+上下间距
        centerBottom = 0;
        ColorTintUtils.setWidth(mBlankIcon, mBlankIconDimens);
        ColorTintUtils.setHeight(mBlankIcon, mBlankIconDimens);
        // Collects the main and assist text, joined with no separator, as one description for the
        // icon-and-text group. The description is set only when at least one text exists.
        StringBuilder descriptions = new StringBuilder();
        //主文本
        if (!TextUtils.isEmpty(mBlankText)) {
            mBlankTextView.setText(mBlankText);
            descriptions.append(mBlankText);
            showBlankText();
        } else {
            mBlankTextView.setVisibility(GONE);
        }
        //辅助文本
        if (!TextUtils.isEmpty(mBlankAssistText)) {
            mBlankAssistTextView.setText(mBlankAssistText);
            descriptions.append(mBlankAssistText);
            if (mCustomBlankAssistTextSize != -1) {
                mBlankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCustomBlankAssistTextSize);
            } else {
                mBlankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBlankAssistTextSize);
            }
            if (mBlankViewAssistTextColor != -1) {
                mBlankAssistTextView.setTextColor(mBlankViewAssistTextColor);
            }
            mBlankAssistTextView.setVisibility(VISIBLE);
        } else {
            mBlankAssistTextView.setVisibility(GONE);
        }
        if (descriptions.length() > 0) {
            mBlankIconAndTextLayout.setContentDescription(descriptions.toString());
        }
        //操作按键布局方向
        if (!TextUtils.isEmpty(mFirstCenterButtonText) || !TextUtils.isEmpty(mSecondCenterButtonText)) {
            // Either centre text shows the row. A button is built only for a non-empty text, so
            // the row may hold one button or two.
            mBlankOperate.setVisibility(VISIBLE);
            ColorTintUtils.setMarginTop(mBlankOperate, mOperationButtonMarginTop);
            mBlankOperate.setOrientation(mCenterButtonOrientation);
            //第一个按键
            if (!TextUtils.isEmpty(mFirstCenterButtonText)) {
                // First button: minimum width and height come from initDimensions. Vertical rows
                // stretch it to MATCH_PARENT, capped by the max width. Horizontal rows wrap its
                // content and cap it with the horizontal max width.
                mCenterOperate = BlankButton.create(mContext, ResultCallback.isPad() ? 4 : 2);
                mCenterOperate.setStyle(mCenterButtonColor, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_corner_rom13_5), buttonFollowColor);
                mCenterOperate.setMinHeight(mOperationButtonMinHeight);
                mCenterOperate.setMinWidth(mOperationButtonMinWidth);
                mCenterOperate.setText(mFirstCenterButtonText);
                mCenterOperate.getView().setOnClickListener(mFirstCenterButtonListener);
                LayoutParams operationButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (mCenterButtonOrientation == LinearLayout.VERTICAL) {
                    mCenterOperate.setMaxWidth(mOperationButtonMaxWidth);
                } else {
                    operationButtonParams.width = LayoutParams.WRAP_CONTENT;
                    mCenterOperate.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_center_button_horizontal_max_width_rom13_5));
                }
                mCenterOperate.getView().setLayoutParams(operationButtonParams);
                mCenterOperate.setLayoutMode(1);
                mBlankOperate.addView(mCenterOperate.getView());
            }
            if (!TextUtils.isEmpty(mSecondCenterButtonText)) {
                mSecondCenterOperate = BlankButton.create(mContext, ResultCallback.isPad() ? 4 : 2);
                mSecondCenterOperate.setStyle(mCenterButtonColor, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_corner_rom13_5), buttonFollowColor);
                mSecondCenterOperate.setMinHeight(mOperationButtonMinHeight);
                mSecondCenterOperate.setMinWidth(mOperationButtonMinWidth);
                mSecondCenterOperate.setText(mSecondCenterButtonText);
                mSecondCenterOperate.getView().setOnClickListener(mSecondCenterButtonListener);
                // Two parallel parameter objects carry the same width and margins; which one is
                // applied is decided after the orientation branch.
                MarginLayoutParams mlp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams secondButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (mCenterButtonOrientation == LinearLayout.VERTICAL) {
                    // Vertical rows separate the buttons with a top margin equal to the row's own
                    // top margin.
                    mlp.topMargin = mOperationButtonMarginTop;
                    secondButtonParams.topMargin = mOperationButtonMarginTop;
                    mSecondCenterOperate.setMaxWidth(mOperationButtonMaxWidth);
                } else {
                    secondButtonParams.width = LayoutParams.WRAP_CONTENT;
                    mlp.width = LayoutParams.WRAP_CONTENT;
                    // Horizontal rows put the gap on the side facing the first button: right in
                    // right-to-left layouts, left otherwise.
                    if (isRtl()) {
                        secondButtonParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                        mlp.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                    } else {
                        secondButtonParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                        mlp.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                    }

                    mSecondCenterOperate.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_center_button_horizontal_max_width_rom13_5));
                    // The equal-width pass needs both buttons, so it is registered only when the
                    // first button was built.
                    if (mCenterOperate != null) {
                        mSecondCenterOperate.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Acts only once some width is measured, and the listener removes
                                // itself at the end of that pass, so later layouts never resize
                                // the buttons again. If only the second button has a width,
                                // nothing is resized, but the listener is still removed.
                                if (mSecondCenterOperate != null && mCenterOperate != null && (mSecondCenterOperate.getView().getWidth() > 0 || mCenterOperate.getView().getWidth() > 0)) {
                                    DebugLog.debugMessage("mCenterOperate : " + mCenterOperate.getView().getWidth() + " , mCenterOperate1 : " +
                                            mSecondCenterOperate.getView().getWidth() + " , mBlankCenterLayout : " + mBlankLayout.getWidth() + " , getWidth : " + getWidth() + "_vblank_5.0.0.1");
                                    //两个按钮等宽处理
                                    if (mCenterOperate != null && mCenterOperate.getView().getWidth() > 0 && mCenterOperate.getView().getWidth() != mSecondCenterOperate.getView().getWidth()) {
                                        // Half of this view's width, less two side margins and the
                                        // gap between the buttons, is the widest either button may
                                        // be. Example: width 1080, side margin 60 and gap 24 give
                                        // 1080 - 120 - 24 = 936 and a half of 468. Widths 300 and
                                        // 360 both fit, so the narrower first button becomes 360.
                                        // A first width of 500 exceeds 468, so both become 468.
                                        int blankParentWidth = mBlankLayout.getWidth() - 2 * mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_margin_rom13_5) - mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                                        int desWidth = blankParentWidth / 2;
                                        if (desWidth > mCenterOperate.getView().getWidth() && desWidth > mSecondCenterOperate.getView().getWidth()) {
                                            if (mCenterOperate.getView().getWidth() > mSecondCenterOperate.getView().getWidth()) {
                                                ViewGroup.LayoutParams param = mSecondCenterOperate.getView().getLayoutParams();
                                                param.width = mCenterOperate.getView().getWidth();
                                                mSecondCenterOperate.getView().setLayoutParams(param);
                                            } else {
                                                ViewGroup.LayoutParams param = mCenterOperate.getView().getLayoutParams();
                                                param.width = mSecondCenterOperate.getView().getWidth();
                                                mCenterOperate.getView().setLayoutParams(param);
                                            }
                                        } else {
                                            ViewGroup.LayoutParams param = mCenterOperate.getView().getLayoutParams();
                                            param.width = desWidth;
                                            mCenterOperate.getView().setLayoutParams(param);

                                            ViewGroup.LayoutParams secondParam = mSecondCenterOperate.getView().getLayoutParams();
                                            secondParam.width = desWidth;
                                            mSecondCenterOperate.getView().setLayoutParams(secondParam);
                                        }
                                    }
                                    // Removal uses the newer method name from API 16 on and the
                                    // older name below it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        mSecondCenterOperate.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        mSecondCenterOperate.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                        });
                    }
                }
                //系统版本和targetSdkVersion都大于23时使用MarginLayoutParams，否则使用LinearLayout.LayoutParams
                int targetVersion = getContext().getApplicationInfo().targetSdkVersion;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && targetVersion > 23) {
                    mSecondCenterOperate.getView().setLayoutParams(mlp);
                } else {
                    mSecondCenterOperate.getView().setLayoutParams(secondButtonParams);
                }
                mSecondCenterOperate.setLayoutMode(1);
                mBlankOperate.addView(mSecondCenterOperate.getView());
            }
        } else if (!TextUtils.isEmpty(mBottomButtonText)) {
            // Reserves room below the centre block for the bottom button: its minimum height plus
            // its bottom-margin dimension. Example: 48 and 40 give 88, which becomes both the top
            // and the bottom margin of the centre block.
            centerBottom = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_height_rom13_5) +
                    mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_marginb_rom13_5);
            mBottomLayout.setVisibility(VISIBLE);
            ColorTintUtils.setMarginBottom(mBottomLayout, mBottomButtonMarginBottom);
            ColorTintUtils.setMarginTop(mBottomLayout, mBottomButtonMarginTop);
            // The bottom button has a fixed width: min width, max width and layout width all use
            // the same dimension, and the button is pinned to the bottom of its container.
            mBottomOperate = BlankButton.create(mContext, 3);
            mBottomOperate.setStyle(mBottomButtonColor, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_corner_rom13_5), buttonFollowColor);
            mBottomOperate.setMinHeight(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_height_rom13_5));
            mBottomOperate.setMinWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5));
            mBottomOperate.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5));
            mBottomOperate.setText(mBottomButtonText);
            mBottomOperate.getView().setOnClickListener(mBottomButtonListener);
            mBottomOperate.setLayoutMode(1);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mBottomLayout.addView(mBottomOperate.getView(), rlp);
        }
        // Sets the block's initial margins to centerBottom above and below and centres it, unless
        // page centring is on outside picture mode; in that case it sits at the top with no top
        // margin. onLayout may replace these on every layout pass.
        ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.bottomMargin = centerBottom;
            params.topMargin = centerBottom;
            if (!mPageCenterVertical) {//居中
                params.topMargin = centerBottom;
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            } else if (isPictureMode) {//居中
                params.topMargin = centerBottom;
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            } else {//居上
                params.topMargin = 0;
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
            }
            mBlankCenterLayout.setLayoutParams(params);
        }
        // This comes after the buttons exist, because updateLayoutParams dereferences
        // mSecondCenterOperate whenever a second centre text is set and the layout is vertical.
        mBaseStateManager.bind(this);
    }

    /**
     * Hides the texts and built buttons before the fade; the icon keeps its alpha.
     */
    private void setDefaultAlpha() {
        mBlankTextView.setAlpha(0);
        mBlankAssistTextView.setAlpha(0);
        if (mCenterOperate != null) {
            mCenterOperate.getView().setAlpha(0);
        }
        if (mSecondCenterOperate != null) {
            mSecondCenterOperate.getView().setAlpha(0);
        }
        if (mBottomOperate != null) {
            mBottomOperate.getView().setAlpha(0);
        }
    }

    /**
     * Restores full alpha. It is called when the fade ends or is cancelled and by showNoAnim, so a
     * cancelled fade never leaves parts transparent.
     */
    private void setFinalAlpha() {
        mBlankTextView.setAlpha(1);
        mBlankAssistTextView.setAlpha(1);
        if (mCenterOperate != null) {
            mCenterOperate.getView().setAlpha(1);
        }
        if (mSecondCenterOperate != null) {
            mSecondCenterOperate.getView().setAlpha(1);
        }
        if (mBottomOperate != null) {
            mBottomOperate.getView().setAlpha(1);
        }
    }

    /**
     * True when either the default locale's direction or this view's resolved direction is
     * right-to-left.
     */
    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL || getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * After the normal layout, moves the centre block by rewriting its margins. Each branch
     * compares the new top margin with the current one before calling setLayoutParams; that call
     * requests another layout, and without the check every pass would trigger the next. Three
     * cases are handled in order: page centring outside picture mode, a reserved bottom-button
     * area, and picture mode held at the screen centre in window mode 256.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPageCenterVertical && !isPictureMode) {
            int contentHeight = mBlankCenterLayout.getHeight();
            int layoutHeight = b - t;
            // The block can be placed freely only when it fits above the reserved bottom area;
            // otherwise the last branch pins it to the top.
            if (layoutHeight - centerBottom > contentHeight) {//可以自动居中
                // Centres against the real display height, not this view's height. pageCenterY is
                // half of it, and the view must straddle that line on screen for screen centring
                // to apply.
                int fullScreenHeight = getFullScreenHeight();
                int pageCenterY = fullScreenHeight / 2;
                int[] viewScreenLocation = {0, 0};
                getLocationOnScreen(viewScreenLocation);
                if (viewScreenLocation[1] < pageCenterY && viewScreenLocation[1] + layoutHeight > pageCenterY) {//whole居中，通过中心点大致匹配
                    // contentScreenLocation and whole_centerY feed only the log message below.
                    int[] contentScreenLocation = {0, 0};
                    mBlankCenterLayout.getLocationOnScreen(contentScreenLocation);
                    int whole_centerY = pageCenterY - contentHeight / 2;
                    // Top margin that puts the block's centre on pageCenterY. Example: display
                    // height 2400 gives 1200; with the view top at 300, height 1800 and content
                    // 400, the margin is 1200 - 300 - 200 = 700. That lies between 0 and 1800 - 0
                    // - 400 = 1400, so the block's centre lands at 300 + 700 + 200 = 1200 on
                    // screen.
                    int centerMarginTop = pageCenterY - viewScreenLocation[1] - contentHeight / 2;
                    DebugLog.debugMessage(" windowCenter : " + pageCenterY + " layoutHeight : " + layoutHeight
                            + " contentHeight : " + contentHeight + " layoutScreenY : " + viewScreenLocation[1] + " | contentScreenY : "
                            + contentScreenLocation[1] + " pageCenterY : " + whole_centerY + " centerMarginTop : " + centerMarginTop + "_vblank_5.0.0.1");
                    if (centerMarginTop > 0 && centerMarginTop < (layoutHeight - centerBottom - contentHeight)) {
                        ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                            if (params.topMargin != centerMarginTop) {
                                params.bottomMargin = centerBottom;
                                params.topMargin = centerMarginTop;
                                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                                mBlankCenterLayout.setLayoutParams(params);
                            }
                        }
                    } else {
                        ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                            // Fallback when screen centring would push the block out of bounds. It
                            // uses half the free height if that exceeds centerBottom, otherwise
                            // whatever space remains above the reserved area. Example: height 600,
                            // content 400 and centerBottom 150 give 100, which is not above 150,
                            // so the margin is 600 - 400 - 150 = 50.
                            int suitableTopMargin = (layoutHeight - contentHeight) / 2 > centerBottom ?
                                    (layoutHeight - contentHeight) / 2 : (layoutHeight - contentHeight - centerBottom);
                            if (params.topMargin != suitableTopMargin) {
                                params.bottomMargin = centerBottom;
                                params.topMargin = suitableTopMargin;
                                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                                mBlankCenterLayout.setLayoutParams(params);
                            }
                        }
                    }
                } else {//居中
                    // The view does not cover the screen centre line, so the block is centred
                    // within the view itself by the same rule as above.
                    ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                        int suitableTopMargin = (layoutHeight - contentHeight) / 2 > centerBottom ?
                                (layoutHeight - contentHeight) / 2 : (layoutHeight - contentHeight - centerBottom);
                        if (params.topMargin != suitableTopMargin) {
                            params.bottomMargin = centerBottom;
                            params.topMargin = suitableTopMargin;
                            params.removeRule(RelativeLayout.CENTER_VERTICAL);
                            mBlankCenterLayout.setLayoutParams(params);
                        }
                    }
                }
            } else {//居上
                // The block does not fit above the reserved area, so it is pinned to the top.
                ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    if (params.topMargin != 0) {
                        params.bottomMargin = centerBottom;
                        params.topMargin = 0;
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        mBlankCenterLayout.setLayoutParams(params);
                    }
                }
            }
        } else if (centerBottom > 0) {//下面有View
            // Reached when page centring is off or picture mode is on, and a bottom button
            // reserves space. The free height left beside the block decides the placement.
            int centerBottomTopMargin = (b - t) - mBlankCenterLayout.getHeight();//中间view上下剩余的空间
            // There is room for gaps of at least centerBottom on each side, so the block is
            // centred. A topMargin of -1 marks this state so later passes skip setLayoutParams.
            // Example: height 1000, content 400 and centerBottom 100 give 600, which is at least
            // 200, so the block is centred.
            if (centerBottomTopMargin >= centerBottom * 2) {//居中，上下间距相等
                ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    if (params.topMargin != -1) {
                        params.bottomMargin = centerBottom;
                        params.topMargin = -1;
                        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        mBlankCenterLayout.setLayoutParams(params);
                    }
                }
            } else {
                ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    // There is not enough room to centre, so the top margin is what is left after
                    // the reserved bottom. Example: height 550 and content 400 give 150, and 150 -
                    // 100 = 50 becomes the top margin. Height 450 would give 50 - 100 < 0, and the
                    // block goes to the top.
                    if (centerBottomTopMargin - centerBottom >= 0) {//没有居中，左右下间距相等
                        if (params.topMargin != centerBottomTopMargin - centerBottom) {
                            params.bottomMargin = centerBottom;
                            params.topMargin = centerBottomTopMargin - centerBottom;
                            params.removeRule(RelativeLayout.CENTER_VERTICAL);
                            mBlankCenterLayout.setLayoutParams(params);
                        }
                    } else {//全部居上，下间距最小
                        if (params.topMargin != 0) {
                            params.bottomMargin = centerBottom;
                            params.topMargin = 0;
                            params.removeRule(RelativeLayout.CENTER_VERTICAL);
                            mBlankCenterLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        } else if (isPictureMode && mForcePictureModeScreenCenter && isFreeMode()) {
            // Reached only with no bottom button. The margin from calculateFreeModeTop is applied
            // as it is, including -1 when no freeform data is found.
            int freeModeTopMargin = calculateFreeModeTop();
            ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                if (params.topMargin != freeModeTopMargin) {
                    params.bottomMargin = centerBottom;
                    params.topMargin = freeModeTopMargin;
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    mBlankCenterLayout.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Builds the icon when the class-wide flag is clear or this instance has none. A resource id
     * or a non-empty JSON string takes precedence over the Drawable field.
     */
    private void initIconDrawable() {
        if (!mInitIconDrawable || mIconDrawable == null) {
            if (mBlankIconResource != 0 || !TextUtils.isEmpty(mIconLottieJson)) {
                mIconDrawable = BlankIcon.create(mContext, mBlankIconResource, mIconLottieJson);
            } else {
                mIconDrawable = BlankIcon.createFromDrawable(mContext, mBlankIconDrawable);
            }
            mBlankIcon.setImageDrawable(mIconDrawable.getDrawable());
            mInitIconDrawable = true;
        }
    }

    /**
     * Returns the display's real height, including system bars, from getRealSize; the Rect only
     * carries point.y through.
     */
    private int getFullScreenHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Rect rect = new Rect();
        Point point = new Point();
        display.getRealSize(point);
        rect.set(0, 0, point.x, point.y);
        return rect.height();
    }

    /**
     * True when the state's window height is over half the real display height. Example: 1300 /
     * 2400 ≈ 0.54 passes; 1100 / 2400 ≈ 0.46 does not.
     */
    private boolean validResponseState(ResponsiveState type) {
        return (float) type.windowHeight / getFullScreenHeight() > 0.5f;
    }

    /**
     * Window mode 256 in the latest responsive state; false before any state arrives.
     */
    private boolean isFreeMode() {
        return mCurScreenState != null && mCurScreenState.getWindowMode() == 256;
    }

    private void setNightMode() {
        ReflectUtils.setNightMode(mBlankIcon, 0);
        ReflectUtils.setNightMode(mBlankTextView, 0);
        ReflectUtils.setNightMode(mBlankAssistTextView, 0);
    }

    /**
     * Pads use a size-based weight and phones the normal weight; both texts always get the same
     * treatment.
     */
    private void setTextWeight() {
        if (ResultCallback.isPad()) {
            TextWeightUtils.setTextWeightBySize(mBlankTextView, 60);
            TextWeightUtils.setTextWeightBySize(mBlankAssistTextView, 60);
        } else {
            TextWeightUtils.setNormalTextWeight(mBlankTextView);
            TextWeightUtils.setNormalTextWeight(mBlankAssistTextView);
        }
    }

    /**
     * 显示空状态，有动画
     */
    public void show() {
        // While a fade is running, this call does nothing, including the icon reset and restart.
        if (mIsAlphaAnimating) {
            return;
        }
        initIconDrawable();
        setDefaultAlpha();
        // Hiding first fires onVisibilityChanged, which stops the icon. Doing it before starting
        // the icon keeps that stop from ending the new run. The fade's start listener makes the
        // view visible again.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
        scrollTo(0, 0);
        if (mIconDrawable != null) {
            // With alwaysAnimating on API 23 and later, a callback restarts the icon whenever its
            // animation ends while the flag is still set. Otherwise the icon is reset so it plays
            // from its first frame.
            if (alwaysAnimating) {
                // 播放完毕后再次开始
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 高版本
                    Animatable2.AnimationCallback callback = new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            if (alwaysAnimating) {
                                mIconDrawable.start();
                            }
                        }
                    };
                    mIconDrawable.addAnimationCallback(callback);
                }
            } else {
                mIconDrawable.reset();
            }
            mIconDrawable.start();
        }
        // The fade's start listener sets the animating flag and VISIBLE; its end or cancel
        // restores full alpha.
        mAlphaAnimator.start();
    }

    /**
     * 显示空状态，有动画
     */
    public void showPost() {
        // Same sequence as show, but run from the message queue after pending work. It neither
        // resets the icon nor adds the repeat callback for alwaysAnimating.
        post(new Runnable() {
            @Override
            public void run() {
                if (mIsAlphaAnimating) {
                    return;
                }
                initIconDrawable();
                setDefaultAlpha();
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                }
                scrollTo(0, 0);
                if (mIconDrawable != null) {
                    mIconDrawable.start();
                }
                mAlphaAnimator.start();
            }
        });
    }

    /**
     * 显示空状态,无动画
     */
    public void showNoAnim() {
        // Jumps to the end state: the icon is finished, any fade is cancelled (its listener clears
        // the animating flag), and everything gets full alpha before the view is shown. Unlike
        // show, it also runs during a fade.
        initIconDrawable();
        if (mIconDrawable != null) {
            mIconDrawable.finish();
        }
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        setFinalAlpha();
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        scrollTo(0, 0);
    }

    /**
     * 隐藏空状态
     */
    public void dismiss() {
        // Stops the icon and any fade. The cancel listener restores full alpha, and the next show
        // sets it back to 0.
        if (mIconDrawable != null) {
            mIconDrawable.stop();
        }
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    /**
     * 获取图标View
     */
    public View getIconView() {
        return mBlankIcon;
    }

    /**
     * 获取主文本Text
     */
    public TextView getBlankTextView() {
        return mBlankTextView;
    }

    /**
     * 获取副文本Text
     */
    public TextView getBlankAssistTextView() {
        return mBlankAssistTextView;
    }

    /**
     * 获取中间第一个操作按钮
     */
    public View getFirstCenterButtonView() {
        // Null until initViews has built the button, and null when its text was empty at that
        // time; the other two button getters follow the same rule.
        return (mCenterOperate == null || mCenterOperate.getView() == null) ? null : mCenterOperate.getView();
    }

    /**
     * 获取中间第二个操作按钮
     */
    public View getSecondCenterButtonView() {
        return (mSecondCenterOperate == null || mSecondCenterOperate.getView() == null) ? null : mSecondCenterOperate.getView();
    }

    /**
     * 获取底部按钮
     */
    public View getBottomButtonView() {
        return (mBottomOperate == null || mBottomOperate.getView() == null) ? null : mBottomOperate.getView();
    }

    /**
     * 主文本内容
     */
    public void setBlankText(CharSequence blankText) {
        // A non-empty text gets the same size, colour, margin and visibility that initViews
        // applies. The description goes on the whole view.
        mBlankText = blankText;
        mBlankTextView.setText(mBlankText);
        // An empty text leaves the text view's visibility as it was.
        if (!TextUtils.isEmpty(mBlankText)) {
            showBlankText();
        }
        setContentDescription(mBlankText);
    }

    /** Gives the main text its size, colour and margin, and shows it. */
    private void showBlankText() {
        // A custom size other than -1 wins over the dimension size. Called before the first
        // attach, this applies zero size and margin from the unset fields, which initViews later
        // overwrites.
        if (mCustomBlankTextSize != -1) {
            mBlankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCustomBlankTextSize);
        } else {
            mBlankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBlankTextSize);
        }
        mBlankTextView.setVisibility(VISIBLE);
        if (mBlankViewTextColor != -1) {
            mBlankTextView.setTextColor(mBlankViewTextColor);
        }
        ColorTintUtils.setMarginTop((View) mBlankTextView, mBlankTextMarginTop);
    }

    /**
     * 副文本内容，可设置为空
     */
    public void setBlankAssistText(CharSequence blankAssistText) {
        // Sets the description on the assist view itself and, unlike initViews, applies neither
        // the size nor the colour. An empty text hides the view.
        mBlankAssistText = blankAssistText;
        if (!TextUtils.isEmpty(mBlankAssistText)) {
            mBlankAssistTextView.setText(mBlankAssistText);
            mBlankAssistTextView.setVisibility(VISIBLE);
            mBlankAssistTextView.setContentDescription(mBlankAssistText);
        } else {
            mBlankAssistTextView.setVisibility(GONE);
        }
    }

    /**
     * 中第一个操作按钮和第二个操作按钮点击事件
     */
    public void setCenterButtonClickListener(View.OnClickListener listener, View.OnClickListener Listener1) {
        // Listeners are kept in fields so buttons built later by initViews pick them up; buttons
        // that already exist are updated at once.
        mFirstCenterButtonListener = listener;
        if (mCenterOperate != null && mCenterOperate.getView() != null) {
            mCenterOperate.getView().setOnClickListener(mFirstCenterButtonListener);
        }
        mSecondCenterButtonListener = Listener1;
        if (mSecondCenterOperate != null && mSecondCenterOperate.getView() != null) {
            mSecondCenterOperate.getView().setOnClickListener(mSecondCenterButtonListener);
        }
    }

    /**
     * 底部按钮点击事件
     */
    public void setBottomButtonClickListener(View.OnClickListener listener) {
        // Same pattern as the centre listeners: stored for initViews and applied now if the bottom
        // button exists.
        mBottomButtonListener = listener;
        if (mBottomOperate != null && mBottomOperate.getView() != null) {
            mBottomOperate.getView().setOnClickListener(mBottomButtonListener);
        }
    }

    /**
     * Also called when an ancestor's visibility changes. Any non-visible state stops the icon and
     * cancels the fade, whose cancel listener restores full alpha.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            if (mIconDrawable != null) {
                mIconDrawable.stop();
            }
            if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
                mAlphaAnimator.cancel();
            }
        }
    }

    /**
     * Forwards every configuration change to the state manager bound in initViews.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBaseStateManager.onConfigurationChanged(newConfig);
    }

    @Override
    public Activity getResponsiveSubject() {
        return mActivity;
    }

    /**
     * Caches the state, then refreshes margins for the new orientation, the picture-mode placement
     * and the bottom margin, in that order.
     */
    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState type, boolean isHasSubFromMain) {
        mCurScreenState = type;
        updateLayoutParams(type);
        updatePictureMode(type);
        updateBottomButton(type);
    }

    /**
     * Same as onResponsiveLayout without the margin refresh; it also caches the state that
     * isFreeMode reads.
     */
    @Override
    public void onBindResponsive(ResponsiveState type) {
        mCurScreenState = type;
        updatePictureMode(type);
        updateBottomButton(type);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears, and returns null for a context
     * chain with none, such as the application context.
     */
    public Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * Gets the window manager service through reflection, then calls a freeform-task listing
     * method on it by name and returns the first Bundle. Any exception, including a missing class
     * or method, is logged and gives null, as does an empty list.
     */
    private Bundle getFreeModeBundle() {
        Bundle b = null;
        try {
            Class clz = Class.forName("android.view.WindowManagerGlobal");

            Method method = clz.getDeclaredMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is static, so the receiver passed to invoke is ignored.
            Object windowManagerService = method.invoke(clz);

            Method getVivoFreeformTasks = windowManagerService.getClass().getDeclaredMethod("getVivoFreeformTasks");
            getVivoFreeformTasks.setAccessible(true);

            List<Bundle> freeTasks = (List<Bundle>) getVivoFreeformTasks.invoke(windowManagerService);
            if (!ArrayUtils.isEmpty(freeTasks)) {
                b = freeTasks.get(0);
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "getFreeModeBundle error");
        }
        return b;
    }

    /**
     * Top margin that puts the block's centre at the centre of the scaled window, converted back
     * to unscaled pixels; -1 when no freeform bundle exists. It expects the bundle's scale entry
     * to be a Float, which the cast unboxes.
     */
    private int calculateFreeModeTop() {
        Bundle freeBundle = getFreeModeBundle();
        if (freeBundle == null) {
            return -1;
        }
        float scale = (float) freeBundle.get("vivo_freeform_scale");
        int freeScreenY = (int) (mContext.getResources().getDisplayMetrics().heightPixels * scale);
        int[] location = new int[2];
        getLocationInWindow(location);
        int freeModeContentHeight = (int) (mBlankCenterLayout.getHeight() * scale);

        // Example: scale 0.5 and display height 2400 give 1200; window y 100 gives 50; content 400
        // gives 200. The result is (1200 / 2 - 50 - 200 / 2) / 0.5 = (600 - 50 - 100) / 0.5 = 900.
        // Both halvings are integer divisions.
        return (int) ((freeScreenY / 2 - location[1] * scale - freeModeContentHeight / 2) / scale);
    }

    /**
     * Derives the picture-mode flag from the window mode and changes the layout only when the flag
     * changes and page centring is on. A null state returns before the first-update flag is
     * cleared.
     */
    public void updatePictureMode(ResponsiveState type) {
        if (type == null) {
            return;
        }
        boolean picturePortrait;
        // Modes 256 and 2 always count. Mode 4 counts only when the window is over half the
        // display height, and any other mode does not.
        switch (type.getWindowMode()) {
            case 256:
            case 2:
                picturePortrait = true;
                break;
            case 4:
                picturePortrait = validResponseState(type);
                break;
            default:
                picturePortrait = false;
                break;
        }
        if (isPictureMode != picturePortrait) {
            isPictureMode = picturePortrait;
            //居中,param add CENTER_VERTICAL : true
            if (mPageCenterVertical) {
                DebugLog.logMessage(" updatePictureMode :" + type.toString() + "_vblank_5.0.0.1");
                ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    params.bottomMargin = centerBottom;
                    params.topMargin = centerBottom;
                    if (isPictureMode) {//picture模式居中模式
                        //picture模式居中模式，是否适配屏幕中心
                        if (mForcePictureModeScreenCenter) {
                            if (isFreeMode()) {//picture模式居中模式，适配屏幕中心
                                // On the very first update, the screen-centre offset is not
                                // computed; the block keeps the centerBottom margins just set and
                                // whatever centring rule it already had.
                                if (!mFirstUpdatePictureMode) {
                                    int freeModeTop = 0;
                                    if (mCurScreenState.getWindowMode() == 256) {
                                        freeModeTop = calculateFreeModeTop();
                                    }
                                    // -1 from calculateFreeModeTop means no freeform data, so the
                                    // block is centred by rule instead.
                                    if (freeModeTop < 0) {
                                        if (params.topMargin != freeModeTop) {
                                            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        }
                                    } else {
                                        if (params.topMargin != freeModeTop) {
                                            params.bottomMargin = centerBottom;
                                            params.topMargin = freeModeTop;
                                            params.removeRule(RelativeLayout.CENTER_VERTICAL);
                                            mBlankCenterLayout.setLayoutParams(params);
                                        }
                                    }
                                }
                            } else {//picture模式居中模式，不适配屏幕中心
                                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            }
                        } else {//picture模式居中模式,不适配屏幕中心，whole布局居中
                            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                    } else {//picture模式居上模式
                        params.topMargin = 0;
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    mBlankCenterLayout.setLayoutParams(params);
                }
            }
        }
        // Cleared after any non-null call, whether or not the flag changed.
        mFirstUpdatePictureMode = false;
    }

    /**
     * 是否在透明度动画过程中
     */
    public boolean isAnimating() {
        return mIsAlphaAnimating;
    }

    /**
     * 重新生成图标drawable并刷新主文本颜色
     */
    public void darkModeChange() {
        // Always rebuilds the icon from the resource id and JSON string, skipping the Drawable
        // fallback, and restarts it. The main text colour is reset from the colour resource,
        // replacing any custom colour applied earlier.
        mIconDrawable = BlankIcon.create(mContext, mBlankIconResource, mIconLottieJson);
        mBlankIcon.setImageDrawable(mIconDrawable.getDrawable());
        mIconDrawable.start();
        DebugLog.debugMessage("darkModeChange : " + R.color.torviria_vblank_text_color_rom13_5 + ", color : "
                + mContext.getResources().getColor(R.color.torviria_vblank_text_color_rom13_5) + "_vblank_5.0.0.1");
        mBlankTextView.setTextColor(mContext.getResources().getColor(R.color.torviria_vblank_text_color_rom13_5));
    }

    /**
     * 暂停lottie
     */
    public void stopIconAnimation() {
        if (mIconDrawable != null) {
            mIconDrawable.stop();
        }
    }

    /**
     * When the content fits, touches are consumed here, so they neither scroll nor reach views
     * behind. Only overflowing content goes to the ScrollView handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCanScroll()) {//可滚动时交给ScrollView处理
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Scrollable when the child plus vertical padding is taller than this view. Example: a view of
     * 800 with a child of 760 and padding 24 + 24 gives 808, so it scrolls.
     */
    public boolean isCanScroll(){
        boolean isCanScroller = false;
        View childAt = getChildAt(0);
        if (childAt != null) {
            int childHeight = childAt.getHeight();
            if (getHeight() < childHeight + getPaddingTop() + getPaddingBottom()) {
                isCanScroller = true;
            }
        }
        return isCanScroller;
    }

    /**
     * Applies each animated value to the texts and the buttons built so far; the icon is not
     * faded.
     */
    private ValueAnimator.AnimatorUpdateListener mGuideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            mBlankTextView.setAlpha(value);
            mBlankAssistTextView.setAlpha(value);
            if (mCenterOperate != null) {
                mCenterOperate.getView().setAlpha(value);
            }
            if (mSecondCenterOperate != null) {
                mSecondCenterOperate.getView().setAlpha(value);
            }
            if (mBottomOperate != null) {
                mBottomOperate.getView().setAlpha(value);
            }
        }
    };

    /**
     * Start makes the view visible and blocks new shows. End and cancel both clear the flag and
     * set full alpha, so a cancelled fade ends in the same state as a finished one.
     */
    private Animator.AnimatorListener mGuideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAlphaAnimating = true;
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAlphaAnimating = false;
            setFinalAlpha();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsAlphaAnimating = false;
            setFinalAlpha();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Sets the main text's top-margin field: the pad dimension on pads, otherwise the landscape or
     * portrait dimension for the current orientation. updateLayoutParams calls it again on each
     * responsive layout.
     */
    private void getBlankTextMarginTop() {
        boolean flag = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mBlankTextMarginTop = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_text_margin_top_rom13_5 : (flag ? R.dimen.torviria_blank_text_horizontal_margin_top_rom13_5 : R.dimen.torviria_blank_text_margin_top_rom13_5));
    }

    /**
     * Same rule for the centre row's top margin, which is also reused as the gap between vertical
     * buttons.
     */
    private void getOperationButtonMargin() {
        boolean flag = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mOperationButtonMarginTop = mContext.getResources().getDimensionPixelSize(ResultCallback.isPad() ? R.dimen.torviria_pad_blank_button_margin_top_rom13_5 : (flag ? R.dimen.torviria_blank_button_horizontal_margin_top_rom13_5 : R.dimen.torviria_blank_button_margin_top_rom13_5));
    }

    /**
     * Bottom button margin: on a pad whose context is itself an Activity, one of four values
     * chosen by orientation and by whether a navigation bar is present; otherwise the single phone
     * value.
     */
    private void getBottomButtonMargin() {
        int resourceId;
        if (ResultCallback.isPad() && getContext() instanceof Activity) {
            int flag = getContext().getResources().getConfiguration().orientation;
            boolean hasNavigationBar = NavigationBarUtils.hasNavigationBar((Activity) getContext());
            resourceId = flag == Configuration.ORIENTATION_LANDSCAPE ? (hasNavigationBar ? R.dimen.torviria_pad_blank_bottom_button_marginb_has_navigation_landscape_rom13_5 : R.dimen.torviria_pad_blank_bottom_button_marginb_no_navigation_landscape_rom13_5) : (hasNavigationBar ? R.dimen.torviria_pad_blank_bottom_button_marginb_has_navigation_portrait_rom13_5 : R.dimen.torviria_pad_blank_bottom_button_marginb_no_navigation_portrait_rom13_5);
        } else {
            resourceId = R.dimen.torviria_blank_bottom_button_marginb_rom13_5;
        }
        mBottomButtonMarginBottom = mContext.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Only when a bottom text exists, recomputes the bottom margin for the current orientation and
     * applies it to the bottom container.
     */
    private void updateBottomButton(ResponsiveState type) {
        if (!TextUtils.isEmpty(mBottomButtonText)) {
            getBottomButtonMargin();
            ColorTintUtils.setMarginBottom(mBottomLayout, mBottomButtonMarginBottom);
        }
    }

    /**
     * Recomputes the text and row top margins for the current orientation and reapplies them,
     * including the gap above the second vertical button. Button widths and the bottom button are
     * left as they are.
     */
    private void updateLayoutParams(ResponsiveState type) {
        getOperationButtonMargin();
        getBlankTextMarginTop();
        ColorTintUtils.setMarginTop((View) mBlankTextView, mBlankTextMarginTop);
        ColorTintUtils.setMarginTop(mBlankOperate, mOperationButtonMarginTop);
        if (mCenterButtonOrientation == LinearLayout.VERTICAL) {
            if (!TextUtils.isEmpty(mSecondCenterButtonText)) {
                // Relies on initViews having built mSecondCenterOperate whenever the second text is
                // non-empty.
                ColorTintUtils.setMarginTop(mSecondCenterOperate.getView(), mOperationButtonMarginTop);
            }
        }
    }

    /**
     * Clearing the class-wide flag makes the next initIconDrawable call in any instance build a
     * fresh icon. hasAttachToWindow stays set, so a reattach does not rebuild the views.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mInitIconDrawable = false;
    }
}
