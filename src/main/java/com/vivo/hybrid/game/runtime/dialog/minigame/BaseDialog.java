/*
 * Provides a dialog base that works out top and bottom offsets in pixels from dimension resources,
 * skips showing once its Activity or the game runtime is finishing, and hides the system bars
 * after it shows. When built with a theme, it registers a lifecycle listener with the game runtime
 * on first show, and that listener's onDestroy dismisses the dialog. dismiss unregisters the
 * listener and drops it, so a later show does not register it again. Subclasses steer show and bar
 * hiding through the protected flags mOnlyShow and mNoFullScreen.
 */
package com.vivo.hybrid.game.runtime.dialog.minigame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

@Deprecated
public class BaseDialog extends Dialog {
    private static final String TAG = "BaseDialog";
    /**
     * When true, hideSystemUI calls the variant that does not go full screen.
     */
    protected boolean mNoFullScreen = false;
    /**
     * When true, show skips the window flag, bar hiding and listener registration and only calls
     * the base show.
     */
    protected boolean mOnlyShow = false;
    protected boolean mIsTop = false;
    /**
     * Despite the Dp suffix, both offsets hold pixels, since getDimension and dp2px both return
     * pixel values.
     */
    protected int mTopDp = 0;
    protected int mBottomDp = 0;
    protected String mDialogTag = TAG;
    /**
     * Keeps the lifecycle listener from being added more than once across repeated show calls.
     */
    private boolean mHasAddListener;
    private LifecycleListener mLifecycleListener;
    public static final int DISPLAY_SW_327 = 327;
    public static final int DISPLAY_SW_300 = 300;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        try {
            // True only in landscape on a device that neither passes the runtime's pad check nor
            // is a fold used as a pad; only then does the top offset use the smaller dimension.
            boolean isDevicePad = ((GameRuntime.getInstance().isLand()) && !GameScreenUtils.isVivoPad() && !GameScreenUtils.isDeviceFoldAndScreenAsPad(context));
            mTopDp = (int)(isDevicePad ? context.getResources().getDimension(R.dimen.dp_27) : context.getResources().getDimension(R.dimen.dp_44));
            int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
            mBottomDp = (int)context.getResources().getDimension(R.dimen.dp_28);
            LogUtils.logInfo(TAG, "mTopDp:"+mTopDp+" mBottomDp:"+mBottomDp+" sw:"+sw);

            // Only this constructor creates the listener, so dialogs built through the other
            // constructors never follow runtime destruction.
            mLifecycleListener = new LifecycleListener() {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    dismiss();
                }
            };
        } catch(Exception e) {
            // Fallback when resource lookup fails: the top offset is 27 dp in landscape and 44 dp
            // otherwise, the bottom is 28 dp, all converted to pixels.
            mTopDp = DisplayUtil.dp2px(context, GameRuntime.getInstance().isLand() ? 27f : 44f);
            mBottomDp = DisplayUtil.dp2px(context, 28f);
            LogUtils.logError(TAG, "mBottomDp failed", e);
        }
        // Runs after both branches, so a pad always ends up with a 50 dp top offset, overriding
        // either value above.
        if(GameScreenUtils.isVivoPad()) {
            mTopDp = DisplayUtil.dp2px(context, 50f);
        }
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            // Returns silently for a finishing Activity instead of showing a window for it.
            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                return;
            }
            if (GameRuntime.getInstance().isFinishing()) {
                return;
            }
            if (mOnlyShow) {
                super.show();
                return;
            }
            Window window = getWindow();
            if (window == null) {
                return;
            }
            // Lets the window lay out over the entire screen, and is added before the window is
            // shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            super.show();
            // Runs only after super.show; besides hiding the bars it clears FLAG_NOT_FOCUSABLE so
            // the dialog can take focus.
            hideSystemUI();

            if (!mHasAddListener && mLifecycleListener != null) {
                mHasAddListener = true;
                GameRuntime.getInstance().addLifecycleListener(mLifecycleListener);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
        }
    }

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
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            TextUtils.equals(mDialogTag, TAG);
            // Unregistering and nulling the listener means a dismissed dialog no longer reacts to
            // runtime destruction and will not register again on a later show.
            if (mLifecycleListener != null) {
                GameRuntime.getInstance().removeLifecycleListener(mLifecycleListener);
                mLifecycleListener = null;
            }

            super.dismiss();
        } catch (Exception e) {
            LogUtils.logError(TAG, "dismiss failed", e);
        }
    }

    public String getDialogTag() {
        return mDialogTag;
    }
}
