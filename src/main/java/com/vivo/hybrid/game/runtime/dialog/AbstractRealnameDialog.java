/*
 * Base dialog for real-name verification that sizes and places its window by device type and
 * orientation, and keeps input visible when the soft keyboard opens. The constructor registers a
 * lifecycle listener and works out height bounds for the scroll area. onCreate then sets up the
 * window and calls the subclass's onInflate, which must assign mView, then initView, which may set
 * mScrollView; after the first layout it records the scroll view's height and the height of
 * everything else. If a subclass calls registerGlobalLayoutListener, those measurements are used
 * to shrink the scroll view while the keyboard is up. show() and dismiss() pair registration with
 * GameDialogRegisterManager and the adding and removal of listeners.
 */
package com.vivo.hybrid.game.runtime.dialog;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.c.a.a_2;
import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.font.FontUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;

/**
 * 实名认证dialog的父类
 */
public abstract class AbstractRealnameDialog extends BaseDialog {
    private static final String TAG = "AbstractRealnameDialog";
    /**
     * Matched against the orientation string passed to the constructor.
     */
    protected static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";

    protected String title;
    protected String header;
    protected String statementText;
    protected String confirmText;
    protected String exitText;
    protected String mOrientation;
    /**
     * Set once in the constructor. It picks the height bounds there and the landscape window
     * branch in setWindow.
     */
    protected boolean mIsPhoneLand;
    protected Activity mActivity;
    private boolean mNeedInput;

