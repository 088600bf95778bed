/*
 * Base class for the runtime's alert-style game dialogs. Subclasses supply the content through
 * onInflate and initView, and onCreate fixes the order in which window, view and styling are set
 * up around them. The constructor works out orientation once and creates a
 * GameDialogCommonAdapter. Every show and dismiss asks that adapter first, then calls the base
 * dialog. Text and listener setters only store values in protected fields for subclasses to read.
 * A keyboard layout listener, added by adapterEditText on the host activity's decor view, is
 * re-registered on each show and removed on dismiss.
 */
package com.vivo.hybrid.game.runtime.dialog.os.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.dialog.adapter.GameDialogCommonAdapter;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

public abstract class AbstractGameOsDialog extends VBaseDialog implements IGameCommonDialog {
    private static final String TAG = "AbstractGameOsDialog";
    protected Activity mActivity;
    protected String headerText;
    protected String titleText;
    protected String messageText;
    protected String cancleText;
    protected String confirmText;
    protected String statementText;

    /**
     * Defaults to TAG and is what getDialogTag reports; a subclass can assign its own tag.
     */
    protected String mDialogTag = TAG;
    protected String mOrientation;
    /**
     * True only when the runtime reports landscape and, on a foldable used as a pad, the activity
     * is also in multi-window mode.
     */
    protected boolean mIsLand;
    protected boolean mIsRealName;
    /**
     * Last keyboard visibility seen by the layout listener, so it reacts only when visibility
     * changes.
     */
    private boolean mLastKeyShow;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    protected View.OnClickListener mBackPressedAction;
    protected DialogInterface.OnDismissListener mDismissListener;
    protected View mView;
    protected OnBackPressedListener onBackPressedListener;
    protected View.OnClickListener onConfirmListener;
    protected View.OnClickListener onCancelListener;
    protected String mPkgName;
    protected boolean mAdaptPadScale;
    /**
     * Returned by getPadScaleSize; mAdaptPadScale stays false unless a subclass sets it.
     */
    protected float mPadScaleSize = 0.94f;
    private GameDialogCommonAdapter mCommonAdapter;

    public AbstractGameOsDialog(Activity activity, String pkgName) {
        super(activity);
        initParam(activity, pkgName);
        initDialogAdapter();
    }

    public AbstractGameOsDialog(Activity activity, String pkgName, int style) {
        super(activity,style);
        initParam(activity, pkgName);
        initDialogAdapter();
    }

