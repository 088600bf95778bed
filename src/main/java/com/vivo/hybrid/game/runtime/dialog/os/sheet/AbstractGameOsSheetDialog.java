/*
 * Base class for the runtime's sheet-style game dialogs. It shares the field set and setters of
 * the alert-style base but is wired differently: the content view is inflated and installed inside
 * initDialogAdapter, so during construction rather than in onCreate. show builds the sheet first,
 * then runs the common adapter's before and after hooks around the base show. dismiss notifies the
 * adapter before closing. Pad scaling is off, and the back-key fields are only stored in this
 * class.
 */
package com.vivo.hybrid.game.runtime.dialog.os.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.torviria.widget.sheet.VSheetDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.dialog.adapter.GameDialogCommonAdapter;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

public abstract class AbstractGameOsSheetDialog extends VSheetDialog implements IGameCommonDialog {
    private static final String TAG = "AbstractGameOsDialog";
    protected Activity mActivity;
    protected String headerText;
    protected String titleText;
    protected String messageText;
    protected String cancleText;
    protected String confirmText;
    protected String statementText;

    protected String mDialogTag = TAG;
    protected String mOrientation;
    protected boolean mIsLand;
    protected boolean mIsRealName;
    protected View.OnClickListener mBackPressedAction;
    protected DialogInterface.OnDismissListener mDismissListener;
    protected View mView;
    protected OnBackPressedListener onBackPressedListener;
    protected View.OnClickListener onConfirmListener;
    protected View.OnClickListener onCancelListener;
    protected String mPkgName;
    private GameDialogCommonAdapter mCommonAdapter;

    public AbstractGameOsSheetDialog(Activity activity, String pkgName) {
        super(activity);
        // initParam runs before initDialogAdapter, so onInflate and initView already see the
        // activity, orientation and package name. They run inside this superclass constructor, so
        // subclass field initializers have not run yet.
        initParam(activity, pkgName);
        initDialogAdapter();
    }

    public AbstractGameOsSheetDialog(Activity activity, String pkgName, int style) {
        super(activity,style);
        initParam(activity, pkgName);
        initDialogAdapter();
    }

    private void initParam(Activity activity, String pkgName) {
        mActivity = activity;
        mIsLand = GameRuntime.getInstance().isLand();
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad((Context) mActivity)) {
            mIsLand = mIsLand & GameScreenUtils.isInMultiWindowMode(mActivity);
        }
        mOrientation = mIsLand ? "landscape" : "portrait";
        mPkgName = pkgName;
    }

    @Override
    public void initDialogAdapter() {
        if (mCommonAdapter == null) {
            // The adapter is created once, but each call also re-inflates and re-installs the
            // content view.
            mCommonAdapter = new GameDialogCommonAdapter(getContext(),this);
        }
        mCommonAdapter.initLifeCircle();
        // onInflate must assign mView, because setContentView installs whatever mView holds at
        // this point.
        onInflate();
        setContentView(mView);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Beyond the base setup, the window is only raised to system level.
        super.onCreate(savedInstanceState);

        AbstractHybridFeature.setWindowAsSystemLevel(this.getWindow());
    }

    protected abstract void onInflate();

    protected abstract void initView();

    @Override
    public void show() {
        try {
            // If the adapter refuses, nothing is built or shown; exceptions are logged and not
            // thrown.
            if (!mCommonAdapter.canShow(TAG)) return;
            // The sheet is built before the adapter's pre-show hook and the base show, so both see
            // the finished sheet.
            super.build();
            mCommonAdapter.handleBeforeShow();
            super.show();

            mCommonAdapter.handleAfterShow(false);
            // Attached after showing, so the latest setDismissListener value applies; null leaves
            // the current listener.
            if (mDismissListener!=null) setOnDismissListener(mDismissListener);
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The adapter is told first, so its own cleanup still runs even if the base dismiss
            // throws.
            mCommonAdapter.handleDismiss(TAG);
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logError(TAG, "dismiss failed", e);
        }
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

    @Override
    public void handleDialogDismiss() {
        dismiss();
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
        // Sheets never use pad scaling, so getPadScaleSize returns 0.
        return false;
    }

    @Override
    public float getPadScaleSize() {
        return 0;
    }

    @Override
    public Dialog getDialog() {
        // The sheet itself is the Dialog the interface asks for.
        return this;
    }

    @Override
    public boolean handleOnStop() {
        // Reports that this sheet does not take over stop handling.
        return false;
    }
}
