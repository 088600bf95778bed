/*
 * Base class for system-level quit dialogs anchored to the bottom of the screen. The constructor
 * makes the window full width, anchors it at the bottom and picks a landscape or portrait
 * animation from the orientation string. Subclasses build the content in onInflate and bind it in
 * initView, which onCreate calls in that order. show registers a runtime lifecycle listener and
 * dismiss removes it, so a runtime stop can close the dialog. Text, icon and click listeners are
 * kept in protected fields by setters; this class itself does not read them.
 */
package com.vivo.hybrid.game.feature.shortcut.shortcutdialog;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.debug.log.DebugLogger;
import com.vivo.hybrid.game.GameBaseDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;

public abstract class AbstractGameQuitDialog extends GameBaseDialog {
    protected Uri iconUrl;
    protected String title;
    protected String message;
    protected String confirmMessage;
    protected View.OnClickListener onConfirmListener;
    protected View.OnClickListener onCancelListener;
    protected View mView;
    protected Activity mActivity;
    protected OnBackPressedListener onBackPressedListener;
    protected String mPkgName;
    /**
     * Defaults to true; setMoveToBackState(false) keeps the dialog open when the runtime stops.
     */
    private boolean mIsQuit = true;

    protected static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";
    protected String mOrientation;
    /**
     * When the runtime stops, a showing dialog is dismissed only if mIsQuit is true. While the
     * host activity is finishing or destroyed, the listener is only unregistered.
     */
    LifecycleListener mLifeCycle = new LifecycleListener() {

        @Override
        public void onStop() {
            super.onStop();
            try {
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    return;
                }
                if (isShowing() && mIsQuit) {
                    dismiss();
                }
            } catch (Exception e) {
                DebugLogger.error("AbstractGameQuitDialog", "close first start dialog error", e);
            }
        }
    };

    public AbstractGameQuitDialog(Activity activity, String orientation,String pkgName) {
        super(activity, R.style.GameBottomDialogStyle);
        mActivity = activity;
        mOrientation = orientation;
        mPkgName = pkgName;
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.getDecorView().setPadding(0,0,0,0);
            // Only the exact string "landscape" selects this branch; null or any other value, such
            // as "portrait", takes the portrait path. The landscape branch sets gravity through
            // the window, while portrait writes it into the layout params.
            if (DEVICE_ORIENTATION_LANDSCAPE.equals(mOrientation)) {
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setAttributes(lp);
                dialogWindow.setWindowAnimations(R.style.ShortcutDialogLandscapeAnimationStyle);
            } else {
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
                dialogWindow.setWindowAnimations(R.style.GameDialogAnimationStyle);
            }
        }
        AbstractHybridFeature.setWindowAsSystemLevel(dialogWindow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onInflate must assign mView before setContentView uses it; initView then runs against
        // that view.
        onInflate();
        setContentView(mView);
        initView();

        final Window window = getWindow();
        if(window == null){
            return;
        }
        View decorView =  window.getDecorView();
        if(decorView == null){
            return;
        }
        // Any change in system-UI visibility, such as the bars reappearing, is answered by hiding
        // them again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                NagigationHideUtil.hideSystemUI(getWindow());
            }
        });
    }

    protected abstract void onInflate();

    protected abstract void initView();

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window stays unfocusable while it is shown and the bars are hidden, and becomes
        // focusable again at the end of show.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // In offscreen render mode with the service in the background, the dialog is not shown.
        // The bar hiding and flag clearing below still run.
        if (GameRuntime.getInstance().isOffscreenRenderMode()
                && !GameRuntime.getInstance().getIsServiceForeground()) {
            DebugLogger.warn("AbstractGameQuitDialog", "Offscreen Render Mode is not Foreground");
        } else {
            // Registered when actually shown and removed in dismiss.
            if (!isShowing()) {
                // The isShowing check stops a second registration when show is called on a dialog
                // that is already visible.
                GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
            }
            super.show();
        }
        NagigationHideUtil.hideSystemUI(getWindow());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss, including the one from the lifecycle listener's onStop, so the
        // listener never outlives the dialog's visible period.
        super.dismiss();
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Stores the flag that the lifecycle listener checks before it dismisses on a runtime stop.
     */
    public void setMoveToBackState(boolean isQuit) {
        this.mIsQuit = isQuit;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(Uri iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setConfirmMessage(String confirmMsg) {
        this.confirmMessage = confirmMsg;
    }

    public OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default cancel-on-back behaviour. With no listener set, a back press does
        // nothing and the dialog stays open.
        if(onBackPressedListener != null){
            onBackPressedListener.onBackPressed();
        }
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
