/*
 * Base for the runtime's mini-game dialogs: it stores the texts, listeners and flags that
 * subclasses render, and routes the Dialog lifecycle through a GameDialogCommonAdapter.
 * Construction records the orientation and a top offset. onCreate sets up the window, lets the
 * subclass inflate mView, installs it and then has the adapter adapt it. show asks the adapter
 * whether the dialog may appear, wraps super.show with before and after hooks and registers the
 * dialog as the top dialog, and dismiss reverses this. Dialogs using the transparent top style
 * become full-screen overlays that cannot take focus or touches and pass unconsumed touches to the
 * activity.
 */
package com.vivo.hybrid.game.runtime.dialog.minigame;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.adapter.GameDialogCommonAdapter;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

public abstract class AbstractGameCommonDialog extends Dialog implements IGameCommonDialog {

    private static final String TAG = "AbstractGameCommonDialog";

    protected String mPkgName;
    /**
     * "landscape" or "portrait", derived from mIsLand and handed to the adapter in onCreate.
     */
    protected String mOrientation;//横屏、竖屏
    protected boolean mIsLand;
    protected String messageText;
    protected String cancleText;
    protected String confirmText;
    protected String headerText;
    protected String confirmMessage;
    protected String cancelMessage;
    protected String statementText;
    protected String titleText;
    protected OnBackPressedListener onBackPressedListener;
    protected View.OnClickListener onConfirmListener;
    protected View.OnClickListener onCancelListener;
    protected Activity mActivity;
    protected boolean mIsRealName;
    protected View.OnClickListener mBackPressedAction;
    protected DialogInterface.OnDismissListener mDismissListener;
    protected View mView;
    /**
     * Defaults to this class's TAG; subclasses can set their own, and the dialog managers match on
     * this value.
     */
    protected String mDialogTag = TAG;
    //距屏幕顶部距离
    protected int mTopDp = 0;
    //弹窗主题样式
    protected int mStyle = 0;

    private GameDialogCommonAdapter mCommonAdapter;

    public AbstractGameCommonDialog(final Activity activity, final String pkg) {
        super(activity);
        initParam(activity, pkg, 0);
        initDialogAdapter();
    }

    public AbstractGameCommonDialog(final Activity activity, final String pkg, final int style) {
        super(activity, style);
        initParam(activity, pkg, style);
        initDialogAdapter();
    }

