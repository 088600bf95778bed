package com.vivo.hybrid.game.runtime.hapjs.runtime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;

/**
 * The plain alert the game runtime shows in debug mode (the page error with quit and continue):
 * an AlertDialog that the game's dialog handling can hold as an IGameCommonDialog. Texts set
 * through that interface go to the alert's title, message and buttons.
 */
public class CheckableAlertDialog extends AlertDialog implements IGameCommonDialog {

    private static final String TAG = "CheckableAlertDialog";
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;
    private OnBackPressedListener mOnBackPressedListener;
    private View.OnClickListener mBackPressedAction;

    private android.widget.CheckBox mCheckBox;

    public CheckableAlertDialog(Context context) {
        super(context);
    }

    /** Shows a check box with the text under the message, ticked or not. */
    public void setCheckBox(boolean checked, int textId) {
        mCheckBox = new android.widget.CheckBox(getContext());
        mCheckBox.setText(textId);
        mCheckBox.setChecked(checked);
        setView(mCheckBox);
    }

    /** Whether the check box is ticked; false when the alert has none. */
    public boolean isChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /** Sets a button whose text is a string resource. */
    public void setButton(int whichButton, int textId, DialogInterface.OnClickListener listener) {
        setButton(whichButton, getContext().getText(textId), listener);
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressed();
        }
        if (mBackPressedAction != null) {
            mBackPressedAction.onClick(getWindow() == null ? null : getWindow().getDecorView());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean adaptPadScale() {
        return false;
    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    @Override
    public void setTitleText(String text) {
        setTitle(text);
    }

    @Override
    public void setBackPressedAction(View.OnClickListener listener) {
        mBackPressedAction = listener;
    }

    @Override
    public void setOnCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    public void setOnConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    @Override
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    @Override
    public void setMessageText(String text) {
        setMessage(text);
    }

    /** The positive button, telling the confirm listener. */
    @Override
    public void setConfirmText(String text) {
        setButton(BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(getButton(which));
                }
            }
        });
    }

    /** The negative button, telling the cancel listener. */
    @Override
    public void setCancleText(String text) {
        setButton(BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(getButton(which));
                }
            }
        });
    }

    /** An alert has one text: the statement is shown as its message. */
    @Override
    public void setStatementText(String text) {
        setMessage(text);
    }

    /** An alert has no header line; the header is its title. */
    @Override
    public void setHeaderText(String text) {
        setTitle(text);
    }

    @Override
    public void handleDialogDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean isRealName() {
        return false;
    }

    /** The alert stays when the game stops. */
    @Override
    public boolean handleOnStop() {
        return false;
    }

    @Override
    public void initRealName() {
        // Not a real-name dialog: nothing to set up.
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    public float getPadScaleSize() {
        return 1.0f;
    }

    @Override
    public void initDialogAdapter() {
        // The alert lays itself out; it takes no dialog adapter.
    }
}
