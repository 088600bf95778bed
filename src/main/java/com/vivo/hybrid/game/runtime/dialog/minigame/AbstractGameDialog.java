/*
 * Base for the game's dialogs, most of them anchored to the bottom of the screen. In onCreate the
 * window is placed by style, device and orientation, then the subclass's onInflate must set mView
 * before it becomes the content view, and initView binds it. After that the title font, scroll
 * height cap and tablet scale are applied. A runtime lifecycle listener, added when mAddLifeCycle
 * is set, can dismiss the dialog on stop. Real-name dialogs are registered with
 * GameDialogRegisterManager while shown and cannot be closed by back or by touching outside. An
 * optional layout listener scrolls the content and shrinks the scroll view while the soft keyboard
 * is up.
 */
package com.vivo.hybrid.game.runtime.dialog.minigame;

import android.app.Activity;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.font.FontUtils;
import com.vivo.logging.LogUtils;
import com.vivo.springkit.nestedScroll.NestedScrollHelper;

/**
 * 小游戏dialog抽象类
 */
@Deprecated
public abstract class AbstractGameDialog extends BaseDialog {
    private static final String TAG = "AbstractGameDialog";
    /**
     * 距离屏幕底部 dp
     */
    public static final int MARGIN_BOTTOM = 28;
    protected String header;
    protected String statementText;
    protected String confirmText;
    protected String exitText;

    protected String title;
    protected String message;
    protected Spanned messageTxt;

    public static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";

    protected View.OnClickListener onConfirmListener;
    protected String confirmMessage;

    protected View.OnClickListener onCancelListener;
    protected String cancelMessage;
    protected OnBackPressedListener onBackPressedListener;
    protected View.OnClickListener mNegativeAction;
    protected String iconUrl;
    protected Activity mActivity;
    protected boolean mAddLifeCycle;
    protected int mStyle;
    /**
     * Read by the onStop listener: when true, a showing dialog is dismissed on stop. Defaults to
     * true and is changed through setMoveToBackState.
     */
    private boolean mIsQuit = true;
    /**
     * Last keyboard state seen by the global layout listener, so scrolling and resizing run only
     * when the state flips.
     */
    protected boolean mLastKeyShow;

    protected View.OnClickListener mBackPressedAction;

    protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    protected View mView;
    protected ScrollView mScrollView;
    /**
     * Height given to the scroll view when the keyboard is hidden. It is restored when the
     * keyboard goes away. Zero means it was never measured, and keyboard resizing is then skipped.
     */
    protected int mScrollViewHeight;
    /**
     * Height of the dialog layout minus its scroll view. It is measured in adaptTextSizeChange and
     * reused to cap the scroll view while the keyboard is up.
     */
    protected int mOtherViewHeight;
    protected int mMaxHeight;//dialog的最大高度，超过之后，滑动高度
    protected boolean mShouldClip = false;//是否将弹窗裁剪为圆角
    protected boolean mIsRealName;//是否为实名
    protected boolean mIsLand;
    protected String mOrientation;
    protected String mPkgName;