    protected View.OnClickListener onConfirmListener;
    protected View mView;
    protected ScrollView mScrollView;
    /**
     * Measured after the first layout in onCreate and 0 until then. The keyboard handler does no
     * resizing while it is 0.
     */
    protected int mScrollViewHeight;
    /**
     * Height of dialog_layout minus the scroll view, that is, the fixed part that has to stay
     * visible above the keyboard.
     */
    protected int mOtherViewHeight;
    /**
     * Keyboard state seen at the last handled layout pass. It starts false, so the handler acts
     * only when the state flips.
     */
    protected boolean mLastKeyShow;
    protected int mMaxHeight;
    /**
     * The scroll view is shrunk only to heights strictly above this bound.
     */
    protected int mMinHeight;
    /**
     * Kept so dismiss() can detach it from mView's observer. It is null when the listener was
     * never created or has already been removed.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    protected boolean mIsLargeDisplay;
    /**
     * Set by setWindow for phone landscape on a large display. show() then centres mView's
     * children instead of relying on window gravity.
     */
    private boolean mNeedSetLargeDisplayCenter;
    /**
     * On stop, the listener unregisters itself if the activity is gone. Otherwise it dismisses the
     * dialog only for a game card or in offscreen render mode.
     */
    LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStop() {
            super.onStop();
            try {
                if (mActivity == null || mActivity.isFinishing() ||
                        mActivity.isDestroyed()) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    return;
                }
                boolean isCard = GameRuntime.getInstance().isGameCard();
                boolean isHalfScreen = GameRuntime.getInstance().isOffscreenRenderMode();
                if (isCard || isHalfScreen) {
                    dismiss();
                }
            } catch (Exception e) {
                a_2.e("AbstractGameQuitDialog", "close first start dialog error", e);
            }
        }
    };

    public AbstractRealnameDialog(Activity activity, String orientation) {
        // needInput defaults to false.
        this(activity, orientation, false);
    }

    public AbstractRealnameDialog(Activity activity, String orientation, boolean needInput) {
        super(activity, R.style.GameRealNameDialogStyle);
        // Registered at construction, not at show(). dismiss() removes it, and so does show() when
        // the activity is finishing or destroyed.
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        mActivity = activity;
        mOrientation = orientation;
        mNeedInput = needInput;
        mIsLargeDisplay = GameScreenUtils.isLargeScreenOnAndroid14(activity);
        // Treated as phone landscape only when the orientation is "landscape" and both pad
        // checks are false.
        mIsPhoneLand = DEVICE_ORIENTATION_LANDSCAPE.equals(orientation) && !GameScreenUtils.isVivoPad() && !GameScreenUtils.isDeviceFoldAndScreenAsPad(mActivity);
        if (mIsPhoneLand) {
            // Landscape uses the full real screen height minus dp_205. For example, with a height
            // of 1080 and dp_205 at 615 px, the maximum is 465.
            mMaxHeight = (int) (GameScreenUtils.getRealScreenHeight(mActivity) - mActivity.getResources().getDimension(R.dimen.dp_205));
            mMinHeight = (int) mActivity.getResources().getDimension(R.dimen.dp_40);
        } else {
            // Example: if getRealScreenHeight gives 2400 and dp_205 resolves to 615 px, the non-landscape maximum
            // is 2400 * 2 / 3 - 615 = 985.
            mMaxHeight =
                    (int) (GameScreenUtils.getRealScreenHeight(mActivity) * 2 / 3 - mActivity.getResources().getDimension(R.dimen.dp_205));
            //最小高度40
            mMinHeight = (int) mActivity.getResources().getDimension(R.dimen.dp_40);
        }
        setCanceledOnTouchOutside(false);
    }

    protected void setWindow() {
        Window window = getWindow();
        // The window type is chosen first; setWindowLevel returns early on a null window.
        setWindowLevel(window);
        if (window != null) {
            // Fills the screen first; each branch below then overrides width, height and gravity
            // through the window attributes.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // When isVivoPad() is true the dialog is a centred wrap-content window, and the
            // landscape/portrait handling below is skipped.
            if (GameScreenUtils.isVivoPad()) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    params.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                getWindow().setAttributes(params);
                getWindow().setWindowAnimations(R.style.GamePadDialogStyle);
            } else {
                // Large displays get no bottom padding; other displays are padded at the bottom by
                // mBottomDp.
                if (!mIsLargeDisplay) {
                        getWindow().getDecorView().setPadding(0, 0, 0, mBottomDp);
                    } else {
                        getWindow().getDecorView().setPadding(0, 0, 0, 0);
                    }
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Phone landscape gets a full-height window as wide as its content, anchored
                // bottom-centre. On a large display the gravity is left alone and centring moves
                // to show().
                if (mIsPhoneLand) {
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    if (!mIsLargeDisplay) {
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    } else {
                        mNeedSetLargeDisplayCenter = true;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    window.setAttributes(params);
                    window.setWindowAnimations(R.style.ShortcutDialogLandscapeAnimationStyle);
                } else {
                    // Portrait, and landscape on pad-like screens, get a full-width window as tall
                    // as its content, anchored at the bottom.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.BOTTOM;
                    window.setAttributes(params);
                    window.setWindowAnimations(R.style.GameDialogAnimationStyle);
                }
            }
        }


    }

    protected void setWindowLevel(Window window) {
        if (window == null) {
            return;
        }
        // A fixed window type is used only when the host context is not an Application and the
        // runtime is not rendering offscreen. Otherwise the feature helper makes the window system
        // level.
        if (!AbstractHybridFeature.isHostContextApplication() && !GameRuntime.getInstance().isOffscreenRenderMode()) {
            window.setType(98);
        } else {
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard listener is detached before the window goes so it cannot run on a dismissed
        // dialog. Nulling the field makes a second dismiss skip this step.
        if (null != mOnGlobalLayoutListener && null != mView && null != mView.getViewTreeObserver()) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
        super.dismiss();
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        // Pairs with registerDialog in show().
        GameDialogRegisterManager.getInstance().unRegisterDialog(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        // A touch the dialog does not consume is offered to ShieldAppRealNameManager while its tip
        // dialog is showing, and that manager's result is returned.
        if (!result && ShieldAppRealNameManager.getInstance().isShieldAppTipDialogShow()) {
            return ShieldAppRealNameManager.getInstance().dispatchTouchEvent(ev);
        }
        return result;
    }

    /**
     * True only when the current activity is a GameCardHookActivity whose host context is an
     * Application.
     */
    public static boolean isHostContextApplication() {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (null != activity && activity instanceof GameCardHookActivity
                && ((GameCardHookActivity) activity).getHostContext() instanceof Application) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs before setContentView. onInflate must assign mView, because
        // setContentView and initView both use it right after.
        setWindow();
        onInflate();
        setContentView(mView);
        initView();
        try {
            // Posted so the heights are read after the first layout pass. Nothing is recorded if
            // there is no scroll view or no dialog_layout.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    View dialogLayout = mView.findViewById(R.id.dialog_layout);
                    if (null == mScrollView || null == dialogLayout) {
                        return;
                    }
                    mScrollViewHeight = mScrollView.getHeight();
                    // For example, a dialog_layout 1200 px tall holding an 800 px scroll view
                    // gives mOtherViewHeight = 400.
                    mOtherViewHeight = dialogLayout.getHeight() - mScrollViewHeight;
                }
            });
            //设置标题字体
            if (null != mView && null != mView.findViewById(R.id.font_75s_title)) {
                FontUtils.applyTitleTypeface((TextView) mView.findViewById(R.id.font_75s_title));
            }
        } catch (Exception e) {
            a_2.f(TAG, "setTitleTypeface failed");
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Each change in system UI visibility calls hideSystemUI again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUI();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //不响应返回
    }

    @Override
    public void show() {
        // When the activity is finishing or destroyed, nothing is shown and the listener added in
        // the constructor is removed.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            return;
        }
        super.show();
        // Registration happens only after super.show() returns; dismiss() unregisters the dialog.
        GameDialogRegisterManager.getInstance().registerDialog(this);
        // Only the large-display landscape case reaches this; centring applies only when mView is
        // a RelativeLayout or a LinearLayout.
        if (mNeedSetLargeDisplayCenter) {
            if (mView instanceof RelativeLayout) {
                ((RelativeLayout) mView).setGravity(Gravity.CENTER);

            }
            if (mView instanceof LinearLayout) {
                ((LinearLayout) mView).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * mView must exist, because the listener is added to its ViewTreeObserver. The field keeps the
     * listener so dismiss() can remove it.
     */
    public void registerGlobalLayoutListener() {
        try {
            mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mActivity == null || mView == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    try {
                        Rect rect = new Rect();
                        // The visible display frame leaves out the area covered by the keyboard,
                        // so its height shrinks while the keyboard is open.
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        //键盘高度
                        int keyHeight = GameScreenUtils.getRealScreenHeight(mActivity) - (rect.bottom - rect.top);
                        // A gap of more than 200 px between the real screen height and the visible
                        // frame counts as a keyboard. For example, 2400 - 1500 = 900 counts as
                        // shown, while a small gap from system bars counts as hidden.
                        boolean isShow = (keyHeight > 200);
                        if (mLastKeyShow == isShow) {
                            return;
                        }
                        // Reached only on a keyboard state change, so system UI is hidden again
                        // once for each open or close.
                        NagigationHideUtil.hideSystemUI(getWindow());

                        if (isShow) {
                            // Scrolls the whole view up by the keyboard height less 10 dp. For
                            // example, with 900 px and 10 dp at 30 px, the content moves up 870
                            // px.
                            mView.scrollTo(0, keyHeight - DisplayUtil.dp2px(mActivity, 10));
                        } else {
                            mView.scrollTo(0, 0);
                        }
                        // Without a measured scroll view only the scroll offset changes. The state
                        // is still recorded so that the next change is detected.
                        if (null == mScrollView || mScrollViewHeight == 0) {
                            mLastKeyShow = isShow;
                            return;
                        }
                        // The cast requires the scroll view's parent to be a RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                        if (isShow) {
                            //键盘显示时缩小滚动区域，不低于最小显示高度
                            int needScrollHeight =
                                    (rect.bottom - rect.top - mOtherViewHeight - DisplayUtil.dp2px(mActivity, 30));
                            // For example, a visible frame of 1500, mOtherViewHeight 400 and 30 dp
                            // at 90 px give 1010. A scroll view 1200 px tall is then cut to 1010,
                            // as long as 1010 is above mMinHeight.
                            if (mScrollViewHeight > needScrollHeight && needScrollHeight > mMinHeight) {
                                params.height = needScrollHeight;
                                mScrollView.setLayoutParams(params);
                            }
                        } else {
                            // On hide, the height returns to wrap-content, whatever shrink was
                            // applied.
                            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            mScrollView.setLayoutParams(params);
                        }
                        // Updated only after the adjustment succeeds; an exception keeps the old
                        // state, so the next layout pass tries again.
                        mLastKeyShow = isShow;
                    } catch (Exception e) {
                        a_2.f(TAG, "onGlobalLayout");
                    }
                }
            };
            mView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } catch (Exception e) {
            a_2.f(TAG, "registerGlobalLayoutListener");
        }
        
    }

    /**
     * Must assign mView; onCreate calls it before setContentView.
     */
    protected abstract void onInflate();

    /**
     * Runs after setContentView. Setting mScrollView here enables the height measurement and
     * keyboard resizing.
     */
    protected abstract void initView();

    /**
     * This setter and those below only store values in fields for subclasses to read.
     */
    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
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

}
