/*
 * Builds and shows a styled alert dialog for the game runtime, and hands show gating, window
 * setup, orientation layout and lifecycle to a GameDialogCommonAdapter. show creates the VDialog
 * once and reuses it, refreshes the orientation, wires back-press and dismiss handling, then lets
 * the adapter finish. dismiss is guarded by mHasDismiss, so the dialog's own dismiss listener and
 * outside callers act once per show. The setters only store texts and click listeners for
 * subclasses. In landscape, adapterEditText lifts the dialog content so a focused EditText stays
 * above the soft keyboard, using inset-animation callbacks and a keyboard listener that share the
 * expand flag.
 */
package com.vivo.hybrid.game.runtime.dialog.os.builder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torviria.core.shape.RomVersionUtils;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.AlertDialogBuilder;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.dialog.adapter.GameDialogCommonAdapter;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.fastchange.SoftKeyboardStateHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AbstractGameOsBuilder extends AlertDialogBuilder implements IGameCommonDialog {

    private static final String TAG = "AbstractGameOsBuilder";
    
    protected String mDialogTag = TAG;
    /**
     * Set by initRealName; makes back presses be consumed when no other back handler is set.
     */
    protected boolean mIsRealName;
    protected View mView;
    protected GameDialogCommonAdapter mCommonAdapter;
    private VDialog mVdialog;
    /**
     * When false, show turns off both outside-touch cancelling and back-key cancelling.
     */
    protected boolean mIsOutsideDismiss = true;
    protected View.OnClickListener onConfirmListener = null;
    protected View.OnClickListener onCancelListener = null;
    protected OnBackPressedListener onBackPressedListener = null;
    /**
     * Filled by setDismissListener and setOnDismissListener; every entry, duplicates included,
     * runs in insertion order before the adapter's dismiss handling.
     */
    protected ArrayList<DialogInterface.OnDismissListener> mDismissListenerList = new ArrayList<>();
    /**
     * Second-priority back handler, used only when onBackPressedListener is null, and invoked with
     * a null view.
     */
    protected View.OnClickListener mBackPressedAction;
    /**
     * Landscape state from the runtime, forced false on fold-as-pad devices outside multi-window;
     * read by setAdapterEditText and adapterEditText.
     */
    protected boolean mIsLand;
    protected boolean mHasDismiss;
    /**
     * Set only in landscape by setAdapterEditText and never cleared; it makes show force the
     * keyboard visible without resizing the window.
     */
    private boolean isAdapterEditText;

    protected String titleText = "";
    protected String messageText = "";
    protected String cancleText = "";
    protected String confirmText = "";
    protected String headerText = "";
    protected String statementText = "";

    protected Context mGameContext;

    public AbstractGameOsBuilder(Context context, int themeId) {
        super(context, themeId);
        mGameContext = context;
        // The adapter must exist before show, which dereferences it first.
        initDialogAdapter();

        mIsLand = GameRuntime.getInstance().isLand();
        Activity activity = GameRuntime.getInstance().getOriginActivity();
        // On fold devices used as a pad, landscape counts only in multi-window mode. show() repeats
        // this check when it refreshes mIsLand.
        if(activity != null && GameScreenUtils.isDeviceFoldAndScreenAsPad((Context)activity)) {
            mIsLand = mIsLand & GameScreenUtils.isInMultiWindowMode(activity);
        }
    }

    public AbstractGameOsBuilder(Context context) {
        this(context, -2);
    }

    public void initDialogAdapter() {
        // An existing adapter is kept, so repeat calls only rerun its lifecycle setup.
        if (mCommonAdapter == null) {
            mCommonAdapter = new GameDialogCommonAdapter(getContext(), this);
        }
        mCommonAdapter.initLifeCircle();
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        try {
            // The adapter decides whether a dialog may appear now; a null return tells callers
            // nothing was shown.
            if(!mCommonAdapter.canShow(TAG)) {
                return null;
            }
            //显示dialog
            if (mVdialog == null) {
                // create() runs on the first show only; later shows reuse the same VDialog, so
                // builder changes made after that do not rebuild it.
                mVdialog = create();
            }

            // Window level and adapter window setup use mIsLand from construction or the previous
            // show, because it is only refreshed below.
            AbstractHybridFeature.setWindowAsSystemLevel(mVdialog.getWindow(), forceDialogSystemLevel());
            mCommonAdapter.setWindow(mIsLand, mVdialog.getWindow());

            mCommonAdapter.handleBeforeShow();

            // Refreshed so the self-view layout follows the current orientation; for example, a
            // fold used as a pad that is in landscape but not in multi-window is laid out as
            // portrait.
            mIsLand = GameRuntime.getInstance().isLand();
            Activity activity = GameRuntime.getInstance().getOriginActivity();
            if(activity != null && GameScreenUtils.isDeviceFoldAndScreenAsPad((Context)activity)) {
                mIsLand = mIsLand & GameScreenUtils.isInMultiWindowMode(activity);
            }
            String orientation = mIsLand ? "landscape" : "portrait";
            mCommonAdapter.adaptSelfView(mView, activity, orientation);

            //是否可以外部点击取消
            if (!mIsOutsideDismiss) {
                // Only ever disables cancelling, so once a reused dialog has been made
                // non-cancelable, a later true flag does not re-enable it.
                mVdialog.setCanceledOnTouchOutside(false);
                mVdialog.setCancelable(false);
            }

            if(isAdapterEditText) {
                // ADJUST_NOTHING keeps the window from resizing, which leaves adapterEditText to
                // move the content itself.
                mVdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                                                 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                );
            }

            // Reset before showing so that the next dismiss, from whatever path, goes ahead.
            mHasDismiss = false;
            mVdialog.show();
            // Back handling in priority order: onBackPressedListener, then mBackPressedAction,
            // then consuming the press only for real-name dialogs; any other case returns false.
            mVdialog.setOnDialogBackPressedListener(new VDialog.OnDialogBackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    if (onBackPressedListener != null) {
                        onBackPressedListener.onBackPressed();
                        return true;
                    } else if(mBackPressedAction != null) {
                        mBackPressedAction.onClick(null);
                        return true;
                    } else {
                        if(mIsRealName) {
                            return true;
                        }
                        return false;
                    }
                }
            });
            mVdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs every stored listener, then the adapter, then dismiss(), so mHasDismiss
                    // is set even when the dialog closed by touch or back key.
                    if (mDismissListenerList != null && mDismissListenerList.size() > 0) {
                        for (int i = 0; i < mDismissListenerList.size(); i++) {
                            mDismissListenerList.get(i).onDismiss(dialog);
                        }
                    }

                    mCommonAdapter.handleDismiss(TAG);
                    dismiss();
                }
            });
            mCommonAdapter.handleAfterShow(true);

            // Runs after show; each of the positive, neutral and negative buttons that exists gets
            // a one-line text limit.
            setButtonSingleLine();

            return mVdialog;
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
            return null;
        }
    }

    /**
     * The flag is set before dismissing and reset by show(). Only the first call after each show
     * acts, including the call made from the dismiss listener.
     */
    public void dismiss() {
        try {
            if(mHasDismiss) {
                return;
            }
            mHasDismiss = true;
            // The flag is set even when there is no dialog, so a dismiss before the first show is
            // absorbed until show resets it.
            if (mVdialog == null) {
                return;
            }
            mVdialog.dismiss();
        } catch(Throwable e) {
            LogUtils.logError(TAG, "dismiss failed", e);
        }
    }

    /**
     * Calls the VDialog's own dismissDialog without checking or setting mHasDismiss.
     */
    public void dismissDialog() {
        try {
            if (mVdialog == null) {
                return;
            }
            mVdialog.dismissDialog();
        } catch(Throwable e) {
            LogUtils.logError(TAG, "dismissDialog failed", e);
        }
    }

    protected void setButtonSingleLine() {
        try{
            if(mVdialog != null) {
                VButton btn = mVdialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(btn != null && btn.getButtonTextView() != null) {
                    btn.getButtonTextView().setMaxLines(1);
                }
                btn = mVdialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if(btn != null && btn.getButtonTextView() != null) {
                    btn.getButtonTextView().setMaxLines(1);
                }
                btn = mVdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(btn != null && btn.getButtonTextView() != null) {
                    btn.getButtonTextView().setMaxLines(1);
                }
            }
        }catch(Exception e) {
            LogUtils.logError(TAG, "setButtonSingleLine failed", e);
        }
    }

    @Override
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        setDismissListener(onDismissListener);
        return this;
    }

    protected void clickRealnameManageBtn() {
        RealNameManager.getInstance().handleRealnameH5(getContext(), GameRuntime.getInstance().getAppId());
    }

    @Override
    public boolean handleOnStop() {
        return false;
    }

    @Override
    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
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
    public void setCancleText(String cancleText) {
        this.cancleText = cancleText;
    }

    @Override
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @Override
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public void setStatementText(String statementText) {
        this.statementText = statementText;
    }

    @Override
    public VDialog getDialog() {
        return mVdialog;
    }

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
        return false;
    }

    @Override
    public float getPadScaleSize() {
        return 0;
    }

    @Override
    public void handleDialogDismiss() {
        dismiss();
    }

    @Override
    public void setBackPressedAction(View.OnClickListener listener) {
        mBackPressedAction = listener;
    }

    /**
     * Passed to setWindowAsSystemLevel on every show; false unless a subclass overrides it.
     */
    protected boolean forceDialogSystemLevel() {
        return false;
    }

    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDismissListenerList.add(onDismissListener);
    }

    /**
     * Has an effect only when called in landscape before show, which reads the resulting flag; in
     * portrait it does nothing.
     */
    public void setAdapterEditText() {
        if (mIsLand) {
            isAdapterEditText = true;
        }
    }
    protected void adapterEditText(EditText editText, Activity activity) {
         // Delegates with a forecast of zero, so the whole computed overlap is used.
         adapterEditText(editText, activity, 0);
    }
    private SoftKeyboardStateHelper.SoftKeyboardStateListener mSoftKeyboardListener;
    private SoftKeyboardStateHelper mSoftKeyboardStateHelper;
    /**
     * Does nothing unless the dialog exists (that is, after show), the EditText is non-null and
     * mIsLand is true; forecast is subtracted from the computed overlap before any lift.
     */
    protected void adapterEditText(EditText editText, Activity activity, int forecast) {
        if (getDialog() == null || editText == null || !mIsLand) {
            return;
        }
        ParserUtil.setViewMargin(getDialog().getBackgroundView(), 0, -1, 0, 0);

        // The animated path needs API 34 or higher and a ROM version of at least 15; otherwise the
        // editor only gets a Done action.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && RomVersionUtils.getRomVersion(getContext()) >= 15) {
            // DISPATCH_MODE_STOP stops these inset animations from being dispatched further to the
            // decor view's children.
            getDialog().getWindow().getDecorView().setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
                int[] location;
                int height = 0;
                // topWide starts true, so progress callbacks before the first onStart return early
                // and never read the still-null location.
                boolean topWide = true;
                boolean nextStart = true;
                PathInterpolator enterPathInterpolator = new PathInterpolator(0.2f, 0.0f, 0.0f, 1f);
                @Override
                public WindowInsets onProgress(WindowInsets windowInsets, List<WindowInsetsAnimation> list) {
                    // When the activity's height above the keyboard exceeds the dialog
                    // background's height, there is room and nothing moves.
                    if(topWide) {
                        return windowInsets;
                    }
                    int magic = 120;
                    // Overlap is editor top plus editor height plus 120 minus the space above the
                    // keyboard; for example, top 600, editor 80, decor 1080 and keyboard 400 give
                    // 600+80+120-(1080-400)=120 px of lift, less forecast.
                    int translation = location[1] + editText.getMeasuredHeight() + magic - (activity.getWindow().getDecorView().getMeasuredHeight() - height);
                    if(translation >= 0) {
                        // Opening (the last animation ended with no keyboard and the helper
                        // reports it open) eases the content up by the interpolated fraction;
                        // otherwise it eases back from the full offset toward 0.
                        if (nextStart && expand) {
                            //键盘打开时上拉
                            getDialog().getTopScrollView().setTranslationY(-enterPathInterpolator.getInterpolation(list.get(0).getFraction()) * (translation - forecast));
                        }
                        else {
                            getDialog().getTopScrollView().setTranslationY(-(1 - enterPathInterpolator.getInterpolation(list.get(0).getFraction())) * (translation - forecast));
                        }
                    }
                    else {
                        getDialog().getTopScrollView().setTranslationY(0);
                    }
                    return windowInsets;
                }

                @Override
                public void onEnd(WindowInsetsAnimation animation) {
                    super.onEnd(animation);
                    WindowInsets insets = getDialog().getWindow().getDecorView().getRootWindowInsets();
                    int keyboardHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                    int navigationBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    boolean hasNavigationBar = insets.isVisible(WindowInsets.Type.navigationBars()) && insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0;
                    int move = hasNavigationBar ? Math.max(keyboardHeight - navigationBarHeight, 0) : keyboardHeight;
                    nextStart = move == 0;
                }

                @Override
                public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation, WindowInsetsAnimation.Bounds bounds) {
                    // The upper bound's bottom is the full inset height of this animation, used as
                    // the keyboard height.
                    height = bounds.getUpperBound().bottom;
                    topWide = activity.getWindow().getDecorView().getMeasuredHeight() - height > getDialog().getBackgroundView().getMeasuredHeight();
                    location = new int[2];
                    editText.getLocationInWindow(location);
                    // Removes the current lift so the stored position is the unshifted one; the
                    // float translation is truncated back to int by the compound assignment.
                    location[1]-=getDialog().getTopScrollView().getTranslationY();
                    return super.onStart(animation, bounds);
                }
            });

            // The helper is created once, and only when the game root view's parent is a
            // RelativeLayout; without it, expand stays false.
            if (mSoftKeyboardStateHelper == null && GameRuntime.getInstance().getGameRootView() != null) {
                ViewParent rootView = GameRuntime.getInstance().getGameRootView().getParent();
                if (rootView instanceof RelativeLayout)
                    mSoftKeyboardStateHelper = new SoftKeyboardStateHelper((RelativeLayout) rootView);
            }

            // Created once and reused; the same instance is passed to addSoftKeyboardStateListener
            // each time this branch runs.
            if (mSoftKeyboardListener == null) {
                mSoftKeyboardListener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        expand = true;
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        expand = false;
                    }
                };
            }

            if (mSoftKeyboardStateHelper != null) {
                mSoftKeyboardStateHelper.addSoftKeyboardStateListener(mSoftKeyboardListener);
            }
        } else {
            // Fallback path: the editor gets a Done action instead of animated lifting.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

    }

    /**
     * Written by the keyboard listener and read by onProgress to choose between lifting and
     * lowering.
     */
    private boolean expand;
}
