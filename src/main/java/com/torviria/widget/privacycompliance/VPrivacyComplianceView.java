/*
 * Renders a full-screen privacy consent page: an app header (icon, name, slogan, or an image or
 * custom views), a scrollable statement with links, optional checkboxes and an operation area, and
 * a negative/positive button pair whose clicks go to one registered HybridMessage listener. The
 * header exists twice, a top copy and a centered copy, and each setter writes to both so either
 * can be shown. On the first start in a process, startAnimation slides the centered copy up onto
 * the top copy and fades the lower areas in. The BaseStateManager delivers ResponsiveState values
 * to onBindResponsive and onResponsiveLayout, and both run initViewParams. initViewParams picks
 * paddings, margins, button heights and text sizes from the window status, device type and pad
 * split state, then applies button-bottom and pad width rules last.
 */
package com.torviria.widget.privacycompliance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.LayoutDirectionUtils;
import com.torviria.core.shape.NavigationBarUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.VersionReporter;
import com.torviria.core.shape.WindowUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.DialogBuilder;
import com.torviria.widget.responsive.BaseStateManager;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.scrollbar.VFastScrollView;
import com.vivo.privacycompliance.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Hosts one inflated layout and acts as the IResponsive target of its own mBaseStateManager; the
 * view references are filled once in init and then reused by the layout passes, the setters and
 * the start animation.
 */
public class VPrivacyComplianceView extends FrameLayout implements IResponsive {
    private static final String TAG = "vprivacycompliance_4.1.0.5";
    /**
     * Static and shared by every instance in the process: init hides the lower areas only while it
     * is true, and startAnimation clears it the first time it runs the animation, so later
     * instances start fully shown.
     */
    public static boolean isFirstStart = true;
    /**
     * Static cache for the reflected method used by isPadSplitLayout and canBeBreak; the first
     * path to run fills it and later calls reuse it.
     */
    private static Method sIsEmbeddingMethod = null;
    private LinearLayout mAccessAppContent;
    private LinearLayout mAppCenter;
    private LinearLayout mAppContent;
    private LinearLayout mAppCustomContent;
    private LinearLayout mAppCustomContentCenter;
    private ImageView mAppIcon;
    private ImageView mAppIconCenter;
    private ImageView mAppImg;
    private ImageView mAppImgCenter;
    private TextView mAppName;
    private TextView mAppNameCenter;
    private TextView mAppSlogan;
    private TextView mAppSloganCenter;
    private LinearLayout mButtonArea;
    private LinearLayout mCheckboxArea;
    private Context mContext;
    private RelativeLayout mContentView;
    private Resources mDefaultResources;
    private float mDensity;
    private int mDisplayHeight;
    private TextView mEmptyBarrier;
    private boolean mIsPadSplit;
    private View mLauncherBottomSpaceNavigationbar;
    private boolean mNeedCheckBottom;
    private VButton mNegativeButton;
    private LinearLayout mOperationArea;
    private VButton mPositiveButton;
    private HybridMessage mPrivacyComplianceViewClickListener;
    private LinearLayout mPrivacyContent;
    private TextView mPrivacyState;
    private LinearLayout mPrivacyStateContent;
    private int mRealSmallWidth;
    private RelativeLayout mRootView;
    private ScrollView mScrollView;
    private AnimatorSet mStartAnimSet;
    private boolean isObserverNavigationBar;
    private boolean isAdapterTextSize;
    /**
     * Bottom padding given to the centered header during the start animation; it comes from the
     * start_anim_bottom attribute, with 40dp when the attribute is absent.
     */
    private int mStartAnimBottom = 0;
    private BaseStateManager mBaseStateManager = new BaseStateManager();
    private float mSystemFontScale = 1.0f;
    private boolean shouldAutoUpdateColor = false;
    private boolean mEnableFollowColor = true;
    /**
     * Density the display started with, as a px-per-dp factor; 3.0 is kept only when the
     * reflective lookup in getDefaultDisplayDensity fails or returns 0.
     */
    private float DEFAULT_DENSITY = 3.0f;

