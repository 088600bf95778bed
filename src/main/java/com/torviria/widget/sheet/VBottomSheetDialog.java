/*
 * Builds and runs a modal bottom sheet on top of a plain Dialog. Setters record the title,
 * buttons, image and window options in a SheetDialogParams object. build() then wraps the caller's
 * view and a title bar inside a rounded sheet, in a container inflated once and driven by a
 * VBottomSheetBehavior; the overridden setContentView methods only record, so build() must run
 * before show() for any content to appear. onCreate applies window settings, and onStart plays a
 * spring slide-in together with a fade of the window background's alpha, which serves as the dim.
 * The behavior's callback turns state changes into dialog actions, and cancel() together with the
 * dim-hide animator finishes the dialog only after the sheet reaches STATE_HIDDEN and the fade has
 * ended.
 */
package com.torviria.widget.sheet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.LayoutManagerUtils;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.responsive.BaseStateManager;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ResponsiveState;
import com.vivo.springkit.animation.SpringAnimation;
import com.vivo.springkit.dynamics.StopListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A Dialog whose content is a draggable sheet; as an IResponsive it receives ResponsiveState
 * updates from a bound BaseStateManager and forwards them to the behavior.
 */
public class VBottomSheetDialog extends Dialog implements IResponsive {

    /**
     * State codes exchanged with VBottomSheetBehavior through setState, registerState and the
     * callback; the callback acts on STATE_HIDDEN and STATE_DRAGGING, and the handle-bar click
     * toggles between STATE_COLLAPSED and STATE_EXPANDED.
     */
    public static final int STATE_EXPANDED = 3;

    public static final int STATE_HALF_EXPANDED = 6;

    public static final int STATE_COLLAPSED = 4;

    public static final int STATE_HIDDEN = 5;

    public static final int STATE_DRAGGING = 1;

    public static final int STATE_SETTLING = 2;

    /**
     * Drag modes for setDragMode: NONE keeps DEFAULT_PEEK_HEIGHT, NORMAL and MORE use a 150dp
     * peek, and MORE also turns off fit-to-contents.
     */
    public static final int DRAG_MODE_NORMAL = 1;

    public static final int DRAG_MODE_MORE = 2;

    public static final int DRAG_MODE_NONE = 0;

    private static final String ANIMATION_OFF_VALUE = "0";

    private static final String TAG = "VBottomSheetDialog";


    /**
     * Context passed in by the caller; onTouchEvent forwards touches to it when it is an Activity.
     */
    private Context mBaseContext;
    /**
     * Context used for resources, colors and ROM checks: the caller's own context when the global
     * theme applies, otherwise the one ResMapManager.byRomVer returns.
     */
    private Context mContext;
    boolean dismissWithAnimation = true;
    /**
     * Every constructor sets this to false; onAttachedToWindow combines it with the navigation bar
     * alpha to decide on edge-to-edge drawing.
     */
    private boolean edgeToEdgeEnabled;

    /**
     * When true, configuration changes refresh colors, blur and dim, and the dim level comes from
     * night mode instead of mDimAmount.
     */
    private boolean mFollowSystemDarkMode = true;

    /**
     * Both are created together by ensureContainerAndBehavior from the container layout and stay
     * null until then.
     */
    private FrameLayout container;
    private CoordinatorLayout coordinator;

    /**
     * The sheet view the behavior is attached to; it holds the title bar followed by the content
     * view.
     */
    private VCustomRoundRectLayout bottomSheet;

    /**
     * Holds everything the setters record until build() reads it; heightOverride carries the split
     * window width and buttonCount the window gravity, as written by setSplitWidth,
     * setSplitGravity and resetToNoSplit.
     */
    SheetDialogParams params;

    /**
     * Mirrors the Dialog's cancelable flag, because the outside-tap listener, the accessibility
     * dismiss action and the behavior's hideable flag all read it here.
     */
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * Marks that canceledOnTouchOutside already holds a value; until then
     * shouldWindowCloseOnTouchOutside reads it from the theme.
     */
    private boolean canceledOnTouchOutsideSet;

    private boolean mApplyGlobalTheme = false;

    /**
     * When true, no dim is drawn: onStart builds no dim animators and startDimAnimation does
     * nothing.
     */
    private boolean mTransparent = false;

    /**
     * When true, wrapInBottomSheet installs no click listener on the outside area, and
     * onTouchEvent hands touches to the host Activity if the dialog is also transparent.
     */
    private boolean mOutsideTouchable = false;

    /**
     * Set in onCreate from ResultCallback.isPad(); every hover-manager call in this class is gated
     * on it.
     */
    private boolean mIsPad;

    private VBottomSheetBehavior<LinearLayout> behavior;

    private VBottomSheetBehavior.BottomSheetCallback edgeToEdgeCallback;

    /**
     * Passed to the behavior as the peek height for DRAG_MODE_NONE and unknown modes, and is also
     * the maxHeight given to a new behavior when setMaxHeight was not called first.
     */
    private static final int DEFAULT_PEEK_HEIGHT = -1;

    /**
     * When set, onDividerVisibleChanged never changes the divider's visibility.
     */
    private boolean mHideDivider = false;

    private VDivider mDividerView;

    /**
     * Read when initTitleLayout runs and in every onDragBarVisibleChanged, so setting it before
     * build() hides the handle from the start.
     */
    private boolean mHideDragView = false;

    private int mDragMode = DRAG_MODE_NONE;

    /**
     * Holds a value only while the behavior does not exist yet; ensureContainerAndBehavior hands
     * it over when it creates the behavior.
     */
    private int maxHeight = DEFAULT_PEEK_HEIGHT;

    /**
     * When true and the ROM version is at least 14, getSystemRadius picks the corner radius from
     * the system fillet level.
     */
    private boolean followSystemRadius = true;

    /**
     * Title bar views looked up by initTitleLayout; they stay null until build() runs and remain
     * null when a custom title view from setTitleView is used.
     */
    private ViewGroup mSheetBtnContainer;

    private VSheetHandleBar mTitleDragView;

    private VHotspotButton mTitleMainBtn;

    private VHotspotButton mTitleSecondaryBtn;

    private VHotspotButton mTitleCloseBtn;

    private TextView mTitleTv;

    private View mTitleLayout;

    private ImageView mTitleIv;

    private TextView mDescriptionTv;

    /**
     * Black window background whose alpha carries the dim; it starts at alpha 0 and is raised in
     * onStart.
     */
    private Drawable mBackgroundDrawable = new ColorDrawable(Color.BLACK);

    /**
     * Current dim alpha, kept in step with mBackgroundDrawable so the hide fade starts from
     * wherever the show fade stopped.
     */
    private int mBackgroundAlpha = 0;

    /**
     * Dim fractions turned into alpha by multiplying by 256 and truncating: 0.3 gives 76 and 0.6
     * gives 153.
     */
    private static final float DIM_AMOUNT_LIGHT = 0.3f;
    private static final float DIM_AMOUNT_DARK = 0.6f;
    /**
     * Used only when mFollowSystemDarkMode is false.
     */
    private float mDimAmount = DIM_AMOUNT_LIGHT;

    /**
     * Read in onCreate; when set, the sheet and the decor view are switched to a full-screen
     * stable layout.
     */
    private boolean isWindowImmersive = false;

