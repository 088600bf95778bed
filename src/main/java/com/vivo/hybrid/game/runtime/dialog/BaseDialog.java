/*
 * Provides a dialog base that refuses to show while the context activity or the game runtime is
 * finishing, and hands dialogs with a non-default tag to DialogOnlyManager so that only one tagged
 * dialog is visible at a time. The window is laid out in screen with system bars hidden. A
 * lifecycle listener is registered with the runtime so the dialog dismisses itself when the
 * runtime reports onDestroy. Dismissal reverses this: it tells the manager, which may later show a
 * queued dialog, and it unregisters the listener. The themed constructor also precomputes top and
 * bottom offsets for subclasses.
 */
package com.vivo.hybrid.game.runtime.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StyleRes;

import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.ScreenUtils;
import com.vivo.log.util.LogUtils;

public class BaseDialog extends Dialog {
    private static final String TAG = "BaseDialog";
    public static final int DISPLAY_SW_300 = 300;
    public static final int DISPLAY_SW_327 = 327;
    /**
     * Guards registration so the listener is added to the runtime at most once per instance, even
     * when show is called repeatedly.
     */
    private boolean mHasAddListener;
    /**
     * When true, hideSystemUI uses the no-full-screen variant of the navigation helper.
     */
    protected boolean mNoFullScreen = false;
    /**
     * When true, show skips the in-screen layout flag, system UI hiding and lifecycle listener
     * registration.
     */
    protected boolean mOnlyShow = false;
    protected boolean mIsTop = false;
    /**
     * dialog top dp
     */
    protected int mTopDp = 0;
    /**
     * dialog padding bottom
     */
    protected int mBottomDp = 0;
    /**
     * Left equal to TAG, the dialog bypasses DialogOnlyManager in show and dismiss; any other
     * value makes it managed, and the manager keys its queue by this string.
     */
    protected String mDialogTag = TAG;
    /**
     * Nulled in dismiss, so removal from the runtime happens once and a later show of the same
     * instance registers nothing.
     */
    private LifecycleListener mLifecycleListener;

    public BaseDialog(Context context) {
        super(context);
        mLifecycleListener = createLifecycleListener();
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        try {
            // True only for a landscape runtime on a device that neither tablet check reports as a
            // tablet; that case gets the smaller 27dp top offset.
            boolean showPortrait = GameRuntime.getInstance().isLand() && !ScreenUtils.isTablet() && !ScreenUtils.isTablet(context);
            // getDimension returns pixels, and the cast truncates, so these fields hold whole
            // pixels; for example, 27dp at density 2.75 gives 74.25, which is stored as 74.
            mTopDp = (int) (showPortrait ? context.getResources()
                    .getDimension(R.dimen.dp_27) : context.getResources().getDimension(R.dimen.dp_44));
            // sw is only logged and has no effect on the offsets.
            int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
            mBottomDp = (int) context.getResources().getDimension(R.dimen.dp_28);
            LogUtils.d(TAG, "mTopDp:" + mTopDp + " mBottomDp:" + mBottomDp + " sw:" + sw);
            // listen runtime activity life cycle
            mLifecycleListener = new LifecycleListener() {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    dismiss();
                }
            };
        } catch (Exception e) {
            // The fallback picks 27 or 44 dp from orientation alone, without the tablet checks
            // used above.
            mTopDp = DisplayUtil.dp2px(context, GameRuntime.getInstance().isLand() ? 27.0f : 44.0f);
            mBottomDp = DisplayUtil.dp2px(context, 28.0f);
            LogUtils.e(TAG, "mBottomDp failed", e);
        }
        // Applied after either path, so tablets always get a 50dp top offset.
        if (ScreenUtils.isTablet()) {
            mTopDp = DisplayUtil.dp2px(context, 50.0f);
        }
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mLifecycleListener = createLifecycleListener();
    }

    /**
     * onDestroy dismisses the dialog, and dismiss in turn unregisters this listener from the
     * runtime.
     */
    private LifecycleListener createLifecycleListener() {
        // listen runtime activity life cycle
        return new LifecycleListener() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                dismiss();
            }
        };
    }

    @Override
    public void show() {
        // Early returns come before any window work, so a dialog on a finishing activity or
        // runtime is silently not shown and is not queued.
        try {
            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isFinishing()) {
                    return;
                }
            }
            if (GameRuntime.getInstance().isFinishing()) {
                return;
            }
            if (!TextUtils.equals(mDialogTag, TAG)) {
                // A refusal means the manager either queued this dialog for later or dropped it
                // because the same instance or tag is already showing.
                if (!DialogOnlyManager.getInstance().canShowDialog(this)) {
                    return;
                }
            }
            if (mOnlyShow) {
                super.show();
                return;
            }
            Window window = getWindow();
            if (window == null) {
                return;
            }
            //make it can be full screen
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // hideSystemUI runs after super.show, once the window is being displayed.
            super.show();
            hideSystemUI();
            if (!mHasAddListener) {
                if (mLifecycleListener != null) {
                    mHasAddListener = true;
                    GameRuntime.getInstance().addLifecycleListener(mLifecycleListener);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; a tagged dialog may already have been made current in
            // the manager, and because it is not showing, the next request replaces it.
            LogUtils.e(TAG, "show failed", e);
        }
    }

    /**
     * hide system ui, not full screen display UI
     */
    protected void hideSystemUI() {
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            if (mNoFullScreen) {
                NagigationHideUtil.hideSystemUINoFullScreen(window);
            } else {
                NagigationHideUtil.hideSystemUI(window);
            }
            // Clears FLAG_NOT_FOCUSABLE so the dialog window can take focus and input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (!TextUtils.equals(mDialogTag, TAG)) {
                // The manager is told first; it clears the current slot and schedules the next
                // queued dialog 500 ms later.
                DialogOnlyManager.getInstance().dismissDialogEvent(this);
            }
            if (mLifecycleListener != null) {
                GameRuntime.getInstance().removeLifecycleListener(mLifecycleListener);
                mLifecycleListener = null;
            }
            super.dismiss();
        } catch (Exception e) {
            LogUtils.e(TAG, "dismiss failed", e);
        }
    }

    public String getDialogTag() {
        return mDialogTag;
    }
}