    /**
     * Attributes are read before init because init uses mStartAnimBottom when it pads the centered
     * header. Display readings follow init, and the icons' night mode is set to 0 at the end.
     */
    public VPrivacyComplianceView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.mContext = context;
        VersionReporter.reportVersion(this, "4.1.0.5");
        // Reads the initial display density before any layout pass, because the margin scaling in
        // initViewParams and initParams divides by this value.
        this.DEFAULT_DENSITY = getDefaultDisplayDensity();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.privacy_compliance_view);
        this.mStartAnimBottom = array.getDimensionPixelSize(R.styleable.privacy_compliance_view_start_anim_bottom, DensityUtils.dp2Px(40.0f));
        this.isObserverNavigationBar = array.getBoolean(R.styleable.privacy_compliance_view_is_observer_navigationBar, true);
        this.isAdapterTextSize = array.getBoolean(R.styleable.privacy_compliance_view_is_adapter_text_size, true);
        array.recycle();
        // Inflates the layout and wires the views; every later step in the constructor needs the
        // view fields to be set.
        init();
        // Current density, for example 2.625 on a display scaled down from 3.0; with
        // DEFAULT_DENSITY it forms the factor DEFAULT_DENSITY / mDensity used on top margins.
        this.mDensity = getResources().getDisplayMetrics().density;
        try {
            // Uses the real display size, system bars included. If the Activity lookup or the read
            // fails, the catch only logs, and mDisplayHeight and mRealSmallWidth stay 0.
            Display display = getResponsiveSubject().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            this.mDisplayHeight = metrics.heightPixels;
            // Smallest screen side in dp: a 1080x2400 display at density 3.0 gives min(2400, 1080)
            // / 3.0 = 360. startAnimation compares this value with 225.
            this.mRealSmallWidth = (int) (Math.min(mDisplayHeight, metrics.widthPixels) / mDensity);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, "get DisplayMetrics error:", e);
        }

        // Binding comes after init and the display readings, so the view fields and mDensity that
        // initViewParams uses are set before any responsive callback can arrive.
        this.mBaseStateManager.bind(this);
        ReflectUtils.setNightMode(mAppIcon, 0);
        ReflectUtils.setNightMode(mAppIconCenter, 0);
    }

    public VPrivacyComplianceView(Context context) {
        this(context, null);
    }

    public VPrivacyComplianceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Falls back to the field's current value, 3.0 at construction time, whenever the hidden
     * service cannot be reached or reports no density.
     */
    private float getDefaultDisplayDensity() {
        float result = this.DEFAULT_DENSITY;
        try {
            // Reads the initial display density through the hidden window manager service.
            Class<?> wmgCls = Class.forName("android.view.WindowManagerGlobal");
            // Every reflective step sits inside one try, so a missing class or method on a
            // platform ends in the catch and returns the fallback.
            Method getIWMSMethod = wmgCls.getMethod("getWindowManagerService");
            getIWMSMethod.setAccessible(true);
            Object iWms = getIWMSMethod.invoke(wmgCls);
            Method getInitialDisplayDensityMethod = iWms.getClass().getMethod("getInitialDisplayDensity", Integer.TYPE);
            getInitialDisplayDensityMethod.setAccessible(true);
            int densityMap = (int) getInitialDisplayDensityMethod.invoke(iWms, 0);
            // A reported density of 0 is treated as unknown and falls back, which also keeps the
            // division below from yielding a zero factor.
            if (densityMap == 0) {
                return result;
            }
            // Turns a dpi value into a scale against the 160 dpi baseline; for example 480 / 160 =
            // 3.0 and 420 / 160 = 2.625.
            return densityMap / 160.0f;
        } catch (Exception e) {
            DebugLog.logError(TAG, "getDefaultDisplayDensity," + e);
            return result;
        }
    }

    /**
     * Inflates with no parent and adds the result as this frame's only child, then looks up every
     * view by id. Each later method assumes these lookups found their views, except mEmptyBarrier
     * and mPrivacyStateContent, which some callers check for null.
     */
    private void init() {
        DebugLog.logDebug(TAG, "init");
        View rootView = LayoutInflater.from(this.mContext).inflate(R.layout.torviria_layout_privacycompliance_rom14, null);
        addView(rootView);
        this.mRootView = (RelativeLayout) rootView.findViewById(R.id.privacy_compliance_root);
        this.mContentView = (RelativeLayout) rootView.findViewById(R.id.privacy_compliance_content);
        this.mScrollView = (ScrollView) rootView.findViewById(R.id.scrollerContent);
        this.mAppContent = (LinearLayout) rootView.findViewById(R.id.appContent);
        this.mAppIcon = (ImageView) rootView.findViewById(R.id.appIcon);
        this.mAppName = (TextView) rootView.findViewById(R.id.appName);
        this.mAppSlogan = (TextView) rootView.findViewById(R.id.appSlogan);
        this.mOperationArea = (LinearLayout) rootView.findViewById(R.id.operationArea);
        this.mPrivacyContent = (LinearLayout) rootView.findViewById(R.id.privacyContent);
        this.mPrivacyState = (TextView) rootView.findViewById(R.id.privacyState);
        this.mCheckboxArea = (LinearLayout) rootView.findViewById(R.id.checkboxArea);
        this.mButtonArea = (LinearLayout) rootView.findViewById(R.id.buttonArea);
        this.mNegativeButton = (VButton) rootView.findViewById(R.id.negativeButton);
        this.mPositiveButton = (VButton) rootView.findViewById(R.id.positiveButton);
        this.mAppCenter = (LinearLayout) rootView.findViewById(R.id.appCenter);
        this.mAppIconCenter = (ImageView) rootView.findViewById(R.id.appIconCenter);
        this.mAppNameCenter = (TextView) rootView.findViewById(R.id.appNameCenter);
        this.mAppSloganCenter = (TextView) rootView.findViewById(R.id.appSloganCenter);
        this.mPrivacyStateContent = (LinearLayout) rootView.findViewById(R.id.privacyStateContent);
        this.mAccessAppContent = (LinearLayout) rootView.findViewById(R.id.accessibility_app_content);
        this.mEmptyBarrier = (TextView) rootView.findViewById(R.id.empty_barrier);
        this.mAppImg = (ImageView) rootView.findViewById(R.id.appImag);
        this.mAppImgCenter = (ImageView) rootView.findViewById(R.id.appImagCenter);
        this.mAppCustomContent = (LinearLayout) rootView.findViewById(R.id.appCustomContent);
        this.mAppCustomContentCenter = (LinearLayout) rootView.findViewById(R.id.appCustomContentCenter);
        this.mLauncherBottomSpaceNavigationbar = rootView.findViewById(R.id.bottom_space_navigationbar);
        // On the first start, the privacy, button and operation areas begin fully transparent, the
        // top header is invisible but still laid out so its position can be measured, and the
        // centered header is shown in its place.
        if (isFirstStart) {
            this.mPrivacyContent.setAlpha(0.0f);
            this.mButtonArea.setAlpha(0.0f);
            this.mOperationArea.setAlpha(0.0f);
            this.mAppContent.setVisibility(View.INVISIBLE);
            this.mAppCenter.setVisibility(View.VISIBLE);
            // The bottom padding lifts the centered header above the exact center;
            // setStartAnimBottom can change it later.
            this.mAppCenter.setPadding(0, 0, 0, this.mStartAnimBottom);
        }
        this.mPositiveButton.setFollowColor(this.mEnableFollowColor);
        this.mPositiveButton.setFollowFillet(this.mEnableFollowColor);
        this.mNegativeButton.setFollowFillet(this.mEnableFollowColor);
        // Only the positive button takes the system color. The negative button keeps its own
        // stroke color, which is set just below and refreshed in onConfigurationChanged.
        this.mNegativeButton.setFollowColor(false);
        TextWeightUtils.setTextWeight(this.mAppName, 70);
        TextWeightUtils.setTextWeight(this.mAppSlogan, 60);
        TextWeightUtils.setTextWeight(this.mPrivacyState, 60);
        TextWeightUtils.setTextWeight(this.mAppNameCenter, 70);
        TextWeightUtils.setTextWeight(this.mAppSloganCenter, 60);
        this.mNegativeButton.setStrokeColor(getResources().getColor(R.color.origin_privacy_view_negative_button_color_rom13_5));
        this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener != null) {
                    VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener.onNegativeClick();
                }
            }
        });
        this.mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener != null) {
                    VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener.onPositiveClick();
                }
            }
        });
        // On ROM versions below 13 both buttons are restyled with a 1dp stroke, 15dp text and
        // weight 40, and the button area gets a 40dp minimum width.
        if (RomVersionUtils.getRomVersion(this.mContext) < 13.0f) {
            this.mButtonArea.setMinimumWidth(DensityUtils.dp2Px(40.0f));
            this.mPositiveButton.setStrokeColor(Color.parseColor("#456FFF"));
            this.mPositiveButton.setStrokeWidth(DensityUtils.dp2Px(1.0f));
            this.mPositiveButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            TextWeightUtils.setTextWeight(this.mPositiveButton.getButtonTextView(), 40);
            this.mNegativeButton.setStrokeColor(Color.parseColor("#456FFF"));
            this.mNegativeButton.setStrokeWidth(DensityUtils.dp2Px(1.0f));
            this.mNegativeButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            TextWeightUtils.setTextWeight(this.mNegativeButton.getButtonTextView(), 40);
        }
        // Each spring and fling effect is applied by name through callSpringEffect; when the
        // helper class is absent, the call only logs and the scroll view keeps its normal
        // behavior.
        callSpringEffect("com.vivo.springkit.nestedScroll.SpringEffectHelper", "setSpringEffect", new Class[]{Context.class, View.class, Boolean.TYPE}, this.mContext, this.mScrollView, true);
        callSpringEffect("com.vivo.springkit.nestedScroll.FlingEffectHelper", "setFlingEffect", new Class[]{Context.class, View.class, Boolean.TYPE}, this.mContext, this.mScrollView, true);
        // Mode 1 is View.OVER_SCROLL_IF_CONTENT_SCROLLS: the overscroll effect appears only when
        // the statement is longer than the viewport.
        this.mScrollView.setOverScrollMode(1);
        // The fast scroll bar is turned on at once, but showing it is posted, so it runs after the
        // current pass on the UI thread's queue.
        if (this.mScrollView instanceof VFastScrollView) {
            ((VFastScrollView) this.mScrollView).setScrollBarEnabled(true);
            ((VFastScrollView) this.mScrollView).post(new Runnable() {
                @Override
                public void run() {
                    ((VFastScrollView) VPrivacyComplianceView.this.mScrollView).setScrollBarShow(true);
                }
            });
        }
    }

    public void setObserverNavigationBar(boolean isObserverNavigationBar) {
        this.isObserverNavigationBar = isObserverNavigationBar;
    }

    /**
     * Calls a static method by class name and signature, passing null as the receiver. Any
     * failure, such as a missing class, a missing method or an exception inside the call, is
     * logged and swallowed.
     */
    public static void callSpringEffect(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (Exception e) {
            DebugLog.logError("callSpringEffect error:" + e);
        }
    }

    /**
     * Sets the space under the navigation bar, then the button area's bottom margin. The pad split
     * case uses an orientation-specific dimension; every other case uses the general dimension.
     * Both subtract the navigation bar height and never go below 0.
     */
    private void initButtonParams(ResponsiveState responsiveState) {
        refreshMarginBottom(responsiveState.windowStatus);
        // needBottom holds only with three-button navigation and a window status outside the
        // listed set. needBottomPad holds on device type 2 whenever the status is not 256.
        boolean needBottom = !isNavGesture() && responsiveState.windowStatus != 256 && responsiveState.windowStatus != 240 && responsiveState.windowStatus != 128 && responsiveState.windowStatus != 64 && responsiveState.windowStatus != 32 && responsiveState.windowStatus != 16;
        boolean needBottomPad = !isNavGesture() && responsiveState.deviceType == 2 && responsiveState.windowStatus != 256;
        // Pad split takes priority over the other rules. With gesture navigation and no split,
        // neither flag is true, and the margin set earlier in initViewParams stays.
        if (this.mIsPadSplit) {
            int splitButtonMarginBottom = getResources().getDimensionPixelOffset(responsiveState.orientation == 1 ? R.dimen.origin_privacy_view_button_bottomMargin_pad_split_portrait_rom13_5 : R.dimen.origin_privacy_view_button_bottomMargin_pad_split_landscape_rom13_5);
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) this.mButtonArea.getLayoutParams();
            // For example, a 60px split margin with a 48px navigation bar gives 12px; with a 72px
            // bar, max(60 - 72, 0) gives 0.
            buttonLayoutParams.bottomMargin = Math.max(splitButtonMarginBottom - getBarHeight("navigation_bar_height"), 0);
            this.mButtonArea.setLayoutParams(buttonLayoutParams);
        } else if (needBottom || needBottomPad) {
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) this.mButtonArea.getLayoutParams();
            buttonLayoutParams.bottomMargin = Math.max(getResources().getDimensionPixelOffset(R.dimen.origin_privacy_view_button_bottomMargin_rom13_5) - getBarHeight("navigation_bar_height"), 0);
            this.mButtonArea.setLayoutParams(buttonLayoutParams);
        }
    }

    /**
     * Central layout pass, run for both responsive callbacks. It works out pad split state and
     * orientation, takes one of three branches by window status, and then always runs
     * initButtonParams and initPadStartEndParams, which can overwrite margins set here.
     */
    private void initViewParams(ResponsiveState responsiveState) {
        // Stored in a field because initButtonParams, initPadStartEndParams and initParams all
        // read it later in the same pass.
        this.mIsPadSplit = isPadSplitLayout(responsiveState);
        Configuration configuration = this.mContext.getResources().getConfiguration();
        float multiple = 1.0f;
        if (responsiveState.windowStatus != 256) {
            if (this.mIsPadSplit) {
                // In pad split, orientation is taken from whether the configuration text contains
                // ROTATION_90 or ROTATION_270 (landscape, 2) or not (portrait, 1), instead of from
                // the state's own value.
                if (getResources().getConfiguration().toString().contains("ROTATION_90") || getResources().getConfiguration().toString().contains("ROTATION_270")) {
                    responsiveState.setOrientation(2);
                } else {
                    responsiveState.setOrientation(1);
                }
            }
            // Writes the chosen orientation into the shared resource configuration, so the
            // orientation-qualified dimensions read later in this pass resolve for that
            // orientation.
            configuration.orientation = responsiveState.orientation;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } else {
            // Window status 256 leaves the configuration untouched and scales several margins by
            // 0.625: a 40px margin becomes (int)(40 * 0.625) = 25px.
            multiple = 0.625f;
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "responsiveState.mWindowStatus=" + responsiveState.windowStatus + " config:" + this.mContext.getResources().getConfiguration() + " mIsPadSplit:" + this.mIsPadSplit);
        }
        int margin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
        boolean isSmallWindow = false;
        // The three statuses 128, 64 and 32 take the medium branch and 8, 4 and 2 the small
        // branch; any other status goes to initParams only when it is 1, 16 or 256, or when the
        // pad is split.
        boolean isMediumWindow = responsiveState.windowStatus == 128 || responsiveState.windowStatus == 64 || responsiveState.windowStatus == 32;
        if (responsiveState.windowStatus == 8 || responsiveState.windowStatus == 4 || responsiveState.windowStatus == 2) {
            isSmallWindow = true;
        }
        // Medium branch: 18dp side padding except on device type 2, no start or end margins on the
        // buttons, and a pad landscape bottom margin on device type 2.
        if (!this.mIsPadSplit && isMediumWindow) {
            if (responsiveState.deviceType != 2) {
                this.mContentView.setPadding(DensityUtils.dp2Px(18.0f), 0, DensityUtils.dp2Px(18.0f), 0);
            }
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.mButtonArea.getLayoutParams();
            buttonParams.setMarginStart(0);
            buttonParams.setMarginEnd(0);
            if (responsiveState.deviceType == 2) {
                buttonParams.bottomMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_buttonView_bottommargin_pad_landscape);
            }
            this.mButtonArea.setLayoutParams(buttonParams);
            // Top margins are applied only while auto layout is on; setAutoLayout(false) leaves
            // the inflated margins in place.
            if (this.mAutoLayout) {
                if (responsiveState.deviceType == 1 || responsiveState.deviceType == 4) {
                    RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) this.mScrollView.getLayoutParams();
                    scrollParams.topMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
                    this.mScrollView.setLayoutParams(scrollParams);
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams();
                    contentParams.topMargin = 0;
                    this.mAppContent.setLayoutParams(contentParams);
                } else if (responsiveState.deviceType == 8) {
                    RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) this.mScrollView.getLayoutParams();
                    int topBarMarginPx = getBarHeight("status_bar_height") + ((int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_unfoldable_split_topMargin_rom13_5) * multiple));
                    // Status bar height plus the scroll top dimension, scaled by DEFAULT_DENSITY /
                    // mDensity. For example, (72 + 30) = 102px with 3.0 / 2.625 gives (int) 116.57
                    // = 116px.
                    scrollParams.topMargin = (int) (topBarMarginPx * this.DEFAULT_DENSITY / this.mDensity);
                    this.mScrollView.setLayoutParams(scrollParams);
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams();
                    // The header margin is the target dimension minus the scroll view's own
                    // offset, so the header ends up near the target position instead of target
                    // plus offset; the result is scaled by the same density factor.
                    int contentMaginTop = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_unfoldable_split_topMargin_rom13_5) - topBarMarginPx;
                    contentParams.topMargin = (int) (contentMaginTop * this.DEFAULT_DENSITY / this.mDensity);
                    this.mAppContent.setLayoutParams(contentParams);
                }
                if (responsiveState.deviceType == 2) {
                    int topBarMarginPx = getBarHeight("status_bar_height") + ((int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * multiple));
                    int contentMaginTop = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_pad_landscape_rom13_5) - topBarMarginPx;
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams();
                    contentParams.topMargin = (int) (contentMaginTop * this.DEFAULT_DENSITY / this.mDensity);
                    this.mAppContent.setLayoutParams(contentParams);
                }
            }
            if (this.mEmptyBarrier != null) {
                // Outside device type 2 the barrier width is fixed at 2 * 132dp + 16dp = 280dp,
                // which is 840px at density 3.0; on device type 2 it is -1, which is MATCH_PARENT.
                int width = responsiveState.deviceType != 2 ? (DensityUtils.dp2Px(132.0f) * 2) + DensityUtils.dp2Px(16.0f) : -1;
                RelativeLayout.LayoutParams emptyBarrierParams = (RelativeLayout.LayoutParams) this.mEmptyBarrier.getLayoutParams();
                if (responsiveState.deviceType != 2) {
                    emptyBarrierParams.setMarginStart(0);
                    emptyBarrierParams.setMarginEnd(0);
                }
                emptyBarrierParams.width = width;
                this.mEmptyBarrier.setLayoutParams(emptyBarrierParams);
            }
        } else if (!this.mIsPadSplit && isSmallWindow) {
            // Small branch: content side padding from the margin dimension, scroll and header top
            // margins under auto layout, then fixed scroll, operation and button margins that do
            // not depend on auto layout.
            this.mContentView.setPadding(margin, 0, margin, 0);
            if (this.mAutoLayout) {
                RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) this.mScrollView.getLayoutParams();
                scrollParams.topMargin = getBarHeight("status_bar_height") + this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
                this.mScrollView.setLayoutParams(scrollParams);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams();
                params.topMargin = 0;
                this.mAppContent.setLayoutParams(params);
                if (responsiveState.deviceType == 2) {
                    int topBarMarginPx = getBarHeight("status_bar_height") + ((int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * multiple));
                    int contentMaginTop = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_pad_portrait_rom13_5) - topBarMarginPx;
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams();
                    contentParams.topMargin = (int) (contentMaginTop * this.DEFAULT_DENSITY / this.mDensity);
                    this.mAppContent.setLayoutParams(contentParams);
                }
            }
            // Unlike the medium branch, this branch always sets the scroll view's bottom margin
            // and the operation area's top margin.
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) this.mScrollView.getLayoutParams();
            scrollParams.bottomMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scrollView_bottommargin_rom13_5);
            this.mScrollView.setLayoutParams(scrollParams);
            RelativeLayout.LayoutParams operationParams = (RelativeLayout.LayoutParams) this.mOperationArea.getLayoutParams();
            operationParams.topMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_operationArea_topmargin_rom13_5);
            this.mOperationArea.setLayoutParams(operationParams);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.mButtonArea.getLayoutParams();
            buttonParams.bottomMargin = this.mContext.getResources().getDimensionPixelSize(responsiveState.deviceType == 2 ? R.dimen.origin_privacy_view_buttonView_bottommargin_pad_portrait : R.dimen.origin_privacy_view_buttonView_bottommargin_rom13_5);
            int buttonMargin = responsiveState.deviceType == 2 ? 0 : this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
            buttonParams.setMarginStart(buttonMargin);
            buttonParams.setMarginEnd(buttonMargin);
            this.mButtonArea.setLayoutParams(buttonParams);
            if (this.mEmptyBarrier != null && responsiveState.deviceType != 2) {
                RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams) this.mEmptyBarrier.getLayoutParams();
                emptyParams.setMarginStart(margin);
                emptyParams.setMarginEnd(margin);
                emptyParams.width = -1;
                this.mEmptyBarrier.setLayoutParams(emptyParams);
            }
        } else if (responsiveState.windowStatus == 1 || responsiveState.windowStatus == 16 || responsiveState.windowStatus == 256 || this.mIsPadSplit) {
            // Status 1, 16 or 256, or any pad split state, gets the full parameter set from
            // initParams, with multiple already at 0.625 for status 256.
            initParams(responsiveState, multiple);
        }
        // Runs after every branch, so the button bottom margin it sets replaces the branch's value
        // whenever its own conditions hold.
        initButtonParams(responsiveState);
        initPadStartEndParams(responsiveState);
    }

    /**
     * Acts only on device type 2. It chooses between a fixed centered content width and a
     * full-width layout with side padding, and sets the negative button's end margin and the empty
     * barrier to match.
     */
    private void initPadStartEndParams(ResponsiveState responsiveState) {
        if (responsiveState.deviceType == 2) {
            // The fixed-width layout applies unless the status is 128 or 256, or the pad is split
            // in portrait (orientation 1).
            if (responsiveState.windowStatus != 128 && responsiveState.windowStatus != 256 && (!this.mIsPadSplit || responsiveState.orientation != 1)) {
                FrameLayout.LayoutParams contentViewParams = (FrameLayout.LayoutParams) this.mContentView.getLayoutParams();
                int contentViewWidth = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_width_pad_rom13_5);
                contentViewParams.width = contentViewWidth;
                contentViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                this.mContentView.setLayoutParams(contentViewParams);
                this.mContentView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams negativeButtonParams = (LinearLayout.LayoutParams) this.mNegativeButton.getLayoutParams();
                negativeButtonParams.setMarginEnd(ColorResUtils.getDimensionPixelSize(mContext, R.dimen.origin_privacy_view_button_space_pad_rom13_5));
                this.mNegativeButton.setLayoutParams(negativeButtonParams);
                if (this.mIsPadSplit && responsiveState.orientation == 2) {
                    RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.mButtonArea.getLayoutParams();
                    buttonParams.setMarginStart(0);
                    buttonParams.setMarginEnd(0);
                    this.mButtonArea.setLayoutParams(buttonParams);
                }
                if (this.mEmptyBarrier != null) {
                    RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams) this.mEmptyBarrier.getLayoutParams();
                    emptyParams.setMarginStart(0);
                    emptyParams.setMarginEnd(0);
                    emptyParams.width = contentViewWidth;
                    this.mEmptyBarrier.setLayoutParams(emptyParams);
                }
            } else {
                // Full-width layout: padding on both sides and the barrier's start and end margins
                // use the same dimension, so the barrier lines up with the padded content.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mContentView.getLayoutParams();
                params.width = -1;
                int containerViewPadding = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_start_end_pad_landscape_one_third_rom13_5);
                this.mContentView.setPadding(containerViewPadding, 0, containerViewPadding, 0);
                LinearLayout.LayoutParams negativeButtonParams = (LinearLayout.LayoutParams) this.mNegativeButton.getLayoutParams();
                negativeButtonParams.setMarginEnd(ColorResUtils.getDimensionPixelSize(mContext, R.dimen.origin_privacy_view_button_space_pad_landscape_one_third_rom13_5));
                this.mNegativeButton.setLayoutParams(negativeButtonParams);
                if (this.mEmptyBarrier != null) {
                    RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams) this.mEmptyBarrier.getLayoutParams();
                    emptyParams.width = -1;
                    emptyParams.setMarginStart(containerViewPadding);
                    emptyParams.setMarginEnd(containerViewPadding);
                    this.mEmptyBarrier.setLayoutParams(emptyParams);
                }
            }
        }
    }

    /**
     * Sizes the bottom spacer that keeps the buttons clear of a three-button navigation bar. It is
     * 0 with gesture navigation or when observation is off; otherwise it is the bar height or 0,
     * based on device and window status.
     */
    private void refreshMarginBottom(int windowStatus) {
        DebugLog.logDebug(TAG, "refreshMarginBottom isObserverNavigationBar=" + this.isObserverNavigationBar);
        boolean isGesture = isNavGesture();
        // isNavGesture treats a missing or unreadable setting as gesture mode, so in that case the
        // spacer collapses to 0.
        if (isGesture || !this.isObserverNavigationBar) {
            ColorTintUtils.setViewHeight(this.mLauncherBottomSpaceNavigationbar, 0);
            return;
        }
        final Activity activity = ColorTintUtils.getActivity(this.mContext);
        boolean isFolded = WindowUtils.isFolded(activity);
        boolean isPad = LayoutDirectionUtils.isPad(mContext);
        boolean isScreenLandscape = this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // True on any pad. On other devices it is true only for window status 8 or 4; the !isPad
        // part of that check adds nothing.
        boolean screenOriatationPortrait = isPad || ((windowStatus == 8 || windowStatus == 4) && !isPad);
        DebugLog.logDebug(TAG, "refreshMarginBottom screenOriatationPortrait=" + screenOriatationPortrait);
        boolean exceptionWindowStatus = false;
        // When portrait is true, or bottom checking is off, the result simply copies the portrait
        // flag. Only with checking on, a landscape configuration and status 128, 32 or 64 does a
        // non-portrait case get the bar height.
        if (screenOriatationPortrait || !this.mNeedCheckBottom) {
            exceptionWindowStatus = screenOriatationPortrait;
        } else if (!screenOriatationPortrait && (isScreenLandscape) && (windowStatus == 128 || windowStatus == 32 || windowStatus == 64)) {
            exceptionWindowStatus = true;
        }
        int navigationBarHeight = 0;
        // The bar height is read only for the cases picked above; every other case sets the spacer
        // to 0.
        if (exceptionWindowStatus) {
            navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(ColorTintUtils.getActivity((Context) activity));
            DebugLog.logDebug(TAG, "refreshMarginBottom navigationBarHeight=" + navigationBarHeight);
        }
        ColorTintUtils.setViewHeight(this.mLauncherBottomSpaceNavigationbar, navigationBarHeight);
        // On a folded device the spacer's real position is checked once after the next layout;
        // each call to this method adds a new one-shot listener.
        if (isFolded) {
            this.mLauncherBottomSpaceNavigationbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] sLocation = {0, 0};
                    VPrivacyComplianceView.this.mLauncherBottomSpaceNavigationbar.getLocationOnScreen(sLocation);
                    DebugLog.logDebug(VPrivacyComplianceView.TAG, "refreshMarginBottom getLocationOnScreen=" + sLocation[1]);
                    // If the spacer's top lies above 80% of the display height, it is collapsed to
                    // 0. For example, with a 2400px display the limit is 1920, so a spacer at 1500
                    // is reset and one at 2300 keeps its height.
                    if (sLocation[1] < VPrivacyComplianceView.this.mDisplayHeight * 0.8d) {
                        DebugLog.logDebug(VPrivacyComplianceView.TAG, "reset navigationBarHeight MarginBottom");
                        ColorTintUtils.setViewHeight(VPrivacyComplianceView.this.mLauncherBottomSpaceNavigationbar, 0);
                    }
                    // The listener removes itself, so the check runs once for each registration.
                    VPrivacyComplianceView.this.mLauncherBottomSpaceNavigationbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Full parameter pass for statuses 1, 16 and 256 and for pad split. It sets side paddings, top
     * margins scaled by density, operation and name margins scaled by multiple, button margins and
     * minimum heights, and text sizes that can ignore the system font scale.
     */
    private void initParams(ResponsiveState responsiveState, float multiple) {
        if (responsiveState.deviceType != 2) {
            this.mContentView.setPadding(this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5), 0, this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5), 0);
            RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams) this.mEmptyBarrier.getLayoutParams();
            int contentMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
            emptyParams.setMarginStart(contentMargin);
            emptyParams.setMarginEnd(contentMargin);
            emptyParams.width = -1;
            this.mEmptyBarrier.setLayoutParams(emptyParams);
        }
        // Same top margin scheme as the medium branch but with the general scroll dimension; pad
        // split picks the portrait or landscape header dimension from the orientation set in
        // initViewParams.
        if (this.mAutoLayout) {
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) this.mScrollView.getLayoutParams();
            int topBarMarginPx = getBarHeight("status_bar_height") + ((int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * multiple));
            scrollParams.topMargin = (int) (topBarMarginPx * this.DEFAULT_DENSITY / this.mDensity);
            this.mScrollView.setLayoutParams(scrollParams);
            // When the status bar and the scroll dimension together come to 0, the header's top
            // margin is left as it is.
            if (topBarMarginPx != 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams();
                // For example, with a 300px target and a 102px scroll offset the header margin is
                // 198px before the density factor is applied.
                int appContentMarginTopBar = (this.mIsPadSplit ? this.mContext.getResources().getDimensionPixelSize(responsiveState.orientation == 1 ? R.dimen.origin_privacy_view_content_topMargin_pad_split_portrait_rom13_5 : R.dimen.origin_privacy_view_content_topMargin_pad_split_landscape_rom13_5) : this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_rom13_5)) - topBarMarginPx;
                params.topMargin = (int) (appContentMarginTopBar * this.DEFAULT_DENSITY / this.mDensity);
                this.mAppContent.setLayoutParams(params);
            }
        }
        RelativeLayout.LayoutParams operationParams = (RelativeLayout.LayoutParams) this.mOperationArea.getLayoutParams();
        operationParams.topMargin = (int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_operation_topMargin_rom13_5) * multiple);
        this.mOperationArea.setLayoutParams(operationParams);
        LinearLayout.LayoutParams appNameParams = (LinearLayout.LayoutParams) this.mAppName.getLayoutParams();
        appNameParams.topMargin = (int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appName_topMargin_rom13_5) * multiple);
        this.mAppName.setLayoutParams(appNameParams);
        // Both name views receive the same LayoutParams object, so later changes made through
        // either view's params affect both.
        this.mAppNameCenter.setLayoutParams(appNameParams);
        RelativeLayout.LayoutParams scrollBottomParams = (RelativeLayout.LayoutParams) this.mScrollView.getLayoutParams();
        scrollBottomParams.bottomMargin = (int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_topMargin_rom13_5) * multiple);
        this.mScrollView.setLayoutParams(scrollBottomParams);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.mButtonArea.getLayoutParams();
        buttonParams.bottomMargin = (int) (this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_bottomMargin_rom13_5) * multiple);
        int margin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
        buttonParams.setMarginStart(margin);
        buttonParams.setMarginEnd(margin);
        this.mButtonArea.setLayoutParams(buttonParams);
        if (responsiveState.deviceType == 2) {
            this.mButtonArea.setMinimumHeight(this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5));
        }
        this.mPositiveButton.setMinHeight(this.mContext.getResources().getDimensionPixelSize(responsiveState.deviceType == 2 ? R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5 : R.dimen.origin_privacy_view_button_minHeight_rom13_5));
        this.mNegativeButton.setMinHeight(this.mContext.getResources().getDimensionPixelSize(responsiveState.deviceType == 2 ? R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5 : R.dimen.origin_privacy_view_button_minHeight_rom13_5));
        LinearLayout.LayoutParams negativeButtonParams = (LinearLayout.LayoutParams) this.mNegativeButton.getLayoutParams();
        negativeButtonParams.rightMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_space_rom13_5);
        this.mNegativeButton.setLayoutParams(negativeButtonParams);
        // With text adaptation off, the font scale is forced to 1.0 while the name and slogan
        // sizes are read, so those dimensions resolve as if no system scaling applied. The saved
        // scale goes back afterwards.
        if (!this.isAdapterTextSize) {
            Configuration configuration = this.mContext.getResources().getConfiguration();
            this.mDefaultResources = getResources();
            this.mSystemFontScale = configuration.fontScale;
            // The configuration is updated only when the scale differs from 1.0; mSystemFontScale
            // keeps the value to restore.
            if (configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                this.mDefaultResources.updateConfiguration(configuration, this.mDefaultResources.getDisplayMetrics());
            }
        }
        // Each size comes from getResources() or from mDefaultResources; both are this view's
        // resources, read either with the system scale or with the temporary 1.0 scale. For
        // example, with a system scale of 1.3, a 20sp size is read as 20 * density instead of 26 *
        // density.
        this.mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isAdapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5) : this.mDefaultResources.getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        this.mAppNameCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isAdapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5) : this.mDefaultResources.getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        this.mAppSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isAdapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5) : this.mDefaultResources.getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
        this.mAppSloganCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isAdapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5) : this.mDefaultResources.getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
        // Restores the saved system font scale only if the configuration still shows 1.0 and the
        // saved scale was not 1.0, so a normal scale leaves nothing to undo.
        if (!this.isAdapterTextSize) {
            Configuration configuration = this.mContext.getResources().getConfiguration();
            this.mDefaultResources = getResources();
            if (configuration.fontScale == 1.0f && this.mSystemFontScale != 1.0f) {
                configuration.fontScale = this.mSystemFontScale;
                this.mDefaultResources.updateConfiguration(configuration, this.mDefaultResources.getDisplayMetrics());
            }
        }
        // The privacy statement size is read after the restore, so it always follows the system
        // font scale.
        this.mPrivacyState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.origin_privacy_view_private_state_text_size_rom13_5));
    }

    /**
     * The superclass call is made only above API 27 and any Throwable is logged. The auto color
     * flag is set from mode in every case, and onConfigurationChanged reads it.
     */
    public void setNightMode(int mode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            try {
                super.setNightMode(mode);
            } catch (Throwable e) {
                DebugLog.logError(TAG, "setNightMode error:" + e);
            }
        }
        // Any positive mode makes onConfigurationChanged re-read the background, text and stroke
        // colors on each later configuration change.
        this.shouldAutoUpdateColor = mode > 0;
    }

    /**
     * Applies night mode through ReflectUtils instead of the direct superclass call, and sets the
     * same auto color flag as setNightMode.
     */
    public void setAutoNightMode(int mode) {
        ReflectUtils.setNightMode(this, mode);
        this.shouldAutoUpdateColor = mode > 0;
    }

    /**
     * Reads the global gesture setting; a nonzero value means gesture navigation. The default of
     * true stays when the setting is missing or cannot be read, since getInt then throws into the
     * catch.
     */
    private boolean isNavGesture() {
        boolean hasNavGesture = true;
        try {
            int result = Settings.Secure.getInt(this.mContext.getContentResolver(), "navigation_gesture_on");
            hasNavGesture = result != 0;
        } catch (Exception e) {
            DebugLog.logError("isNavGesture error=" + e);
        }
        DebugLog.logDebug(TAG, "isNavGesture hasNavGesture=" + hasNavGesture);
        return hasNavGesture;
    }

    /**
     * Looks up a framework dimension such as status_bar_height by name. It returns 0 when the
     * context is null or the id is not found, so margin sums that add it just drop the bar part.
     */
    private int getBarHeight(String resName) {
        Resources resources;
        int resourceId;
        int barHeight = 0;
        Context context = this.mContext;
        if (context != null && (resourceId = (resources = context.getResources()).getIdentifier(resName, "dimen", "android")) > 0) {
            barHeight = resources.getDimensionPixelSize(resourceId);
        }
        return barHeight;
    }

    /**
     * Holds the checkboxes in display order, so setCheckboxChecked can address them by index;
     * setCheckbox rebuilds it each time it runs.
     */
    private ArrayList<CheckBox> mCheckboxs = new ArrayList<>();
    /**
     * When false, the layout passes leave the scroll view's and the header's top margins as
     * inflated.
     */
    private boolean mAutoLayout = true;

    /**
     * Rebuilds the checkbox area from the hints: one full-width row per hint, with an 8dp gap
     * above every row after the first. The box at checkboxIndex starts checked, and -1 or any
     * other index that matches no row leaves all unchecked. The listener receives the hint text,
     * so two equal hints cannot be told apart.
     */
    public void setCheckbox(int checkboxIndex, final String... checkBoxHint) {
        // Visibility 0 is View.VISIBLE, so any call to this method shows the area, even with no
        // hints.
        setCheckBoxVisible(0);
        this.mCheckboxArea.removeAllViews();
        this.mCheckboxs.clear();
        for (int i = 0; i < checkBoxHint.length; i++) {
            final String s = checkBoxHint[i];
            LinearLayout checkLayout = new LinearLayout(this.mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START;
            if (i != 0) {
                layoutParams.topMargin = DensityUtils.dp2Px(8.0f);
            }
            final CheckBox checkBox = (CheckBox) DialogBuilder.from(this.mContext).createCheckBox();
            checkBox.setPaddingRelative(DensityUtils.dp2Px(6.0f), 0, 0, 0);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
            TextWeightUtils.applyDefaultTextWeight(checkBox);
            checkBox.setTextColor(getResources().getColor(R.color.origin_privacy_view_checkbox_hint_color_rom13_5));
            checkBox.setText(s);
            this.mCheckboxs.add(checkBox);
            LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkLayout.addView(checkBox, checkBoxLayoutParams);
            // A tap on the row outside the box flips the box in code and then reports the new
            // state.
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener != null) {
                        VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener.onCheckBoxClick(s, checkBox.isChecked());
                    }
                }
            });
            // A tap on the box itself is toggled by the CheckBox first, so isChecked here already
            // holds the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener != null) {
                        VPrivacyComplianceView.this.mPrivacyComplianceViewClickListener.onCheckBoxClick(s, checkBox.isChecked());
                    }
                }
            });
            if (checkboxIndex == i) {
                checkBox.setChecked(true);
            }
            this.mCheckboxArea.addView(checkLayout, layoutParams);
        }
    }

    /**
     * Indexes into the list from the last setCheckbox call; an index outside it throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public void setCheckboxChecked(int checkboxIndex, boolean checked) {
        this.mCheckboxs.get(checkboxIndex).setChecked(checked);
    }

    /**
     * Index -1 never matches a row, so every box starts unchecked.
     */
    public void setCheckbox(String... checkBoxHint) {
        setCheckbox(-1, checkBoxHint);
    }

    /**
     * Each icon overload writes to both header copies, so the animated centered header and the top
     * header show the same image.
     */
    public void setAppIcon(int resID) {
        this.mAppIcon.setImageResource(resID);
        this.mAppIconCenter.setImageResource(resID);
    }

    public void setAppIcon(Bitmap bitmap) {
        this.mAppIcon.setImageBitmap(bitmap);
        this.mAppIconCenter.setImageBitmap(bitmap);
    }

    public void setAppIcon(Drawable drawable) {
        this.mAppIcon.setImageDrawable(drawable);
        this.mAppIconCenter.setImageDrawable(drawable);
    }

    /**
     * Only the top name gets a content description; the centered copy gets the text alone.
     */
    public void setAppName(CharSequence appName) {
        this.mAppName.setText(appName);
        this.mAppName.setContentDescription(appName);
        this.mAppNameCenter.setText(appName);
    }

    /**
     * The slogan is shown on both copies even after setAppImg or
     * setAppCustomContentVisibility(true) has hidden it.
     */
    public void setAppSlogan(CharSequence slogan) {
        this.mAppSlogan.setText(slogan);
        this.mAppSlogan.setVisibility(View.VISIBLE);
        this.mAppSlogan.setContentDescription(slogan);
        this.mAppSloganCenter.setText(slogan);
        this.mAppSloganCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Each call adds another child, so repeated calls stack operation views in the area.
     */
    public void setAppOperate(View view) {
        this.mOperationArea.setVisibility(View.VISIBLE);
        this.mOperationArea.addView(view);
    }

    /**
     * LinkMovementMethod makes clickable spans in the text respond to taps; the description uses
     * the plain string form of the text.
     */
    public void setPrivacyState(CharSequence state) {
        this.mPrivacyState.setText(state);
        this.mPrivacyState.setMovementMethod(LinkMovementMethod.getInstance());
        this.mPrivacyState.setContentDescription(state.toString());
        this.mPrivacyState.setVisibility(View.VISIBLE);
    }

    /**
     * Adds to the state container when it exists and shows it; with no container the call does
     * nothing.
     */
    public void setPrivacyStateView(View stateView) {
        if (this.mPrivacyStateContent != null) {
            this.mPrivacyStateContent.addView(stateView);
            this.mPrivacyStateContent.setVisibility(View.VISIBLE);
        }
    }

    public void setCheckBoxVisible(int visibility) {
        this.mCheckboxArea.setVisibility(visibility);
    }

    /**
     * Text and stroke both take the given color.
     */
    public void setPositiveButtonColor(int color) {
        this.mPositiveButton.setTextColor(color);
        this.mPositiveButton.setStrokeColor(color);
    }

    public void setNegativeButtonColor(int color) {
        this.mNegativeButton.setTextColor(color);
        this.mNegativeButton.setStrokeColor(color);
    }

    public void setPositiveButtonText(String text) {
        this.mPositiveButton.setText(text);
    }

    public void setNegativeButtonText(String text) {
        this.mNegativeButton.setText(text);
    }

    @Deprecated
    public void enableFollowSystemColor(boolean enabled) {
        setFollowSystemColor(enabled);
    }

    /**
     * The stored flag is the value init reads when it sets up button colors; the buttons and, when
     * it is a ClickableSpanTextView, the statement view are updated at once.
     */
    public void setFollowSystemColor(boolean isFollow) {
        DebugLog.logDebug(TAG, "enableFollowSystemColor : " + isFollow);
        this.mEnableFollowColor = isFollow;
        if (this.mNegativeButton != null) {
            this.mNegativeButton.setFollowColor(isFollow);
        }
        if (this.mPositiveButton != null) {
            this.mPositiveButton.setFollowColor(isFollow);
        }
        // The statement view gets the flag only when its runtime type is ClickableSpanTextView;
        // any other TextView is left as it is.
        if (this.mPrivacyState != null && (this.mPrivacyState instanceof ClickableSpanTextView)) {
            ((ClickableSpanTextView) this.mPrivacyState).enableFollowSystemColor(isFollow);
        }
    }

    public VButton getNegativeButton() {
        return this.mNegativeButton;
    }

    public VButton getPositiveButton() {
        return this.mPositiveButton;
    }

    public TextView getPrivacyStateView() {
        return this.mPrivacyState;
    }

    public LinearLayout getAppContent() {
        return this.mAppContent;
    }

    public ScrollView getScrollView() {
        return this.mScrollView;
    }

    /**
     * Accepts a resource id (Integer), a Drawable or a Bitmap for both header copies. Other types
     * change no image, but the image views are still shown and the icon, name and slogan hidden.
     */
    public void setAppImg(Object bitmap) {
        if (bitmap instanceof Integer) {
            this.mAppImg.setImageResource(((Integer) bitmap).intValue());
            this.mAppImgCenter.setImageResource(((Integer) bitmap).intValue());
        } else if (bitmap instanceof Drawable) {
            this.mAppImg.setImageDrawable((Drawable) bitmap);
            this.mAppImgCenter.setImageDrawable((Drawable) bitmap);
        } else if (bitmap instanceof Bitmap) {
            this.mAppImg.setImageBitmap((Bitmap) bitmap);
            this.mAppImgCenter.setImageBitmap((Bitmap) bitmap);
        }
        this.mAppImg.setVisibility(View.VISIBLE);
        this.mAppImgCenter.setVisibility(View.VISIBLE);
        this.mAppIcon.setVisibility(View.GONE);
        this.mAppIconCenter.setVisibility(View.GONE);
        this.mAppName.setVisibility(View.GONE);
        this.mAppNameCenter.setVisibility(View.GONE);
        this.mAppSlogan.setVisibility(View.GONE);
        this.mAppSloganCenter.setVisibility(View.GONE);
    }

    public ImageView getAppImg() {
        return this.mAppImg;
    }

    public ImageView getAppImgCenter() {
        return this.mAppImgCenter;
    }

    /**
     * Inflates the layout twice, one copy per header, because a single View can belong to only one
     * parent.
     */
    public void setAppCustomContentView(int resID) {
        setAppCustomContentVisibility(true);
        this.mAppCustomContent.addView(LayoutInflater.from(this.mContext).inflate(resID, null));
        this.mAppCustomContentCenter.addView(LayoutInflater.from(this.mContext).inflate(resID, null));
    }

    /**
     * Only the top header receives this view; use setAppCustomContentCenterView for the centered
     * copy.
     */
    public void setAppCustomContentView(View view) {
        setAppCustomContentVisibility(true);
        this.mAppCustomContent.addView(view);
    }

    public void setAppCustomContentCenterView(View view) {
        setAppCustomContentVisibility(true);
        this.mAppCustomContentCenter.addView(view);
    }

    /**
     * Switches both headers between custom content and the standard icon, name and slogan; passing
     * false shows the slogan views again even when no slogan was set.
     */
    public void setAppCustomContentVisibility(boolean show) {
        this.mAppCustomContent.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mAppCustomContentCenter.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mAppIcon.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mAppIconCenter.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mAppName.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mAppNameCenter.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mAppSlogan.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mAppSloganCenter.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public LinearLayout getAppCustomContent() {
        return this.mAppCustomContent;
    }

    public LinearLayout getAppCustomContentCenter() {
        return this.mAppCustomContentCenter;
    }

    /**
     * Only one listener is held; a new registration replaces the previous one, and null clicks are
     * ignored by the handlers.
     */
    public void registerPrivacyViewClickListener(HybridMessage l) {
        this.mPrivacyComplianceViewClickListener = l;
    }

    public void unregisterPrivacyViewClickListener() {
        this.mPrivacyComplianceViewClickListener = null;
    }

    /**
     * AnimatorSet.end jumps to the final values and runs end listeners, so the header swap and
     * full alpha in onAnimationEnd still take place.
     */
    public void releaseAnimation() {
        if (this.mStartAnimSet != null) {
            this.mStartAnimSet.end();
        }
    }

    /**
     * Runs the start animation once per process and only when the smallest side is not 225dp. At
     * 225dp it shows the final state at once. In any other case it does nothing, since the view is
     * already fully shown. It needs a finished layout so the screen positions it reads are real.
     */
    public void startAnimation() {
        DebugLog.logDebug(TAG, "mRealSmallWidth=" + mRealSmallWidth);
        // isFirstStart is cleared before the animation starts, so a second view in the same
        // process does not animate again.
        if (isFirstStart && mRealSmallWidth != 225) {
            isFirstStart = false;
            this.mStartAnimSet = new AnimatorSet();
            int[] mAppContentPosition = {0, 0};
            int[] mAppCenterPosition = {0, 0};
            this.mAppContent.getLocationOnScreen(mAppContentPosition);
            this.mAppCenter.getLocationOnScreen(mAppCenterPosition);
            // Vertical distance from the centered header to the top header; for example, tops at
            // 300 and 900 give -600, which moves the centered copy up by 600px.
            float translationY = mAppContentPosition[1] - mAppCenterPosition[1];
            if (DebugLog.isDebug) {
                StringBuilder sb = new StringBuilder();
                sb.append("startAnimation mAppContentPosition=");
                sb.append(mAppContentPosition[1]).append(",").append("mAppCenterPosition=");
                sb.append(mAppCenterPosition[1]).append(",").append("translationY=");
                sb.append(translationY);
                DebugLog.logDebug(TAG, sb.toString());
                DebugLog.logDebug(TAG, "startAnimation mAppContent topMargin=" + ((RelativeLayout.LayoutParams) this.mAppContent.getLayoutParams()).topMargin);
            }
            // The translation runs over 400ms with an ease-out curve; the three fades use the same
            // duration with a symmetric curve.
            ValueAnimator appCenterAnim = ValueAnimator.ofFloat(0.0f, translationY);
            PathInterpolator interpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1.0f);
            appCenterAnim.setInterpolator(interpolator);
            long animDuration = 400;
            appCenterAnim.setDuration(400);
            appCenterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = ((Float) animation.getAnimatedValue()).floatValue();
                    VPrivacyComplianceView.this.mAppCenter.setTranslationY(val);
                }
            });
            appCenterAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the centered copy is replaced by the now-visible top header, and
                    // an accessibility event is sent from the accessibility container.
                    VPrivacyComplianceView.this.mAppContent.setVisibility(View.VISIBLE);
                    VPrivacyComplianceView.this.mAppCenter.setVisibility(View.GONE);
                    VPrivacyComplianceView.this.mAccessAppContent.sendAccessibilityEvent(128);
                    // Alphas are forced to 1.0 so the lower areas are fully shown even if the
                    // fades did not reach their end, as can happen when the set is ended early.
                    if (VPrivacyComplianceView.this.mPrivacyContent.getAlpha() != 1.0f) {
                        VPrivacyComplianceView.this.mPrivacyContent.setAlpha(1.0f);
                    }
                    if (VPrivacyComplianceView.this.mButtonArea.getAlpha() != 1.0f) {
                        VPrivacyComplianceView.this.mButtonArea.setAlpha(1.0f);
                    }
                    if (VPrivacyComplianceView.this.mOperationArea.getAlpha() != 1.0f) {
                        VPrivacyComplianceView.this.mOperationArea.setAlpha(1.0f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            ObjectAnimator animP = ObjectAnimator.ofFloat(this.mPrivacyContent, "alpha", 0.0f, 1.0f).setDuration(animDuration);
            ObjectAnimator animB = ObjectAnimator.ofFloat(this.mButtonArea, "alpha", 0.0f, 1.0f).setDuration(animDuration);
            ObjectAnimator animO = ObjectAnimator.ofFloat(this.mOperationArea, "alpha", 0.0f, 1.0f).setDuration(animDuration);
            PathInterpolator fadeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
            animP.setInterpolator(fadeInterpolator);
            animB.setInterpolator(fadeInterpolator);
            animO.setInterpolator(fadeInterpolator);
            // The whole set waits 300ms before starting, so the header and the fades move together
            // after that delay.
            this.mStartAnimSet.setStartDelay(300L);
            this.mStartAnimSet.play(appCenterAnim).with(animP).with(animB).with(animO);
            this.mStartAnimSet.start();
        } else if (mRealSmallWidth == 225) {
            // At 225dp no animation runs: the top header and all lower areas are shown directly,
            // with the same accessibility event.
            this.mAppContent.setVisibility(View.VISIBLE);
            this.mAppCenter.setVisibility(View.GONE);
            this.mButtonArea.setAlpha(1.0f);
            this.mPrivacyContent.setAlpha(1.0f);
            this.mOperationArea.setAlpha(1.0f);
            this.mAccessAppContent.sendAccessibilityEvent(128);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view ends the start animation, leaving the final layout in place instead of a
        // half-finished one.
        if (visibility != View.VISIBLE) {
            releaseAnimation();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The state manager gets every configuration change; color refresh happens only after a
        // positive night mode was set.
        super.onConfigurationChanged(newConfig);
        this.mBaseStateManager.onConfigurationChanged(newConfig);
        if (this.shouldAutoUpdateColor) {
            this.mRootView.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            this.mAppName.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_name_color_rom13_5));
            this.mAppSlogan.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_slogan_color_rom13_5));
            this.mPrivacyState.setTextColor(getResources().getColor(R.color.origin_privacy_view_state_color_rom13_5));
            this.mButtonArea.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            this.mNegativeButton.setStrokeColor(getResources().getColor(R.color.origin_privacy_view_negative_button_color_rom13_5));
        }
    }

    @Override
    public Activity getResponsiveSubject() {
        // Returns the Activity found from this view's context; the constructor uses it to reach
        // the window manager.
        return ColorTintUtils.getActivity(this.mContext);
    }

    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState, boolean isRealChanged) {
        // Both responsive callbacks run the same full layout pass.
        initViewParams(responsiveState);
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        initViewParams(responsiveState);
    }

    public void setAppNameSize(int unit, float size) {
        this.mAppName.setTextSize(unit, size);
        this.mAppNameCenter.setTextSize(unit, size);
    }

    public void setSloganSize(int unit, float size) {
        this.mAppSlogan.setTextSize(unit, size);
        this.mAppSloganCenter.setTextSize(unit, size);
    }

    public TextView getAppName() {
        return this.mAppName;
    }

    public TextView getAppNameCenter() {
        return this.mAppNameCenter;
    }

    public TextView getAppSlogan() {
        return this.mAppSlogan;
    }

    public TextView getAppSloganCenter() {
        return this.mAppSloganCenter;
    }

    @Override
    public RelativeLayout getRootView() {
        return this.mRootView;
    }

    public LinearLayout getButtonArea() {
        return this.mButtonArea;
    }

    /**
     * Updates the centered header's bottom padding right away, not only for the next first start.
     */
    public void setStartAnimBottom(int startAnimBottom) {
        this.mStartAnimBottom = startAnimBottom;
        this.mAppCenter.setPadding(0, 0, 0, this.mStartAnimBottom);
    }

    public BaseStateManager getBaseStateManager() {
        return this.mBaseStateManager;
    }

    /**
     * Returns false for any device type other than 2 and for any reflective failure. On API 33 and
     * above it asks SplitController whether the context's activity is embedded; below that it uses
     * canBeBreak.
     */
    private boolean isPadSplitLayout(ResponsiveState responsiveState) {
        boolean splitLayout = false;
        if (responsiveState.deviceType == 2) {
            try {
                // The TIRAMISU check picks the path; both paths store their method in the same
                // static cache.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Class<?> cls = Class.forName("androidx.window.extensions.embedding.SplitController");
                    Object obj = cls.getDeclaredMethod("getInstance").invoke(null);
                    if (obj != null) {
                        // The method is looked up only once; later calls reuse it from
                        // sIsEmbeddingMethod.
                        if (sIsEmbeddingMethod == null) {
                            sIsEmbeddingMethod = obj.getClass().getDeclaredMethod("isActivityEmbedded", Activity.class);
                            sIsEmbeddingMethod.setAccessible(true);
                        }
                        splitLayout = ((Boolean) sIsEmbeddingMethod.invoke(obj, getContext())).booleanValue();
                    }
                } else {
                    // canBeBreak can throw; the catch below logs only in debug builds and the
                    // result stays false.
                    splitLayout = canBeBreak();
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.logError(TAG, "isSplitLayout error1: " + e.getMessage());
                }
            }
        }
        return splitLayout;
    }

    /**
     * Calls a no-argument method named canBeBreak on the context as an Activity. A missing method
     * or a failed invoke is thrown to the caller.
     */
    private boolean canBeBreak() throws Exception {
        if (sIsEmbeddingMethod == null) {
            Class<?> cls = Class.forName("android.app.Activity");
            sIsEmbeddingMethod = cls.getDeclaredMethod("canBeBreak");
            sIsEmbeddingMethod.setAccessible(true);
        }
        // The context is passed as the receiver, so it must be an Activity instance for the call
        // to succeed.
        boolean canBeBreak = ((Boolean) sIsEmbeddingMethod.invoke(getContext())).booleanValue();
        return canBeBreak;
    }

    /**
     * On API 31 and below, device type 4 with canBeBreak true forces the manager's current state
     * to window status 64 and relays out, which makes initViewParams take its medium-window
     * branch.
     */
    public void makeResponsiveLayout(ResponsiveState responsiveState) {
        try {
            // Conditions are checked left to right, so canBeBreak's reflection runs only on those
            // older platforms with device type 4.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S && responsiveState.deviceType == 4 && canBeBreak() && getBaseStateManager() != null) {
                ResponsiveState mState = getBaseStateManager().getResponsiveState();
                if (mState != null) {
                    // Changes the status on the manager's own state object, so later reads of that
                    // state also see 64.
                    mState.setWindowStatus(64);
                    onBindResponsive(mState);
                }
            }
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "makeResponsiveLayout error");
        }
    }

    /**
     * Takes effect on the next responsive layout pass, not at once.
     */
    public void setAutoLayout(boolean autoLayout) {
        this.mAutoLayout = autoLayout;
    }

    /**
     * When true, refreshMarginBottom also reserves the navigation bar height in landscape for
     * window statuses 128, 32 and 64; it takes effect on the next layout pass.
     */
    public void setNeedCheckBottom(boolean needCheckBottom) {
        this.mNeedCheckBottom = needCheckBottom;
    }
}