    /**
     * Window options recorded by setters and applied in onCreate; a gravity of -1 means
     * setWindowGravity was not called.
     */
    private int mWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    private int mWindowHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private int mSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    private int mWindowGravity = -1;

    /**
     * True while the dim-hide animator runs; cancel() does not finish the dialog meanwhile, and
     * the animator's end listener calls cancel() again.
     */
    private boolean mIsHiding = false;

    private ValueAnimator dimShowAnimator;

    private ValueAnimator dimHideAnimator;

    /**
     * cancel() and dismiss() return at once while this is false, so calls before the window is
     * attached or after it is detached do nothing.
     */
    private boolean mAttachedWindow = false;

    /**
     * Window title used only when touch exploration is on; when it is empty, onCreate falls back
     * to a platform string.
     */
    private String mTalkbackWindowTitle = null;

    private final HoverManager mHoverManager = new HoverManager();
    private BaseStateManager mBaseStateManager;

    private boolean mBlurEnable = true;

    /**
     * Records whether setNightModeBlur() was ever called; only then is mNightModeBlur passed as
     * the third argument to the sheet's setBlur.
     */
    private boolean setNightModeBlur = false;

    private boolean mNightModeBlur = false;

    /**
     * Registered on the behavior when it is created; turns the behavior's events into dialog
     * actions and into updates of the handle, divider and hover state.
     */
    private VBottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new VBottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View bottomSheet, float slideOffset, int xVelocity, int yVelocity) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                    // Reaching the hidden state calls cancel() again, which now sees STATE_HIDDEN
                    // and finishes the dialog unless the dim fade is still running.
                    if (newState == STATE_HIDDEN) {
                        cancel();
                    }

                    // The handle bar is told every state change through setState.
                    if (mTitleDragView != null) {
                        mTitleDragView.setState(newState);
                    }

                    // On pads, the handle's hover target is updated and refreshed after each state
                    // change, since the sheet may have moved.
                    if (mIsPad) {
                    	mHoverManager.updateDragTarget(mTitleDragView);
                        mHoverManager.refresh();
                    }

                    // Hover feedback is switched off once a drag starts.
                    if (newState == STATE_DRAGGING){
                        mHoverManager.setHoverEnabled(false);
                    }
                }

                @Override
                public void onDragBarVisibleChanged(View bottomSheet, boolean allToTop) {
                    // The handle shows only when the behavior reports allToTop and the caller has
                    // not hidden it; INVISIBLE keeps its space in the title layout.
                    if (mTitleDragView != null) {
                        if (allToTop && !mHideDragView) {
                            mTitleDragView.setVisibility(View.VISIBLE);
                        } else {
                            mTitleDragView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onDividerVisibleChanged(boolean allToTop) {
                    // A divider hidden through hideTitleDividerWhenScroll is left as it is.
                    if (mDividerView != null && !mHideDivider) {
                        if (allToTop) {
                            mDividerView.setVisibility(View.VISIBLE);
                        } else {
                            mDividerView.setVisibility(View.INVISIBLE);
                        }
                    }

                }

                @Override
                public void onDismissStart() {

                    // Hover is switched off on pads as soon as dismissal starts.
                    if (mIsPad){
                    	mHoverManager.setHoverEnabled(false);
                    }

                    // A slide-in that is still running is stopped so it no longer pushes the sheet
                    // toward its shown position during the dismiss.
                    if (springShowAnimation != null && springShowAnimation.isRunning()){
                        springShowAnimation.cancel();
                    }

                    // Starts the dim fade-out; its end listener completes the cancel.
                    startDimAnimation();
                }
            };

    /**
     * The outside area of the container layout; it is looked up only when mOutsideTouchable is
     * false.
     */
    private View touchOutSide;
    private OnSheetBackPressedListener backPressedListener;
    /**
     * Created in onStart's layout listener; onDismissStart cancels it if it is still running.
     */
    private SpringAnimation springShowAnimation;
    /**
     * Last state pushed by the BaseStateManager, kept so ensureContainerAndBehavior can hand it to
     * a behavior created later.
     */
    private ResponsiveState mResponsiveState;

    /**
     * Uses the theme from getThemeResId; the SheetDialogParams object created here collects all
     * setter values until build().
     */
    public VBottomSheetDialog(@NonNull Context context) {
        super(context, getThemeResId());
        DebugLog.debug("vsheet_5.0.0.5","new instance");
        this.mBaseContext = context;
        // Outside the global theme, resources come from the context returned by
        // ResMapManager.byRomVer instead of the caller's context.
        this.mContext = NightModeUtils.isApplyGlobalTheme(context)? context : ResMapManager.byRomVer(context);
        mApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        params = new SheetDialogParams();
        // The no-title feature is requested here because the platform only allows
        // requestWindowFeature before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.edgeToEdgeEnabled = false;
        this.mBaseStateManager = new BaseStateManager();
        // Binding lets the manager call getResponsiveSubject, onBindResponsive and
        // onResponsiveLayout on this dialog.
        this.mBaseStateManager.bind(this);
    }

    /**
     * Same setup as the first constructor but with the caller's theme.
     */
    public VBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        DebugLog.debug("vsheet_5.0.0.5","new instance");
        this.mBaseContext = context;
        this.mContext = NightModeUtils.isApplyGlobalTheme(context)? context : ResMapManager.byRomVer(context);
        mApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        params = new SheetDialogParams();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.edgeToEdgeEnabled = false;
        this.mBaseStateManager = new BaseStateManager();
        this.mBaseStateManager.bind(this);
    }

    /**
     * Also stores cancelable so ensureContainerAndBehavior can pass it to behavior.setHideable.
     */
    public VBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        DebugLog.debug("vsheet_5.0.0.5","new instance");
        this.mBaseContext = context;
        this.mContext = NightModeUtils.isApplyGlobalTheme(context)? context : ResMapManager.byRomVer(context);
        mApplyGlobalTheme = NightModeUtils.isApplyGlobalTheme(context);
        params = new SheetDialogParams();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.cancelable = cancelable;
        this.edgeToEdgeEnabled = false;
        this.mBaseStateManager = new BaseStateManager();
        this.mBaseStateManager.bind(this);

        this.mBaseStateManager = new BaseStateManager();
        this.mBaseStateManager.bind(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // A zero id is ignored and leaves any earlier view in place; otherwise the view is only
        // stored, and nothing is shown until build().
        if (layoutResId != 0) {
            // The coordinator is still null if the container has not been created yet, so the view
            // is then inflated without a parent.
            View view = getLayoutInflater().inflate(layoutResId, coordinator, false);
            params.customView = view;
        }
    }

    /**
     * The overridden setContentView methods only record, so this is the call that gives Dialog its
     * content; title params are read here, so title and button setters must come first.
     */
    public void build() {
        super.setContentView(wrapInBottomSheet(0, params.customView, params.customLayoutParams));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // From API 21 the status bar is made transparent and the window draws the system bar
            // backgrounds itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Below API 23 the translucent-status flag is added as well.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }

            // With touch exploration on, the window gets a title for screen readers: the caller's
            // text, or else the platform's popup_window_default_title string looked up by name in
            // the android package.
            if (isTalkBackOpen()) {
                if (!LayoutManagerUtils.isEmpty(mTalkbackWindowTitle)) {
                    window.setTitle(mTalkbackWindowTitle);
                } else {
                    window.setTitle(getContext()
                            .getString(getContext().getResources()
                                    .getIdentifier("popup_window_default_title", "string", "android")));
                }
            }

            // bottomSheet is used without a null check, so setWindowImmersive requires build() to
            // have run before show().
            if (isWindowImmersive) {
                bottomSheet.setWindowImmersive();
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            // Applies the size, soft-input mode and optional gravity recorded by the window
            // setters.
            window.setLayout(mWindowWidth, mWindowHeight);
            window.setSoftInputMode(mSoftInputMode);
            if (mWindowGravity != -1) {
                window.setGravity(mWindowGravity);
            }
            // Platform dimming and window animations are turned off; the dim comes from
            // mBackgroundDrawable's alpha and the entrance from onStart's spring.
            window.setDimAmount(0f);
            window.setWindowAnimations(0);
            // The gravity and width applied here come from params.buttonCount and
            // params.heightOverride and replace the gravity and width set just above.
            window.setGravity(params.buttonCount);
            window.setLayout(params.heightOverride, mWindowHeight);

            // The background starts fully transparent so the dim can fade in from zero in onStart.
            mBackgroundDrawable.setAlpha(0);
            window.setBackgroundDrawable(mBackgroundDrawable);

            mIsPad = ResultCallback.isPad();
            if (mIsPad) {
            	mHoverManager.attach((ViewGroup) window.getDecorView(), mContext);

                // Title buttons become hover targets in close, main, secondary order, each with
                // radius 36; the same radius list is passed for both radius arguments.
                List<View> btnList = new ArrayList<>();
                List<Integer> radiusList = new ArrayList<>();
                btnList.add(mTitleCloseBtn);
                btnList.add(mTitleMainBtn);
                btnList.add(mTitleSecondaryBtn);

                radiusList.add(36);
                radiusList.add(36);
                radiusList.add(36);

                // The handle bar is the drag target; setButtonTargets uses the button container
                // and the three buttons.
                mHoverManager.setDragTarget(mTitleDragView, 60, 20, 8);
                mHoverManager.setButtonTargets(mSheetBtnContainer, btnList, radiusList, radiusList, 8);
            }
        }
    }


    @Override
    public void setContentView(View view) {
        // Only records the view for build().
        params.customView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The parameter shadows the field, hence this.params; both the view and its layout params
        // wait for build().
        this.params.customView = view;
        this.params.customLayoutParams = params;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Only a real change is forwarded, so the behavior's hideable flag keeps matching
        // cancelable; a behavior created later reads the field in ensureContainerAndBehavior.
        super.setCancelable(cancelable);
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    /**
     * When set through setOnBackPressedListener, it replaces the default back handling entirely.
     */
    public interface OnSheetBackPressedListener{
        void onBackPressed(VBottomSheetDialog dialog);
    }

    @Override
    public void onBackPressed() {
        // Without a listener, if the close button is gone and the dialog is not cancelable, the
        // first back press collapses the sheet and only a press while it is collapsed reaches
        // Dialog's default handling; in every other case back goes straight to the default.
        if (backPressedListener != null) {
            backPressedListener.onBackPressed(this);
        } else {
            if (mTitleCloseBtn != null && mTitleCloseBtn.getVisibility() == View.GONE && !cancelable) {
                if (getBehavior().getState() != STATE_COLLAPSED) {
                    getBehavior().setState(STATE_COLLAPSED);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchGenericMotionEvent(@NonNull MotionEvent event) {
        // On pads, pointer hover events reach the hover manager only while the sheet is not being
        // dragged; the event still continues to normal dispatch afterwards.
        if (mIsPad && !getBehavior().isDragging() && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    mHoverManager.dispatchHoverEvent(event);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Pointer touches are copied to the hover manager under the same conditions as hover
        // events and are still dispatched normally.
        if (mIsPad && !getBehavior().isDragging() && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHoverManager.dispatchTouchEvent(event);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setTalkbackWindowTitle(String windowTitle) {
        // Read only in onCreate, so set it before the first show().
        mTalkbackWindowTitle = windowTitle;
    }

    public void setDragMode(int dragMode) {
        // getBehavior() creates the container if needed, so this works before build(); the 150dp
        // peek is converted to pixels by ColorResUtils.dpToPx, and unknown modes fall back to
        // DEFAULT_PEEK_HEIGHT like DRAG_MODE_NONE.
        this.mDragMode = dragMode;
        getBehavior().setDragMode(this.mDragMode);
        switch (mDragMode) {
            case DRAG_MODE_NONE:
                getBehavior().setPeekHeight(DEFAULT_PEEK_HEIGHT);
                break;
            case DRAG_MODE_NORMAL:
                getBehavior().setPeekHeight(ColorResUtils.dpToPx(150));
                break;
            case DRAG_MODE_MORE:
                getBehavior().setPeekHeight(ColorResUtils.dpToPx(150));
                getBehavior().setFitToContents(false);
                break;
            default:
                getBehavior().setPeekHeight(DEFAULT_PEEK_HEIGHT);
                break;
        }
    }

    /**
     * 获取默认的最大高度
     */
    private int getMaxHeight(Context context) {
        // Three quarters of the display height in pixels, truncated; for example 2400 px gives
        // 1800.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return (int) (screenHeight * 0.75f);
    }

    /**
     * 设置sheet的最大高度
     */
    public void setMaxHeight(int maxHeight) {
        // Once the behavior exists the value goes straight to it and the field is left unchanged;
        // before that it waits in maxHeight.
        if (behavior !=  null) {
            behavior.setMaxHeight(maxHeight);
        } else {
            this.maxHeight = maxHeight;
        }
    }

    /**
     * 注册要进入的状态
     *
     * @param state 需要注册的状态
     */
    public void registerState(int state) {
        // getBehavior() creates the container and behavior if they do not exist yet.
        getBehavior().registerState(state);
    }

    /**
     * 设置Sheet的状态
     *
     * @param state 需要进入的状态
     */
    public void setState(int state) {
        // Also creates the behavior on first use; the resulting state change reaches
        // bottomSheetCallback, so STATE_HIDDEN ends in cancel().
        getBehavior().setState(state);
    }


    /**
     * Refreshes colors, blur and dim for a configuration change.
     *
     * @param newConfig The new device configuration.
     * @deprecated use {@link #notifyConfigurationChanged(Configuration)} instead.
     */
    @Deprecated
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The state manager is updated first and regardless of mFollowSystemDarkMode, so
        // responsive layout keeps working when dark-mode following is off.
        this.mBaseStateManager.onConfigurationChanged(newConfig);
        if (mFollowSystemDarkMode) {
            final Resources resources = this.mContext.getResources();
            if (bottomSheet != null) {
                bottomSheet.refreshColor();
                if (setNightModeBlur) {
                    // The night-mode blur argument is passed only when setNightModeBlur() was
                    // called.
                    bottomSheet.setBlur(mBlurEnable, true,mNightModeBlur);
                } else {
                    bottomSheet.setBlur(mBlurEnable, true);
                }
            }
            // Recolors the title views from mContext's resources; this replaces a tint set by
            // setCloseButtonColor with the default close icon.
            setColors(resources);
            if (!mTransparent && mBackgroundDrawable != null) {
                // The dim is recomputed for the current mode only: 0.6*256 gives 153 at night and
                // 0.3*256 gives 76 by day; mDimAmount plays no part here.
                mBackgroundAlpha = (int) ((ThemeIconUtils.isNightMode(mContext) == true ? DIM_AMOUNT_DARK : DIM_AMOUNT_LIGHT) * 256f);
                mBackgroundDrawable.setAlpha(mBackgroundAlpha);
            }
        }
    }

    /**
     * Refreshes colors, blur and dim for a configuration change.
     *
     * @param newConfig The new device configuration.
     */
    public void notifyConfigurationChanged(@NonNull Configuration newConfig) {
        // Performs the same steps as the deprecated onConfigurationChanged.
        this.mBaseStateManager.onConfigurationChanged(newConfig);
        if (mFollowSystemDarkMode) {
            final Resources resources = this.mContext.getResources();
            if (bottomSheet != null) {
                bottomSheet.refreshColor();
                if (setNightModeBlur) {
                    bottomSheet.setBlur(mBlurEnable, true,mNightModeBlur);
                } else {
                    bottomSheet.setBlur(mBlurEnable, true);
                }
            }
            setColors(resources);
            if (!mTransparent && mBackgroundDrawable != null) {
                mBackgroundAlpha = (int) ((ThemeIconUtils.isNightMode(mContext) == true ? DIM_AMOUNT_DARK : DIM_AMOUNT_LIGHT) * 256f);
                mBackgroundDrawable.setAlpha(mBackgroundAlpha);
            }
        }
    }

    @Override
    public Activity getResponsiveSubject() {
        // The Activity derived from mContext is the one responsive updates are tied to.
        return ColorTintUtils.getActivity(mContext);
    }

    @Override
    public void onResponsiveLayout(Configuration newConfig, ResponsiveState responsiveState, boolean refreshAll) {
        // Remembered so a behavior created after this call still receives the state.
        mResponsiveState = responsiveState;
        if (behavior !=  null) {
            behavior.setResponsiveState(responsiveState);
        }
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        // Same bookkeeping as onResponsiveLayout for the initial binding.
        mResponsiveState = responsiveState;
        if (behavior !=  null) {
            behavior.setResponsiveState(responsiveState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a transparent dialog with setOutsideTouchable, touches that reach the dialog's
        // onTouchEvent go to the host Activity so the screen beneath can react.
        if ((mBaseContext instanceof Activity) && (mTransparent == true) && (mOutsideTouchable == true)){
            return ((Activity) mBaseContext).dispatchTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A behavior left in STATE_HIDDEN from an earlier dismissal gets STATE_COLLAPSED
        // registered before the sheet appears again.
        if (behavior != null && behavior.getState() == STATE_HIDDEN) {
            behavior.registerState(STATE_COLLAPSED);
        }

        // Blur is applied on every start, so setBlurEnable and setNightModeBlur take effect at the
        // next show.
        if (bottomSheet != null) {
            if (setNightModeBlur) {
                bottomSheet.setBlur(mBlurEnable, true,mNightModeBlur);
            } else {
                bottomSheet.setBlur(mBlurEnable, true);
            }

            // With the animator duration scale at 0 the sheet is shown at once and the dim jumps
            // to its final value; for example, with dark-mode following off and mDimAmount 0.5,
            // the alpha is 128.
            if (isAnimatorDurationScaleDisable()) {
                getBehavior().onShowComplete();
                bottomSheet.setVisibility(View.VISIBLE);
                if (!mTransparent) {
                    mBackgroundAlpha = (int) (((mFollowSystemDarkMode ? (ThemeIconUtils.isNightMode(mContext) == true ? DIM_AMOUNT_DARK : DIM_AMOUNT_LIGHT) : mDimAmount)) * 256f);
                    mBackgroundDrawable.setAlpha(mBackgroundAlpha);
                }
            } else {
                // Otherwise it waits for the sheet's first layout, so that its top and its
                // parent's height are known.
                ViewTreeObserver treeObserver = bottomSheet.getViewTreeObserver();
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the entrance animation is set up only
                        // once per layout request.
                        bottomSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Starting at parentHeight minus top places the sheet just below the
                        // parent's bottom; for example, a parent of 2000 and a top of 1200 start
                        // at translation 800 and spring to 0.
                        int parentHeight = ((View)bottomSheet.getParent()).getHeight();
                        int childHeight = bottomSheet.getTop();
                        springShowAnimation = new SpringAnimation(bottomSheet,
                                StopListener.TRANSLATION_Y, 0.0f);
                        springShowAnimation.setStartValue(parentHeight - childHeight);
                        // A damping ratio above 1 makes the spring overdamped, so the sheet
                        // settles without overshooting.
                        springShowAnimation.getSpring().setStiffness(800f);
                        springShowAnimation.getSpring().setDampingRatio(1.1f);
                        springShowAnimation.addUpdateListener(new StopListener.OnAnimationUpdateListener() {
                            @Override
                            public void onAnimationUpdate(StopListener animation, float value, float velocity) {
                                // Each frame reports the visible top (layout top plus translation)
                                // to the behavior's slide dispatch and reveals the sheet on the
                                // first frame.
                                int currentTop = (int) (bottomSheet.getTop() + value);
                                getBehavior().dispatchOnSlide(currentTop);
                                if (bottomSheet.getVisibility() != View.VISIBLE){
                                    bottomSheet.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // The end listener, which tells the behavior the show is complete, is
                        // added only when a handle bar exists.
                        if (mTitleDragView != null) {
                            springShowAnimation.addEndListener(new StopListener.OnAnimationEndListener() {
                                @Override
                                public void onAnimationEnd(StopListener animation, boolean canceled, float value, float velocity) {
                                    getBehavior().onShowComplete();
                                    if (mIsPad) {
                                        mHoverManager.updateDragTarget(mTitleDragView);
                                        mHoverManager.refresh();
                                    }
                                }
                            });
                        }
                        // The offset is applied immediately so the sheet is already below the
                        // bottom before the posted start runs.
                        bottomSheet.setTranslationY(parentHeight - childHeight);

                        boolean bDimAnimation = true;
                        if (!mTransparent) {
                            float dimAmount = (mFollowSystemDarkMode ? (ThemeIconUtils.isNightMode(mContext) == true ? DIM_AMOUNT_DARK : DIM_AMOUNT_LIGHT) : mDimAmount);
                            // The dim fades from the current alpha to dim*256 over 300 ms after a
                            // 50 ms delay; with 0.3 that goes from 0 to 76.
                            dimShowAnimator = ValueAnimator.ofInt(mBackgroundAlpha, (int)(256f*dimAmount));
                            dimShowAnimator.setDuration(300);
                            PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
                            dimShowAnimator.setInterpolator(interpolator);
                            dimShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    mBackgroundAlpha = (Integer) dimShowAnimator.getAnimatedValue();
                                    mBackgroundDrawable.setAlpha(mBackgroundAlpha);
                                }
                            });
                            dimShowAnimator.setStartDelay(50);
                        } else {
                            bDimAnimation = false;
                        }
                        // A final copy is needed because the anonymous Runnable below can only
                        // capture final locals.
                        final boolean startDimAnimation = bDimAnimation;

                        // Both animations start together in a later message-loop pass, after the
                        // current layout pass has finished.
                        bottomSheet.post(new Runnable() {
                            @Override
                            public void run() {
                                springShowAnimation.start();
                                if (startDimAnimation) {
                                    dimShowAnimator.start();
                                }
                            }
                        });

                    }
                });

                // Forces a layout pass so that the global layout listener above fires.
                bottomSheet.requestLayout();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // cancel() and dismiss() check this flag before doing anything.
        mAttachedWindow = true;
        Window window = getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Edge-to-edge drawing needs the flag and a navigation bar color that is not fully
                // opaque; then the container and coordinator stop fitting system windows.
                boolean drawEdgeToEdge = edgeToEdgeEnabled && Color.alpha(window.getNavigationBarColor()) < 255;
                if (this.container != null) {
                    this.container.setFitsSystemWindows(!drawEdgeToEdge);
                }

                if (this.coordinator != null) {
                    this.coordinator.setFitsSystemWindows(!drawEdgeToEdge);
                }

                if (drawEdgeToEdge) {
                    window.getDecorView().setSystemUiVisibility(768);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedWindow = false;
    }

    @Override
    public void show() {
        super.show();
    }

    @SuppressWarnings("MissingSuperCall")
    @Override
    public void cancel() {
        // Works in two passes: the first call moves the behavior to STATE_HIDDEN, and once the
        // callback reports that state it calls cancel() again.
        if (!mAttachedWindow) return;
        VBottomSheetBehavior<LinearLayout> behavior = getBehavior();

        if (behavior.state != STATE_HIDDEN) {
            behavior.setState(STATE_HIDDEN);
        } else {
            // On the second pass the dialog finishes only when the dim fade is not running;
            // otherwise the fade's end listener calls cancel() once more.
            if (mIsHiding == false) {
                bottomSheet.setVisibility(View.INVISIBLE);
                super.cancel();
            }
        }
    }

    @Override
    public void dismiss() {
        // Unlike cancel(), there is no hide animation: the sheet is hidden and the dim cleared at
        // once before Dialog.dismiss().
        if (!mAttachedWindow) return;
        bottomSheet.setVisibility(View.INVISIBLE);
        mBackgroundAlpha = 0;
        mBackgroundDrawable.setAlpha(mBackgroundAlpha);
        super.dismiss();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling outside cancel also turns cancelable on, since the outside click listener
        // checks cancelable; the behavior's hideable flag is not updated here.
        if (cancel && !cancelable) {
            cancelable = true;
        }

        canceledOnTouchOutside = cancel;
        // Marking the value as set stops shouldWindowCloseOnTouchOutside from overwriting it with
        // the theme value.
        canceledOnTouchOutsideSet = true;
    }

    /**
     * Never returns null; setters such as setDragMode and registerState rely on this to work
     * before build().
     */
    public VBottomSheetBehavior<LinearLayout> getBehavior() {
        if (behavior == null) {
            // The content hasn't been set, so the bottom sheet hasn't been inflated/created!
            // We can't get the behavior, so we'll ensure the container is set and the bottom
            // sheet is inflated/created. This will create the VBottomSheetBehavior as well.
            ensureContainerAndBehavior();
        }
        return behavior;
    }

    /**
     * Sets whether this bottom sheet can be dragged.
     *
     * @param draggable {@code true} to make this bottom sheet draggable.
     */
    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * Sets whether the bottom sheet should animate when dismissing.
     *
     * @param dismissWithAnimation True if we should animate when hiding BottomSheet on dismiss.
     */
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    /**
     * Returns whether the bottom sheet should animate when hiding/dismissing.
     *
     * @return {@code true} if bottom sheet should animate.
     */
    public boolean getDismissWithAnimation() {
        return dismissWithAnimation;
    }

    /**
     * Returns whether we are drawing under status/navigation bars.
     *
     * @return {@code true} if we are drawing under status/navigation bars.
     */
    public boolean getEdgeToEdgeEnabled() {
        return edgeToEdgeEnabled;
    }

    /**
     * The body runs only once, guarded by container being null; later calls just return the
     * existing container.
     */
    private FrameLayout ensureContainerAndBehavior() {
        if (container == null) {
            container = (FrameLayout) View.inflate(getContext(), R.layout.torviria_sheet_dialog_container_rom14_0, null);
            coordinator = container.findViewById(R.id.coordinator);
            bottomSheet = container.findViewById(R.id.design_bottom_sheet);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // setOutlineSpotShadowColor exists only from API 28, hence the version check.
                bottomSheet.setOutlineSpotShadowColor(mContext.getResources().getColor(R.color.torviria_sheet_shadow_color_rom14_0));
            }
            behavior = VBottomSheetBehavior.from(bottomSheet);
            // The new behavior receives the default callback, hideable from cancelable, the
            // pending maxHeight, the default peek height and any responsive state received
            // earlier.
            behavior.addBottomSheetCallback(bottomSheetCallback);
            behavior.setHideable(cancelable);
            behavior.setMaxHeight(maxHeight);
            behavior.setPeekHeight(DEFAULT_PEEK_HEIGHT);
            if (mResponsiveState != null) {
                behavior.setResponsiveState(mResponsiveState);
            }
            behavior.setSaveFlags(0);
            // The title views may still be null here, and setColors skips any view that is
            // missing.
            setColors(mContext.getResources());
            bottomSheet.refreshColor();
        }
        return container;
    }

    /**
     * Rebuilds the sheet's children on every call: the title bar first, then the content view,
     * with its layout params when they were given.
     */
    private View wrapInBottomSheet(
            int layoutResId, View view, ViewGroup.LayoutParams params) {
        ensureContainerAndBehavior();
        CoordinatorLayout coordinator = container.findViewById(R.id.coordinator);
        // build() passes 0, so this inflation happens only for callers that pass a non-zero id and
        // no view.
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, coordinator, false);
        }

        initTitleLayout();

        // Clearing first lets build() run again without adding the title bar twice.
        bottomSheet.removeAllViews();
        if (mTitleLayout != null) {
            bottomSheet.addView(mTitleLayout);
        }
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        // We treat the CoordinatorLayout as outside the dialog though it is technically inside
        if (!mOutsideTouchable) {
            // Taps on the outside area cancel only when the dialog is cancelable, showing, and
            // allowed to close on outside touch by setCanceledOnTouchOutside or the theme.
            touchOutSide = coordinator.findViewById(R.id.touch_outside);
            touchOutSide.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cancelable && isShowing() && shouldWindowCloseOnTouchOutside()) {
                                cancel();
                            }
                        }
                    });
        }
        // Handle accessibility events
        ViewCompat.setAccessibilityDelegate(
                bottomSheet,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host, @NonNull AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (cancelable) {
                            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                            info.setDismissable(true);
                        } else {
                            info.setDismissable(false);
                        }
                    }

                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                            cancel();
                            return true;
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });
        // Consuming touches on the sheet keeps them from reaching the outside view underneath,
        // whose click would cancel the dialog.
        bottomSheet.setOnTouchListener(
                new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Consume the event and prevent it from falling through
                        return true;
                    }
                });
        return container;
    }

    boolean shouldWindowCloseOnTouchOutside() {
        // Reads windowCloseOnTouchOutside from the dialog's theme once, defaulting to true when it
        // is absent, and caches it in the fields.
        if (!canceledOnTouchOutsideSet) {
            TypedArray array =
                    getContext()
                            .obtainStyledAttributes(
                                    new int[]{android.R.attr.windowCloseOnTouchOutside});
            canceledOnTouchOutside = array.getBoolean(0, true);
            array.recycle();
            canceledOnTouchOutsideSet = true;
        }

        return canceledOnTouchOutside;
    }

    /**
     * Static because the constructor calls it inside super(...), before the instance exists.
     */
    @StyleRes
    private static int getThemeResId() {
        return R.style.BottomSheetDialog;
    }

    /**
     * Dereferences behavior directly, so it must already exist through getBehavior(), build() or
     * another setter that creates it.
     */
    public void removeDefaultCallback() {
        behavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    private void initTitleLayout() {
        // A view from setTitleView becomes the whole title bar as it is, and none of the title
        // wiring below is applied to it.
        if (params.closeButtonView != null) {
            if (mTitleLayout == null) {
                mTitleLayout = params.closeButtonView;
            }
        } else {
            if (mTitleLayout == null) {
                // The layout is chosen only once: the image-left layout when an image or a
                // description was given.
                if (params.icon != null || params.gravity != 0 || params.description != null) {
                    mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_image_left_rom14_0, null, false);
                    mTitleIv = mTitleLayout.findViewById(R.id.sheet_dialog_title_image);
                    ReflectUtils.setNightMode(mTitleIv, 0);
                    mDescriptionTv = mTitleLayout.findViewById(R.id.sheet_dialog_title_description);
                    ReflectUtils.setNightMode(mDescriptionTv, 0);
                    TextWeightUtils.setLightTextWeight(mDescriptionTv);
                } else {
                    // A titleStyle of START or LEFT selects the left-aligned layout; any other
                    // non-zero value selects the centered one.
                    if (params.titleStyle != 0) {
                        if (params.titleStyle != Gravity.START && params.titleStyle != Gravity.LEFT) {
                            mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                        } else {
                            mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                        }
                    } else {
                        // Without a title style, the centered layout is used when either the main
                        // or the secondary button is missing in both its drawable and resource
                        // forms; for example, a main button alone still gives the centered layout.
                        if ((params.image == null && params.mainButtonStyle == 0) || (params.mainButtonIcon == null && params.imageGravity == 0)) {
                            mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                        } else {
                            mTitleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                        }
                    }
                }
            }
            // These lookups run on every build and expect each id to exist in the chosen layout;
            // the handle and divider are used without null checks.
            mSheetBtnContainer = mTitleLayout.findViewById(R.id.sheet_btn);
            mTitleDragView = mTitleLayout.findViewById(R.id.drag_hot);
            // Hiding uses GONE here, while onDragBarVisibleChanged later switches between VISIBLE
            // and INVISIBLE.
            if (mHideDragView) {
                mTitleDragView.setVisibility(View.GONE);
            }
            // Tapping the handle toggles between collapsed and expanded only in DRAG_MODE_NORMAL;
            // other states and modes ignore the tap.
            mTitleDragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDragMode == DRAG_MODE_NORMAL) {
                        if (getBehavior().getState() == STATE_COLLAPSED) {
                            getBehavior().animateToState(STATE_EXPANDED);
                        } else if (getBehavior().getState() == STATE_EXPANDED) {
                            getBehavior().animateToState(STATE_COLLAPSED);
                        }
                    }
                }
            });
            mTitleDragView.setBehavior(getBehavior());

            mDividerView = mTitleLayout.findViewById(R.id.divider);
            mDividerView.setFollowColor(false);
            // From ROM version 15 the divider gets the rom15 divider color instead of following
            // the theme color.
            if(RomVersionUtils.getRomVersion(mContext) >= 15f){
                mDividerView.setDividerColor(mContext.getResources().getColor(R.color.torviria_sheet_divider_color_rom15_0));
            }

            mTitleMainBtn = mTitleLayout.findViewById(R.id.sheet_dialog_main_button);
            mTitleSecondaryBtn = mTitleLayout.findViewById(R.id.sheet_dialog_secondary_button);
            mTitleCloseBtn = mTitleLayout.findViewById(R.id.sheet_dialog_close_button);
            mTitleTv = mTitleLayout.findViewById(R.id.sheet_dialog_title);
            TextWeightUtils.setHeavyTextWeight(mTitleTv);
            ReflectUtils.setNightMode(mTitleTv, 0);

            setNightMode(mTitleCloseBtn, 0);
            mTitleCloseBtn.setBackgroundResource(R.drawable.torviria_sheet_exit_rom14_0);
            // Default close action; setCloseButtonClickListener replaces this listener.
            mTitleCloseBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isShowing()) {
                                cancel();
                            }
                        }
                    });
            mTitleCloseBtn.setContentDescription(getContext().getString(R.string.torviria_sheet_button_roledescription_rom14_0));

            if (mTitleDragView != null) {
                // The handle's spoken label prefers setHandlebarDescription and falls back to the
                // title.
                if (params.contentDescription != null) {
                    mTitleDragView.setContentDescription(params.contentDescription);
                } else if (params.title != null) {
                    mTitleDragView.setContentDescription(params.title);
                }


            }

            if (params.title != null && mTitleTv != null) {
                mTitleTv.setText(params.title);
            }

            if (params.description != null && mDescriptionTv != null) {
                mDescriptionTv.setText(params.description);
            }

            // The drawable image and the image resource are both applied when both are set; the
            // resource comes second and wins.
            if (params.icon != null && mTitleIv != null) {
                mTitleIv.setVisibility(View.VISIBLE);
                mTitleIv.setBackground(params.icon);
            }

            if (params.gravity != 0 && mTitleIv != null) {
                mTitleIv.setVisibility(View.VISIBLE);
                mTitleIv.setBackgroundResource(params.gravity);
            }

            // The main button takes the drawable from params.image and the resource from
            // params.mainButtonStyle; the resource is applied last, and the listener is read from
            // params at click time.
            if (params.image != null && mTitleMainBtn != null) {
                mTitleMainBtn.setVisibility(View.VISIBLE);
                mTitleMainBtn.setBackground(params.image);
                mTitleMainBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.mainButtonListener != null) {
                            params.mainButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }

            if (params.mainButtonStyle != 0 && mTitleMainBtn != null) {
                mTitleMainBtn.setVisibility(View.VISIBLE);
                mTitleMainBtn.setBackgroundResource(params.mainButtonStyle);
                mTitleMainBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.mainButtonListener != null) {
                            params.mainButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }

            // The secondary button takes the drawable from params.mainButtonIcon and the resource
            // from params.imageGravity, with the listener read from params at click time.
            if (params.mainButtonIcon != null && mTitleSecondaryBtn != null) {
                mTitleSecondaryBtn.setVisibility(View.VISIBLE);
                mTitleSecondaryBtn.setBackground(params.mainButtonIcon);
                mTitleSecondaryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.secondaryButtonListener != null) {
                            params.secondaryButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }

            if (params.imageGravity != 0 && mTitleSecondaryBtn != null) {
                mTitleSecondaryBtn.setVisibility(View.VISIBLE);
                mTitleSecondaryBtn.setBackgroundResource(params.imageGravity);
                mTitleSecondaryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.secondaryButtonListener != null) {
                            params.secondaryButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * 通过反射设置view的夜间模式
     *
     * @param mode 夜间模式的取值
     */
    private void setNightMode(View view, int mode) {
        // Any failure, including View having no setNightMode method, is swallowed, so the view
        // simply stays as it was.
        try {
            Class<?> cls = Class.forName("android.view.View");
            Method method = cls.getDeclaredMethod("setNightMode", int.class);
            method.setAccessible(true);
            method.invoke(view, mode);
        } catch (Exception e) {
        }
    }

    public void startDimAnimation() {
        // A hide that is already running makes this a no-op, and a running show fade is cancelled
        // so that the two do not fight over the alpha.
        if (dimHideAnimator != null && (dimHideAnimator.isRunning() == true)) return;
        if (dimShowAnimator != null && (dimShowAnimator.isRunning() == true)) dimShowAnimator.cancel();
        // For a transparent dialog no fade runs, so nothing here calls cancel() again.
        if (!mTransparent) {
            // Fades from the current alpha to 0 over 300 ms with the same curve as the show fade.
            dimHideAnimator = ValueAnimator.ofInt(mBackgroundAlpha, 0);
            dimHideAnimator.setDuration(300);
            PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
            dimHideAnimator.setInterpolator(interpolator);
            dimHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBackgroundAlpha = (Integer)dimHideAnimator.getAnimatedValue();
                    mBackgroundDrawable.setAlpha(mBackgroundAlpha);
                }
            });
            dimHideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While this is true, cancel() does not finish the dialog.
                    mIsHiding = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the flag first lets this cancel() call finish the dialog when the
                    // behavior is already hidden.
                    mIsHiding = false;
                    if (isShowing()) {
                        cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            dimHideAnimator.start();
        }
    }

    public int getSystemRadius() {
        // Starts from the level-1 dimension; with followSystemRadius on ROM 14 or later, fillet
        // level 0, 2 or 3 selects that level's dimension, and any other level keeps level 1.
        int radius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (followSystemRadius && (RomVersionUtils.getRomVersion(mContext) >= 14.0)) {
            int level = ThemeIconUtils.getSystemFilletLevel();
            switch (level) {
                case 0:
                    radius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 2:
                    radius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    radius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
                default:
                    radius = mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
            }
        }
        return radius;
    }
    /**
     * Rounds the bitmap's top corners to the given radius; if that throws, it falls back to the
     * sheet background shape with the same radius on the top two corners only.
     */
    private Drawable getRadiusDrawable(BitmapDrawable drawable, int radius) {
        Drawable radiusDrawable;
        try {
            Bitmap srcbitmap = drawable.getBitmap();
            radiusDrawable = new BitmapDrawable(mContext.getResources(),
                    getRoundBitmap(srcbitmap, radius));
        } catch (Exception e) {
            DebugLog.error(TAG, "Exception in clip drawable...");
            radiusDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
            ((GradientDrawable) radiusDrawable).setCornerRadii(new float[]{
                    radius, radius, radius, radius,
                    0, 0,
                    0, 0
            });
        }
        return radiusDrawable;
    }

    /**
     * Returns null for a null bitmap; otherwise it builds a path along the bitmap's edges with
     * arcs in the 2*radius squares at the top corners.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        path.moveTo(0 + radius, 0);
        path.lineTo(width - radius, 0);
        path.arcTo(new RectF(width - radius * 2 + 0, 0, width + 0, 0 + radius * 2), -90, 90);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0 + radius);
        path.arcTo(new RectF(0, 0, 0 + radius * 2, 0 + radius * 2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
        // With SRC_IN the bitmap is kept only where the path was drawn, and the ARGB_8888 output
        // is transparent everywhere else.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 控制背景模糊效果
     *
     * @param enable 是否打开背景模糊；默认为打开
     */
    public void setBlurEnable(boolean enable) {
        // Read in onStart and on configuration changes, so it applies from the next show.
        mBlurEnable = enable;
    }

    public void setNightModeBlur(boolean enable) {
        // From now on the sheet's setBlur receives the night-mode argument.
        setNightModeBlur = true;
        mNightModeBlur = enable;
    }

    public void setTitleView(View view) {
        // Stored as params.closeButtonView; initTitleLayout uses it as the whole title bar.
        params.closeButtonView = view;
    }

    public void setSplitWidth(int splitWidth) {
        // The width is stored in params.heightOverride, which onCreate and reLayoutSplit pass to
        // the window as its width.
        params.heightOverride = splitWidth;
        getBehavior().setSplitMode(true);
    }

    public void setSplitGravity(int gravity) {
        // Stored in params.buttonCount, which onCreate and reLayoutSplit pass to
        // window.setGravity.
        params.buttonCount = gravity;
        getBehavior().setSplitMode(true);
    }

    public void reLayoutSplit() {
        // Reapplies the split width and gravity to a dialog that is already built; it does nothing
        // before the sheet exists.
        if (bottomSheet != null) {
            Window window = getWindow();
            if (window != null) {
                window.setLayout(params.heightOverride, mWindowHeight);
                window.setGravity(params.buttonCount);
            }
        }
    }

    public void resetToNoSplit() {
        // Stores 1 as the gravity and MATCH_PARENT as the width, then applies them through
        // reLayoutSplit.
        params.buttonCount = 1;
        params.heightOverride = ViewGroup.LayoutParams.MATCH_PARENT;
        getBehavior().setSplitMode(false);
        reLayoutSplit();
    }

    @Override
    public void setTitle(@StringRes int title) {
        // Overrides Dialog.setTitle without calling it: the text goes only into params for the
        // title bar, not to the window title.
        params.title = this.mContext.getString(title);
    }

    public void setTitle(String title) {
        params.title = title;
    }

    public void setTitle(@StringRes int title, int titleStyle) {
        // titleStyle is compared with Gravity.START and Gravity.LEFT when the title layout is
        // chosen.
        params.title = this.mContext.getString(title);
        params.titleStyle = titleStyle;
    }

    public void setTitle(String title, int titleStyle) {
        params.title = title;
        params.titleStyle = titleStyle;
    }

    public void setDescription(@StringRes int title) {
        // A non-null description selects the image-left title layout.
        params.description = this.mContext.getString(title);
    }

    public void setDescription(String description) {
        params.description = description;
    }

    /**
     * 设置主要按钮的背景资源和点击回调
     * @param resourceId 背景资源
     * @param listener 点击回调
     */
    public void setMainBtn(@DrawableRes int resourceId, HybridMessage listener) {
        params.mainButtonStyle = resourceId;
        params.mainButtonListener = listener;
    }

    public void setMainBtn(Drawable background, HybridMessage listener) {
        // Drawable form of the main button; if both forms are set, the resource form is applied
        // after it.
        params.image = background;
        params.mainButtonListener = listener;
    }

    public void setSecondaryBtn(@DrawableRes int resourceId, HybridMessage listener) {
        // The resource is stored in params.imageGravity and the listener is shared with the
        // drawable form.
        params.imageGravity = resourceId;
        params.secondaryButtonListener = listener;
    }

    public void setSecondaryBtn(Drawable background, HybridMessage listener) {
        params.mainButtonIcon = background;
        params.secondaryButtonListener = listener;
    }

    public void setImage(@DrawableRes int resourceId) {
        // The resource is stored in params.gravity; a non-zero value selects the image-left title
        // layout.
        params.gravity = resourceId;
    }

    public void setImage(Drawable background) {
        params.icon = background;
    }

    public void setHandlebarDescription(String description) {
        params.contentDescription = description;
    }

    public void setTransparent() {
        // Read when the dialog starts showing, so call it before show() to leave the background
        // undimmed.
        mTransparent = true;
    }

    public void setOutsideTouchable() {
        // Read by wrapInBottomSheet, so it must be set before build() to keep the outside click
        // listener off.
        mOutsideTouchable = true;
    }

    public VHotspotButton getMainBtn() {
        // These title getters return null until build() has created the title bar, and stay null
        // when a custom title view is used.
        return mTitleMainBtn;
    }

    public VHotspotButton getSecondaryBtn() {
        return mTitleSecondaryBtn;
    }

    public VHotspotButton getCloseBtn() {
        return mTitleCloseBtn;
    }

    public TextView getTitleTextView() {
        return mTitleTv;
    }

    public TextView getDescriptionTextView() {
        return mDescriptionTv;
    }

    public ImageView getTitleImageView() {
        return mTitleIv;
    }

    public LinearLayout getBottomSheet() {
        // Null until getBehavior(), build() or a background setter creates the container.
        return bottomSheet;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public View getTouchOutSide() {
        return touchOutSide;
    }

    public VDivider getTitleDividerView() {
        return mDividerView;
    }

    public void setDimAmount(float dimAmount) {
        // Used only when setFollowSystemDarkMode(false) was called; for example, 0.5 gives an
        // alpha of 128.
        mDimAmount = dimAmount;
    }

    public void setWindowWidth(int windowWidth) {
        // Window size, mode and gravity setters are read only in onCreate, so they must be called
        // before the first show().
        mWindowWidth = windowWidth;
    }

    /**
     * 设置窗口为沉浸式
     */
    public void setWindowImmersive() {
        // Read in onCreate, which also needs the sheet to exist already.
        isWindowImmersive = true;
    }

    public void setWindowHeight(int windowHeight) {
        mWindowHeight = windowHeight;
    }

    public void setSoftInputMode(int softInputMode) {
        mSoftInputMode = softInputMode;
    }

    public void setWindowGravity(int gravity) {
        mWindowGravity = gravity;
    }

    /**
     * @param follow To follow the system dark mode。default is true
     */
    public void setFollowSystemDarkMode(boolean follow) {
        mFollowSystemDarkMode = follow;
    }

    public void setBackgroundColor(int color) {
        // Creates the container first, so this works before build().
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }

        setNightMode(bottomSheet, 0);
        int radius = getSystemRadius();

        // mutate() keeps the color and radii from reaching other users of the same drawable
        // resource; only the top two corners are rounded.
        GradientDrawable drawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0).mutate();
        drawable.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setColor(color);
        bottomSheet.setBackground(drawable);
    }

    /**
     * Java picks this overload only when the argument's static type is BitmapDrawable; a
     * BitmapDrawable held in a Drawable variable goes to the plain overload and is not rounded.
     */
    public void setBackgroundDrawable(BitmapDrawable drawable) {
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }

        setNightMode(bottomSheet, 0);
        int radius = getSystemRadius();
        bottomSheet.setBackground(getRadiusDrawable(drawable, radius));
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }

        setNightMode(bottomSheet, 0);
        // The drawable is used as it is, without rounding.
        bottomSheet.setBackground(drawable);
    }

    public void setFollowSystemFillet(boolean followSystemRadius) {
        // The flag goes to both the behavior and the sheet view, and getSystemRadius reads it, so
        // call this before the background setters.
        this.followSystemRadius = followSystemRadius;
        getBehavior().setFollowSystemRadius(this.followSystemRadius);

        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }

        bottomSheet.setFollowSystemRadius(followSystemRadius);
    }

    @Deprecated
    public void setFollowSystemRadius(boolean followSystemRadius) {
        // Same steps as setFollowSystemFillet.
        this.followSystemRadius = followSystemRadius;
        getBehavior().setFollowSystemRadius(this.followSystemRadius);

        if (bottomSheet == null) {
            ensureContainerAndBehavior();
        }

        bottomSheet.setFollowSystemRadius(followSystemRadius);
    }

    /**
     * Title的分割线始终隐藏
     */
    public void hideTitleDividerWhenScroll() {
        mHideDivider = true;
    }

    public void hideTitleDragView() {
        // Must be called before build() to hide the handle at creation; the callback keeps it
        // invisible afterwards.
        mHideDragView = true;
    }

    public void hideCloseButton() {
        // Has no effect before build(); a gone close button together with a non-cancelable dialog
        // makes back collapse the sheet first.
        if (mTitleCloseBtn != null) {
            mTitleCloseBtn.setVisibility(View.GONE);
        }
    }

    public void setCloseButtonClickListener(final View.OnClickListener listener) {
        // Replaces the default close listener: the caller's listener runs first, then the dialog
        // is cancelled if it is showing; has no effect before build().
        if (mTitleCloseBtn != null) {
            mTitleCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    if (isShowing()) {
                        cancel();
                    }
                }
            });
        }
    }

    public void setCloseButtonColor(int color) {
        if (mTitleCloseBtn != null) {
            // Tints the uncolored close icon; setColors on a later configuration change puts the
            // default icon back.
            VectorDrawable backgroundDrawable = (VectorDrawable) mContext.getResources().getDrawable(R.drawable.torviria_sheet_exit_no_color_rom14_0);
            if (backgroundDrawable != null) {
                backgroundDrawable.setTint(color);
                mTitleCloseBtn.setBackground(backgroundDrawable);
            }
        }
    }

    /**
     * Reapplies theme text colors and the handle and close drawables to whichever title views
     * exist, skipping null ones.
     */
    private void setColors(Resources resources) {

        if (mTitleTv != null) {
            mTitleTv.setTextColor(resources.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
        }

        if (mDescriptionTv != null) {
            mDescriptionTv.setTextColor(resources.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
        }

        if (mTitleDragView != null) {
            mTitleDragView.setBackground(resources.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
        }

        if (mTitleCloseBtn != null) {
            mTitleCloseBtn.setBackground(resources.getDrawable(R.drawable.torviria_sheet_exit_rom14_0));
        }


    }

    public void setOnBackPressedListener(OnSheetBackPressedListener listener) {
        // Pass null to return to the default back behavior.
        backPressedListener = listener;
    }

    private boolean isAnimatorDurationScaleDisable() {
        // True only when the global animator duration scale parses to 0; a missing setting
        // (parseFloat on null throws) or unparsable text counts as animations on.
        String value = Settings.Global.getString(mContext.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE);

        try {
            float scale = Float.parseFloat(value);
            if (scale == 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    boolean isTalkBackOpen() {
        Context context = mContext;
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        // Requires accessibility to be enabled and touch exploration to be on, which screen
        // readers turn on.
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }
}