    private void initParam(Activity activity, String pkg, int style) {
        mActivity = activity;
        mIsLand = GameRuntime.getInstance().isLand();
        // On a foldable used as a pad, landscape holds only in multi-window mode; for example, a
        // runtime reporting landscape while in full-screen pad mode yields "portrait".
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad(mActivity)) {
            mIsLand &= GameScreenUtils.isInMultiWindowMode(mActivity);
        }
        mOrientation = mIsLand ? "landscape" : "portrait";
        mPkgName = pkg;
        // mTopDp holds pixels: 50 dp converted on pads, otherwise the dp_27 dimension resolved to
        // pixels.
        if (GameScreenUtils.isVivoPad()) {
            mTopDp = DisplayUtil.dp2px(activity, 50);
        } else {
            mTopDp = (int) activity.getResources().getDimension(R.dimen.dp_27);
        }
        // The one-argument constructor passes 0. setWindow and dispatchTouchEvent compare this
        // value against GameTopDialogAlphaStyle.
        mStyle = style;
    }

    @Override
    public void initDialogAdapter() {
        // The adapter is created once, while initLifeCircle runs on every call.
        if (mCommonAdapter == null) {
            mCommonAdapter = new GameDialogCommonAdapter(getContext(), this);
        }
        mCommonAdapter.initLifeCircle();
    }

    protected abstract void onInflate();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup comes before inflation. The subclass must assign mView in onInflate because
        // setContentView uses it, initView runs once the content is installed, and the adapter
        // adjusts the installed tree last.
        setWindow();
        onInflate();
        setContentView(mView);
        initView();
        mCommonAdapter.adaptSelfView(mView, mActivity, mOrientation);
    }

    protected void setWindow() {
        Window window = getWindow();
        if (mStyle == R.style.GameTopDialogAlphaStyle) {
            setCanceledOnTouchOutside(false);
            if (null != window) {
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                // Assigning the flags replaces any existing ones. Without focus or touch the
                // window lets input reach the windows behind it, and no-limits lets it extend past
                // the screen bounds.
                wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                getWindow().setAttributes(wlp);
                // setFitInsetsTypes exists only from Android 11, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setWindowAttr();
                }
                //设置弹窗显示和消失的动画
                getWindow().setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            }
        } else if (GameScreenUtils.isFoldDevicePadMode(mActivity)) {
            // In fold pad mode the dialog wraps its content and is centred instead of using the
            // theme's size.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            getWindow().setAttributes(layoutParams);
        }
        // Runs for every style, after any style-specific layout.
        AbstractHybridFeature.setWindowAsSystemLevel(window);
    }

    private void setWindowAttr() {
        // 窗口布局不再为状态栏留出insets
        getWindow().getAttributes().setFitInsetsTypes(getWindow().getAttributes().getFitInsetsTypes() & ~WindowInsets.Type.statusBars());
    }

    @Override
    public void show() {
        try {
            // When the adapter refuses, nothing is shown or registered.
            if (!mCommonAdapter.canShow(TAG)) {
                return;
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            mCommonAdapter.handleBeforeShow();
            super.show();
            mCommonAdapter.handleAfterShow(false);
            // The stored dismiss listener is attached only here, so setDismissListener must be
            // called before show to cover that showing.
            if (mDismissListener != null) {
                setOnDismissListener(mDismissListener);
            }
            GameDialogRegisterManager.getInstance().registerTopDialog(getDialog());
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            boolean isDispatched = super.dispatchTouchEvent(ev);
            // 顶部弹窗未消费touch时,将touch交给Activity分发
            if (mStyle == R.style.GameTopDialogAlphaStyle && !isDispatched && mActivity != null) {
                return mActivity.dispatchTouchEvent(ev);
            }
            return isDispatched;
        } catch (Exception e) {
            LogUtils.logError(TAG, "dispatchTouchEvent", e);
            // On an exception the event is reported as not consumed.
            return false;
        }
    }

    @Override
    public void dismiss() {
        try {
            // The adapter is told before the window is removed. The top-dialog entry is cleared
            // only if it still refers to this dialog.
            mCommonAdapter.handleDismiss(TAG);
            super.dismiss();
            GameDialogRegisterManager.getInstance().unRegisterTopDialog(getDialog());
        } catch (Exception e) {
            LogUtils.logError(TAG, "dismiss failed", e);
        }
    }

    @Override
    public void onBackPressed() {
        //实名认证弹窗不允许通过返回键关闭
        if (mIsRealName) {
            return;
        }
        // Priority order: the listener, then the back action called with a null view, and
        // otherwise the default Dialog back handling.
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed();
        } else if (mBackPressedAction != null) {
            mBackPressedAction.onClick(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getDialogTag() {
        return mDialogTag;
    }

    @Override
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    @Override
    public void setCancleText(String cancelText) {
        this.cancleText = cancelText;
    }

    @Override
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    @Override
    public void setStatementText(String statementText) {
        this.statementText = statementText;
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * The base does no pad scaling; subclasses can override this and getPadScaleSize together.
     */
    @Override
    public boolean adaptPadScale() {
        return false;
    }

    @Override
    public float getPadScaleSize() {
        return 0;
    }

    @Override
    public void initRealName() {
        mIsRealName = true;
    }

    @Override
    public boolean isRealName() {
        return mIsRealName;
    }

    @Override
    public void setBackPressedAction(View.OnClickListener backPressedAction) {
        mBackPressedAction = backPressedAction;
    }

    @Override
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void handleDialogDismiss() {
        // Goes through dismiss so the adapter hook and top-dialog unregistering also run.
        dismiss();
    }

    @Override
    public boolean handleOnStop() {
        return false;
    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    protected void hideSystemUI(Window window) {
        // IMMERSIVE_STICKY needs KITKAT. The flags hide the navigation and status bars and lay out
        // as if they were absent, and sticky mode lets them reappear briefly on swipe.
        if (window != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