    /**
     * Runs before initDialogAdapter, so orientation and package are ready before the adapter and
     * the view exist.
     */
    private void initParam(Activity activity, String pkgName) {
        mActivity = activity;
        mIsLand = GameRuntime.getInstance().isLand();
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad((Context) mActivity)) {
            // Example: the runtime says landscape on a foldable acting as pad, not in
            // multi-window, so true & false gives false and mOrientation becomes "portrait".
            mIsLand = mIsLand & GameScreenUtils.isInMultiWindowMode(mActivity);
        }
        mOrientation = mIsLand ? "landscape" : "portrait";
        mPkgName = pkgName;
    }

    @Override
    public void initDialogAdapter() {
        // The adapter is created once even if this is called again, but initLifeCircle runs on
        // every call.
        if (mCommonAdapter == null) {
            mCommonAdapter = new GameDialogCommonAdapter(getContext(),this);
        }
        mCommonAdapter.initLifeCircle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter and the setWindow hook set up the window first; onInflate must then assign
        // mView, because setView installs whatever mView holds.
        mCommonAdapter.setWindow(mIsLand,getWindow());
        setWindow();
        onInflate();
        setView(mView);
        // intVDialog runs after the view is set but before the base onCreate, as its own note
        // requires for custom layouts.
        intVDialog();
        initView();
        super.onCreate(savedInstanceState);
        // The adapter adjusts mView only after the base onCreate has built the dialog layout.
        mCommonAdapter.adaptSelfView(mView,mActivity,mOrientation);
        AbstractHybridFeature.setWindowAsSystemLevel(this.getWindow());
    }

    protected abstract void onInflate();

    protected abstract void initView();

    /**
     * Empty hook, called after the adapter has configured the window and before the view is
     * inflated.
     */
    protected void setWindow() {
    }

    @Override
    public void show() {
        try {
            // If the adapter refuses, show returns silently; any exception is logged, not thrown,
            // so callers cannot tell that the dialog did not appear.
            if (!mCommonAdapter.canShow(TAG)) return;
            mCommonAdapter.handleBeforeShow();
            super.show();
            if (mKeyboardListener != null) {
                // Remove-then-add keeps exactly one registration of the listener, however often
                // show is called.
                ViewTreeObserver observer = mActivity.getWindow().getDecorView().getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(mKeyboardListener);
                observer.addOnGlobalLayoutListener(mKeyboardListener);
            }

            mCommonAdapter.handleAfterShow(false);
            // Runs after the base show, so the title area is left not scrollable once the dialog
            // is up.
            setTitleScrollable(false);
            // Attached at each show, so the latest setDismissListener value applies; a null value
            // leaves any existing listener in place.
            if (mDismissListener!=null) setOnDismissListener(mDismissListener);
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The adapter is notified and the keyboard listener is detached from the activity
            // before the base dialog closes.
            mCommonAdapter.handleDismiss(TAG);
            if (mKeyboardListener != null) {
                mActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
            }
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logError(TAG, "dismiss failed", e);
        }
    }

    @Override
    public void handleDialogDismiss() {
        dismiss();
    }

    @Override
    public void onBackPressed() {//返回按键
        // Priority: a registered listener, then the back action (called with a null view), then
        // real-name dialogs ignore the key, and only otherwise the default back behavior runs.
        if (onBackPressedListener != null) onBackPressedListener.onBackPressed();
        else if (mBackPressedAction != null) mBackPressedAction.onClick(null);
        else if (mIsRealName) return;//实名认证弹窗屏蔽返回键
        else super.onBackPressed();
    }


    /**
     * 事件传递：自身未处理触摸事件且屏蔽应用提示框正在显示时，交由其处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The dialog's own views get the touch first; only an unhandled event goes to the
        // shield-app tip dialog, and any exception yields false.
        try {
            boolean handled = super.dispatchTouchEvent(ev);
            if (handled) {
                return true;
            }

            //最外层view 没有处理事件 但是对话框有显示就先给他处理事件
            if (ShieldAppRealNameManager.getInstance().isShieldAppTipDialogShow()) {
                handled = ShieldAppRealNameManager.getInstance().dispatchTouchEvent(ev);
            }
            return handled;
        } catch (Exception e) {
            LogUtils.logError(TAG, "dispatchTouchEvent", e);
        }
        return false;
    }

    protected void clickRealnameManageBtn() {
        // Opens the real-name page for the runtime's current app id, using this dialog's activity.
        RealNameManager.getInstance().handleRealnameH5(mActivity, GameRuntime.getInstance().getAppId());
    }

    protected void setWindowLevel(Window window) {
        if (window == null) return;
        // An Application host context or offscreen rendering gets the system-level window;
        // otherwise the window type is set to 98.
        if (AbstractHybridFeature.isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {//上下文是Application或离屏渲染模式
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        } else {
            window.setType(98);
        }
    }

    protected void setCheckboxClickAnimate(CheckBox checkbox) {
        mCommonAdapter.setCheckboxClickAnimate(checkbox);
    }

    protected int getBottomDp() {
        // Reads the adapter's field directly, so the value is whatever the adapter holds at call
        // time.
        return mCommonAdapter.mBottomDp;
    }

    public boolean isActivityValid() {
        return mCommonAdapter.isActivityValid();
    }
    //=========================外部调用相关====================================
    @Override
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public void setStatementText(String statementText) {
        this.statementText = statementText;
    }

    @Override
    public void setBackPressedAction(View.OnClickListener listener) {
        mBackPressedAction = listener;
    }

    @Override
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void setOnConfirmListener(View.OnClickListener listener) {
        onConfirmListener = listener;
    }

    @Override
    public void setOnCancelListener(View.OnClickListener listener) {
        onCancelListener = listener;
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }
    //=========================文案相关====================================
    @Override
    public void setTitleText(String text) {
        titleText = text;
    }

    @Override
    public void setMessageText(String text) {
        messageText = text;
    }

    @Override
    public void setCancleText(String text) {
        cancleText = text;
    }

    @Override
    public void setConfirmText(String text) {
        confirmText = text;
    }
//=========================状态相关====================================
    @Override
    public String getDialogTag() {
        return mDialogTag;
    }

    @Override
    public boolean isRealName() {
        return mIsRealName;
    }

    @Override
    public void initRealName() {
        mIsRealName = true;
    }

    @Override
    public boolean adaptPadScale() {
        return mAdaptPadScale;
    }

    @Override
    public float getPadScaleSize() {
        return mPadScaleSize;
    }

    @Override
    public VAlertDialog getDialog() {
        // The dialog itself is the alert dialog the interface asks for.
        return this;
    }

    @Override
    public boolean handleOnStop() {
        // Reports that this dialog does not take over stop handling.
        return false;
    }

    //横屏时软键盘弹出后将ScrollView滚动到底部，防止内容被软键盘遮挡
    protected void adapterEditText(ScrollView scrollView) {
        // Landscape only; in portrait this method does nothing.
        if (mIsLand) {
            // Adjust-nothing keeps the window from resizing when the keyboard opens, so scrolling
            // is left to the listener below.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            final View activityRootView = mActivity.getWindow().getDecorView();
            if (mKeyboardListener != null) {
                activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
            }
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    mKeyboardListener = (new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            activityRootView.getWindowVisibleDisplayFrame(r);
                            // Example: root height 2000 and visible bottom 1500 give a diff of
                            // 500, above 2000 × 0.15 = 300, so the keyboard counts as shown.
                            int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
                            final boolean isKeyboardShow = heightDiff > activityRootView.getRootView().getHeight() * 0.15;// 15%
                            //防止重复调用
                            if (mLastKeyShow == isKeyboardShow) return;
                            if (isKeyboardShow) {
                                //让键盘遮挡的部分滚动到可见的区域
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.smoothScrollTo(0, scrollView.getBottom());
                                    }
                                });
                            }
                            mLastKeyShow  = isKeyboardShow;
                        }
                    }));
        }
    }
}
