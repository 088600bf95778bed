/*
 * Shows a bottom-style permission prompt that cannot be cancelled. It has a message, a hint chosen
 * by system version, accept and reject buttons, and an optional no-remind checkbox. Both buttons
 * go through OnClickListenerWrapper, which reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the
 * caller's listener and then dismisses the dialog. Dismissing sets mIsDismissed. The title and
 * checkbox fields stay null until initView runs, and setTitle, isChecked and setChecked all read
 * them.
 */
package com.vivo.hybrid.game.jsruntime.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vivo.hybrid.common.utils.RomVersionUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.utils.FontSizeUtils;

/**
 * 游戏权限弹框
 */
public class GamePermissionDialog extends AbstractGameDialog implements Checkable {

    private static final String TAG = "GamePermissionDialog";
    /**
     * Threshold for the hint text, compared with a strict greater-than.
     */
    private static final double ROM_4_5 = 4.5;

    private Button mAcceptButton;
    private Button mRejectButton;
    private CheckBox mCheckBox;
    private TextView mMessage;
    private TextView mTitle;
    private TextView mHint;
    private String mMsg;
    /**
     * When false, the checkbox gets GONE and takes no layout space. It still exists, so isChecked
     * and setChecked keep working on it.
     */
    private boolean mEnableCheckBox;
    private DialogInterface.OnClickListener mOnClickListener;
    /**
     * Set by every dismiss, whether from a button or from elsewhere, and never reset, so it stays
     * true even if the dialog is shown again.
     */
    private boolean mIsDismissed;

    public GamePermissionDialog(Activity activity, String msg, DialogInterface.OnClickListener listenner, boolean enableCheckBox) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameBottomDialogStyle);

        mMsg = msg;
        mEnableCheckBox = enableCheckBox;
        mOnClickListener = listenner;
        mNoFullScreen = true;
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_permission_dialog, null);
    }

    @Override
    protected void initView() {
        // Neither the back key nor an outside touch closes the dialog, so from the user's side
        // only the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mTitle = mView.findViewById(R.id.font_75s_title);
        mMessage = mView.findViewById(R.id.perm_message);
        mHint = mView.findViewById(R.id.hint_message);
        mAcceptButton = mView.findViewById(R.id.accept_button);
        mRejectButton = mView.findViewById(R.id.reject_button);
        mCheckBox = mView.findViewById(R.id.no_remind_checkbox);
        FontSizeUtils.limitFontSize(mActivity, mTitle, 3);
        FontSizeUtils.limitFontSize(mActivity, mMessage, 3);
        FontSizeUtils.limitFontSize(mActivity, mHint, 3);
        FontSizeUtils.limitFontSize(mActivity, mAcceptButton, 3);
        FontSizeUtils.limitFontSize(mActivity, mRejectButton, 3);
        FontSizeUtils.limitFontSize(mActivity, mCheckBox, 3);

        mMessage.setText(mMsg);
        mHint.setText(getHintText(mActivity));

        // Each wrapper carries its fixed button constant, so one caller listener can tell accept
        // from reject by the which argument.
        mAcceptButton.setOnClickListener(new OnClickListenerWrapper(mOnClickListener, DialogInterface.BUTTON_POSITIVE));
        mRejectButton.setOnClickListener(new OnClickListenerWrapper(mOnClickListener, DialogInterface.BUTTON_NEGATIVE));

        if (!mEnableCheckBox) {
            mCheckBox.setVisibility(View.GONE);
        }
    }

    private String getHintText(Context context) {
        String strHint;
        // Example: a version of 5.0 picks game_permission_dialog_hint, while exactly 4.5 or 4.0
        // picks the under_rom_4_5 string.
        if (RomVersionUtils.getRomVersion() > ROM_4_5) {
            strHint = context.getResources().getString(R.string.game_permission_dialog_hint);
        } else {
            strHint = context.getResources().getString(R.string.game_permission_dialog_hint_under_rom_4_5);
        }
        return strHint;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The flag is set before super.dismiss, so it already reads true for anything that runs
        // during dismissal.
        mIsDismissed = true;
        super.dismiss();
    }

    public boolean isDismissed() {
        return mIsDismissed;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checkBox) {
        mCheckBox.setChecked(checkBox);
    }

    private class OnClickListenerWrapper implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private int whichButton;

        public OnClickListenerWrapper(DialogInterface.OnClickListener listener, int which) {
            this.listener = listener;
            this.whichButton = which;
        }

        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, so it can still read isChecked while the dialog is
            // showing. A null listener just closes the dialog.
            if (listener != null) {
                listener.onClick(GamePermissionDialog.this, this.whichButton);
            }
            dismiss();
        }
    }
}
