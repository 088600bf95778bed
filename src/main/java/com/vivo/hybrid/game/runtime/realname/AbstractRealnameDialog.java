/*
 * A full-screen base dialog with a transparent background; subclasses build the content view in
 * onInflate and bind it in initView, and callers set the text fields and confirm listener through
 * the setters before showing it. The constructor registers a GameRuntime lifecycle listener, which
 * can dismiss the dialog when the host stops, and dismiss unregisters that listener again. show
 * may skip showing entirely, and it hides the system bars unless the dialog was built with
 * needInput.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.log.util.DebugLogger;
import com.vivo.hybrid.game.GameBaseDialog;
import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;

public abstract class AbstractRealnameDialog extends GameBaseDialog {

    protected static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";
    protected Activity mActivity;
    protected String mOrientation;
    protected String title;
    protected String header;
    protected String statementText;
    protected String confirmText;
    protected String exitText;
    protected View mView;
    protected View.OnClickListener onConfirmListener;
    private boolean mNeedInput;
    /**
     * On stop, the dialog is dismissed only if the activity is still alive and the runtime is in
     * game-card or offscreen render mode. If the activity is finishing or destroyed, the listener
     * unregisters itself instead. Any exception is logged rather than thrown.
     */
    LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStop() {
            super.onStop();
            try {
                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
                        dismiss();
                    }
                } else {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                }
            } catch (Exception e) {
                DebugLogger.e("AbstractGameQuitDialog", "close first start dialog error", e);
            }
        }
    };

    public AbstractRealnameDialog(Activity activity, String orientation) {
        this(activity, orientation, false);
    }

    public AbstractRealnameDialog(Activity activity, String orientation, boolean needInput) {
        super(activity, R.style.GameRealNameDialogStyle);
        // The listener is registered here, before any show, and dismiss is the only matching
        // removal, so a dialog built but never dismissed stays registered until an onStop finds
        // its activity gone.
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        mActivity = activity;
        mOrientation = orientation;
        mNeedInput = needInput;
        // Together with the empty onBackPressed, this means neither an outside touch nor the back
        // key closes the dialog; only code (dismiss, the confirm listener, or the lifecycle
        // listener) does.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        AbstractHybridFeature.setWindowAsSystemLevel(window);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

    /**
     * Returns true only when the runtime's activity is a GameCardHookActivity whose host context
     * is an Application; any other activity, including null, yields false.
     */
    public static boolean isHostContextApplication() {
        Activity hostActivity = GameRuntime.getInstance().getActivity();
        boolean isApplication = false;
        if (hostActivity instanceof GameCardHookActivity) {
            isApplication = ((GameCardHookActivity) hostActivity).getHostContext() instanceof Application;
        }
        return isApplication;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInflate must assign mView before setContentView uses it; initView runs only after the
        // content is set.
        onInflate();
        setContentView(mView);
        initView();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Hides the system bars again whenever their visibility changes, so bars revealed by the
        // system do not stay visible. Dialogs built with needInput keep the bars.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (!mNeedInput) {
                    NagigationHideUtil.hideSystemUI(getWindow());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 防止返回键关闭
    }

    @Override
    public void show() {
        // In offscreen render mode while the service is in the background, nothing is shown, and
        // the lifecycle listener stays registered.
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().getIsServiceForeground()) {
            return;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window is non-focusable while super.show() and the system UI flags run, and is made
        // focusable again at the end of show.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // The immersive sticky flag needs API 19 (KITKAT); dialogs built with needInput skip it
        // and keep the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !mNeedInput) {
            //隐去状态栏和导航栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Must set mView, because onCreate passes it straight to setContentView.
     */
    protected abstract void onInflate();

    protected abstract void initView();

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