    /**
     * Default stop handler, replaceable through setLifeCycle. It is added to the runtime in
     * onCreate and removed in dismiss, both only when mAddLifeCycle is set.
     */
    protected LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStop() {
            super.onStop();
            try {
                // A dialog whose activity is gone is unhooked. In game card or offscreen render
                // mode it is dismissed on stop whatever mIsQuit says; otherwise only while showing
                // with mIsQuit set. The first dismiss clears isShowing, so the second check does
                // not dismiss again.
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    return;
                }
                //处于游戏小卡片或者离屏渲染模式，在stop状态时消失
                if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
                    dismiss();
                }
                if (isShowing() && mIsQuit) {
                    dismiss();
                }
            } catch (Exception e) {
                // The exception is only logged, so a failed dismiss leaves the listener still
                // registered.
                LogUtils.logError("AbstractGameQuitDialog", "close first start dialog error", e);
            }
        }
    };


    /**
     * Landscape is taken from the runtime when the dialog is built, not from later rotations.
     * Lifecycle registration stays off unless it is enabled later.
     */
    public AbstractGameDialog(Activity activity, String pkgName, int style) {
        super(activity, style);
        mActivity = activity;
        mStyle = style;
        mIsLand = GameRuntime.getInstance().isLand();
        // In multi-window mode, landscape holds only if isInMultiWindowMode also reports true.
        if (GameScreenUtils.isInMultiWindowMode(mActivity)) {
            mIsLand &= GameScreenUtils.isInMultiWindowMode(mActivity);
        }
        mOrientation = mIsLand ? DEVICE_ORIENTATION_LANDSCAPE : "portrait";
        mPkgName = pkgName;
    }

    /**
     * theme 参数不使用，样式固定为 GameBottomDialogStyle
     */
    public AbstractGameDialog(Activity activity, String theme, String pkgName) {
        super(activity, R.style.GameBottomDialogStyle);
        mActivity = activity;
        mIsLand = GameRuntime.getInstance().isLand();
        if (GameScreenUtils.isInMultiWindowMode(mActivity)) {
            mIsLand &= GameScreenUtils.isInMultiWindowMode(mActivity);
        }
        mOrientation = mIsLand ? DEVICE_ORIENTATION_LANDSCAPE : "portrait";
        mPkgName = pkgName;
        mAddLifeCycle = true;
        mStyle = R.style.GameBottomDialogStyle;
    }

    /**
     * Must be called before onCreate, because setWindow reads mIsRealName there to decide
     * outside-touch and soft-input behaviour. It also turns on lifecycle registration and stack
     * registration in show.
     */
    protected void initRealName() {
        mAddLifeCycle = true;
        mIsRealName = true;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is configured before inflation, so setContentView sees the final layout and
        // style.
        setWindow();
        // onInflate has to assign mView. setContentView and every later step read it.
        onInflate();
        setContentView(mView);
        initView();

        //全局对话框设置字体
        try {
            if (mView != null) {
                // Only a TextView with this id gets the title typeface. Layouts without it are
                // left unchanged.
                if (mView.findViewById(R.id.font_75s_title) != null && mView.findViewById(R.id.font_75s_title) instanceof TextView) {
                    FontUtils.applyTitleTypeface((TextView) mView.findViewById(R.id.font_75s_title));
                }
            }

            if (mAddLifeCycle) {
                GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
            }

            //弹窗弹出时适配字体大小
            adaptTextSizeChange();
            //适配pad平板弹窗缩放
            adaptPadDialogScale();

        } catch (Exception e) {
            LogUtils.logError(TAG, "setTitleTypeface failed");
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Each time the system UI visibility changes, hideSystemUI is called again, so bars that
        // reappear are hidden.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideSystemUI();
                    }
                });
    }

    protected abstract void onInflate();

    protected abstract void initView();

    /**
     * Works only when the layout has both the dialog_layout and dl_scrollview ids. Measurement is
     * posted so that heights are read after the first layout pass.
     */
    protected void adaptTextSizeChange() {
        if (mView != null) {
            if (mView.findViewById(R.id.dialog_layout) != null &&
                    mView.findViewById(R.id.dl_scrollview) != null) {
                final View layoutView = mView.findViewById(R.id.dialog_layout);
                mScrollView = (ScrollView) mView.findViewById(R.id.dl_scrollview);
                layoutView.post(new Runnable() {
                    @Override
                    public void run() {
                        int dialogHeight = layoutView.getHeight();
                        final int firstScrollHeight = mScrollView.getHeight();
                        // The activity is checked only after the heights are read. The post may
                        // run after the activity has finished, and then no state changes.
                        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                            return;
                        }
                        int windowHeight = GameScreenUtils.getMultiWindowHeight(mActivity, mActivity.getClass().getName());
                        // Phones in landscape may use the full window height less mBottomDp on
                        // both sides. Portrait and tablets are capped at two thirds, so a 2400 px
                        // window gives mMaxHeight 1600.
                        if (GameRuntime.getInstance().isLand() && !GameScreenUtils.isVivoPad()) {
                            mMaxHeight = windowHeight - mBottomDp - mBottomDp;
                        } else {
                            mMaxHeight = windowHeight * 2 / 3;
                        }

                        LogUtils.logInfo(TAG, "dialogHeight:" + dialogHeight + " windowHeight:"
                                + windowHeight + " maxHeight:" + mMaxHeight + " scrollHeight:" + firstScrollHeight);
                        // A dialog shorter than the cap keeps its natural size. For example, a
                        // dialog of 1200 with a scroll view of 700 records mOtherViewHeight 500
                        // and mScrollViewHeight 700.
                        if (dialogHeight < mMaxHeight) {
                            mOtherViewHeight = dialogHeight - firstScrollHeight;
                            mScrollViewHeight = firstScrollHeight;
                            return;
                        } else {
                            // The dialog is too tall, so the scroll view is collapsed to zero
                            // height. After the next layout, the remaining height of the other
                            // views can then be measured.
                            adaptSilkySlide();
                            ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
                            params.height = 0;
                            mScrollView.setLayoutParams(params);
                            mScrollView.invalidate();
                            // Runs after the collapse has been laid out, so getHeight returns the
                            // collapsed sizes.
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int scrollHeight = mScrollView.getHeight();
                                    //最小的滑动高度
                                    mScrollViewHeight = mScrollView.getHeight();
                                    // Clipping to a rounded outline is applied only on this
                                    // too-tall path, using the layout's live size and the dp_30
                                    // corner radius.
                                    if (mShouldClip) {
                                        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                                            @Override
                                            public void getOutline(View view, Outline outline) {
                                                outline.setRoundRect(0, 0, layoutView.getWidth(), layoutView
                                                        .getHeight(), mActivity.getResources()
                                                        .getDimensionPixelSize(R.dimen.dp_30));
                                            }
                                        };
                                        layoutView.setOutlineProvider(viewOutlineProvider);
                                        layoutView.setClipToOutline(true);
                                    }
                                    //计算除了滑动框体之外的其他布局的高度
                                    mOtherViewHeight = layoutView.getHeight();

                                    // If the scroll view did not collapse to zero, its leftover
                                    // height is taken out so that mOtherViewHeight counts only the
                                    // other views.
                                    if (scrollHeight != 0) {
                                        mOtherViewHeight = mOtherViewHeight - scrollHeight;
                                    }
                                    //其他布局高度与弹窗高度相同时，恢复原滑动高度
                                    if (mOtherViewHeight == dialogHeight) {
                                        ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
                                        params.height = firstScrollHeight;
                                        mScrollView.setLayoutParams(params);
                                        return;
                                    }
                                    //最大的滑动高度
                                    int maxScrollHeight = mMaxHeight - mOtherViewHeight;
                                    LogUtils.logInfo(TAG, "otherLayoutHeight:" + mOtherViewHeight + " maxScrollHeight:" + maxScrollHeight);
                                    if (maxScrollHeight <= 0) {
                                        return;
                                    }
                                    mScrollViewHeight = maxScrollHeight;
                                    ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
                                    params.height = maxScrollHeight;
                                    mScrollView.setLayoutParams(params);

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 适配pad平板弹窗缩放
     */
    protected void adaptPadDialogScale() {
        //如果是顶部弹框或者实名防沉迷弹框，不缩放
        boolean shouldAdapt = false;
        if (!(mStyle == R.style.GameTopDialogAlphaStyle
                || mStyle == R.style.GameTopRatingDialogStyle
                || mStyle == R.style.GameShieldAppDialogStyle)) {
            shouldAdapt = true;
        }
        //如果为pad平板，缩放
        if (mView != null && shouldAdapt && GameScreenUtils.isVivoPad()) {
            mView.setScaleX(0.94f);
            mView.setScaleY(0.94f);
        }
    }

    /**
     * Shows overscroll and adds the NestedScrollHelper silky-slide behaviour to the scroll view.
     * It is called only when the dialog exceeds its height cap.
     */
    protected void adaptSilkySlide() {
        if (mView != null) {
            if (mView.findViewById(R.id.dl_scrollview) != null) {
                ScrollView scrollView = (ScrollView) mView.findViewById(R.id.dl_scrollview);
                scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                NestedScrollHelper.applySilkySlide(mActivity, scrollView, true);
            }
        }
    }

    protected void clickRealnameManageBtn() {
        // Hands off to RealNameManager with the current activity and the runtime's app id.
        RealNameManager.getInstance().handleRealnameH5(mActivity, GameRuntime.getInstance().getAppId());
    }

    protected void setWindow() {
        // Shield-app dialogs hang from the top: full width, height wrapping content, pushed down
        // by mTopDp, and using the top rating animation. mIsTop records this placement.
        if (mStyle == R.style.GameShieldAppDialogStyle) {
            setCanceledOnTouchOutside(false);
            Window window = getWindow();
            if (window != null) {
                // The later attributes override this layout's height with WRAP_CONTENT. Only the
                // width stays MATCH_PARENT.
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.getDecorView().setPadding(0, mTopDp, 0, 0);
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                mIsTop = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    wmlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                window.setAttributes(wmlp);
                window.setWindowAnimations(R.style.GameTopRatingDialogStyle);
                AbstractHybridFeature.setWindowAsSystemLevel(window);
            }
        } else {
            //实名认证不可被点击dialog的空白区域关闭
            if (!mIsRealName) {
                setCanceledOnTouchOutside(true);
            }
            Window window = getWindow();
            AbstractHybridFeature.setWindowAsSystemLevel(getWindow());
            if (window != null) {
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Real-name dialogs contain input, so the window pans instead of resizing when the
                // keyboard opens.
                if(mIsRealName){
                    //键盘弹出时平移窗口
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }

                // Tablets centre the dialog with their own animation and ignore orientation and
                // the bottom padding.
                if (GameScreenUtils.isVivoPad()) {
                    //平板弹窗居中
                    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                    wmlp.gravity = Gravity.CENTER;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        wmlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    getWindow().setAttributes(wmlp);
                    getWindow().setWindowAnimations(R.style.GamePadDialogStyle);
                } else {
                    // The bottom padding of mBottomDp lifts the dialog off the screen edge on
                    // phones in both orientations.
                    getWindow().getDecorView().setPadding(0, 0, 0, mBottomDp);
                    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                    // Landscape phones get a centred dialog that is only as wide as its content.
                    // Portrait phones get a full-width sheet that is only as tall as its content.
                    if (mIsLand) {
                        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            wmlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        getWindow().setAttributes(wmlp);
                        getWindow().setWindowAnimations(R.style.ShortcutDialogLandscapeAnimationStyle);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            wmlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        wmlp.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(wmlp);
                        getWindow().setWindowAnimations(R.style.GameDialogAnimationStyle);
                    }
                }
            }
        }
    }

    protected void setWindowLevel(Window window) {
        if (window == null) {
            return;
        }
        // When the host context is the application or rendering is offscreen, the system-level
        // window helper is used. Otherwise the raw type value is set directly on the window.
        if (AbstractHybridFeature.isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        } else {
            window.setType(98);
        }
    }

    @Override
    public void show() {
        // Showing is skipped silently when the activity is finishing or destroyed, so a dialog
        // owned by a closed activity never attaches.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            super.show();
            //实名认证栈管理
            if (mIsRealName) {
                GameDialogRegisterManager.getInstance().registerDialog(this);
            }
        }
    }


    @Override
    public void dismiss() {
        // The keyboard layout listener is detached first and cleared, so a later dismiss does not
        // try to remove it twice.
        if (mOnGlobalLayoutListener != null && mView != null && mView.getViewTreeObserver() != null) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
        super.dismiss();
        // Lifecycle removal follows the same flag as registration in onCreate. The same call is
        // used here for the default listener and for one installed through setLifeCycle.
        if (mAddLifeCycle) {
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        }
        if (mIsRealName) {
            GameDialogRegisterManager.getInstance().unRegisterDialog(this);
        }
    }

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Passing false keeps the dialog showing when the game stops. In game card or offscreen render
     * mode the default stop handler still dismisses it.
     */
    public void setMoveToBackState(boolean isQuit) {
        mIsQuit = isQuit;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setStatementText(String statementText) {
        this.statementText = statementText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setExitText(String exitText) {
        this.exitText = exitText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageTxt(Spanned messageTxt) {
        this.messageTxt = messageTxt;
    }

    /**
     * A null listener is ignored. The listener held when onCreate runs is the one added to the
     * runtime.
     */
    public void setLifeCycle(LifecycleListener listener) {
        if (listener != null) {
            mLifeCycle = listener;
            mAddLifeCycle = true;
        }
    }

    public void setIcon(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public void setNegativeAction(View.OnClickListener listener) {
        mNegativeAction = listener;
    }

    public void setBackPressedAction(View.OnClickListener listener) {
        mBackPressedAction = listener;
    }

    /**
     * Controls whether onCreate adds mLifeCycle to the runtime and whether dismiss removes it.
     */
    public void setAddLifeCycle(boolean addLifeCycle) {
        mAddLifeCycle = addLifeCycle;
    }

    /**
     * Back is handled in this order: the listener, then the back action called with a null view,
     * then the default close. Real-name dialogs ignore back when neither handler is set.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed();
        } else if (mBackPressedAction != null) {
            mBackPressedAction.onClick(null);
        } else {
            //实名认证弹框不被关闭
            if(mIsRealName){
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Each check change loads a fresh animated drawable from the activity, sets it as the checkbox
     * background and starts it. mActivity must be non-null when the box is toggled.
     */
    protected void setCheckboxClickAnimate(final CheckBox checkbox) {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnimatedVectorDrawable checkboxOnAnimate = (AnimatedVectorDrawable) mActivity.getDrawable(R.drawable.vigour_btn_check_light_anim_on);
                    checkbox.setBackgroundDrawable(checkboxOnAnimate);
                    checkboxOnAnimate.start();
                } else {
                    AnimatedVectorDrawable checkboxOffAnimate = (AnimatedVectorDrawable) mActivity.getDrawable(R.drawable.vigour_btn_check_light_anim_off);
                    checkbox.setBackgroundDrawable(checkboxOffAnimate);
                    checkboxOffAnimate.start();
                }
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            boolean result = super.dispatchTouchEvent(ev);
            // Top rating dialogs pass touches they did not consume on to the activity, so the game
            // stays playable under them.
            if (mStyle == R.style.GameTopRatingDialogStyle) {
                if (result) {
                    return result;
                }
                if (mActivity != null) {
                    return mActivity.dispatchTouchEvent(ev);
                }
            } else if (!result && ShieldAppRealNameManager.getInstance().isShieldAppTipDialogShow()) {
                return ShieldAppRealNameManager.getInstance().dispatchTouchEvent(ev);
            }
            return result;
        } catch (Exception e) {
            LogUtils.logError(TAG, "dispatchTouchEvent", e);
        }
        // Reached only when dispatch threw. The event is then reported as not consumed.
        return false;
    }

    /**
     * 注册全局key监听器，监听键盘的弹起和倒下
     */
    public void registerGlobalLayoutListener() {
        // Must be called after mView is set. Otherwise the exception is caught and logged and no
        // listener is added. dismiss detaches the listener.
        try {
            mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mActivity == null || mView == null) {
                        return;
                    }
                    if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    try {
                        // In multi-window mode the keyboard check is skipped entirely and the
                        // layout is left as it is.
                        if (GameScreenUtils.isInMultiWindowMode(mActivity)) {
                            return;
                        }
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int screenHeight = GameScreenUtils.getMultiWindowHeight(mActivity, mActivity.getClass().getName());
                        // Keyboard height is the window height minus the visible frame. Example: a
                        // window of 2400 with a visible frame of 1600 gives 800, which is above
                        // 200, so the keyboard counts as shown.
                        int keypadHeight = screenHeight - (rect.bottom - rect.top);
                        boolean show;
                        if (keypadHeight > 200) {
                            show = true;
                        } else {
                            show = false;
                        }
                        if (mLastKeyShow == show) {
                            return;
                        }
                        NagigationHideUtil.hideSystemUI(getWindow());
                        if (show) {
                            // Shifts the content up by the keyboard height less 10 dp. With an 800
                            // px keyboard and 3x density, the content scrolls by 770.
                            mView.scrollTo(0, keypadHeight - DisplayUtil.dp2px(mActivity, 10f));
                        } else {
                            mView.scrollTo(0, 0);
                        }
                        if (mScrollView != null && mScrollViewHeight != 0) {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                            if (show) {
                                // Example: visible height 1600, other views 600 and 30 dp equal to
                                // 90 px give 910. A scroll view recorded at 1000 is cut to 910,
                                // while one at 800 stays unchanged.
                                int maxHeight = rect.bottom - rect.top - mOtherViewHeight
                                        - DisplayUtil.dp2px(mActivity, 30f);
                                if (mScrollViewHeight > maxHeight) {
                                    params.height = maxHeight;
                                    mScrollView.setLayoutParams(params);
                                }
                            } else {
                                // When the keyboard hides, the recorded height is restored even if
                                // it was never cut.
                                params.height = mScrollViewHeight;
                                mScrollView.setLayoutParams(params);
                            }
                        }

                        // Saved only after all the adjustments succeed. If one throws, the next
                        // layout pass tries the same change again.
                        mLastKeyShow = show;
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "onGlobalLayout");
                    }
                }
            };
            mView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } catch (Exception e) {
            LogUtils.logError(TAG, "registerGlobalLayoutListener");
        }
    }

    /**
     * 返回当前activity是否有效
     */
    public boolean isActivityValid() {
        // Uses the same test as show and the onStop handler: the activity must be present, not
        // finishing and not destroyed.
        return (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed());
    }
}
