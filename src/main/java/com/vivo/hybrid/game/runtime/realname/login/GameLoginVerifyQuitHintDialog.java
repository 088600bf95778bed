/*
 * Shows a hint dialog when the user tries to leave the login verification step, inflating a
 * landscape or portrait layout according to mIsLand. initView reads mIsNeedLogin to pick the
 * message and the exit button label, so setIsNeedLogin only affects the text if it is called
 * before initView runs. The exit button closes the dialog, and also finishes the host activity
 * unless login is needed.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.log.core.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;

public class GameLoginVerifyQuitHintDialog extends AbstractGameDialog {
    private static final String TAG = "VerifyCode-GameLoginVerifyQuitHintDialog";
    /**
     * Read both when the text is chosen and again when exit is clicked, so a later change still
     * alters the click behaviour.
     */
    private boolean mIsNeedLogin = false;
    protected View.OnClickListener mOnExitBtnListener;

    public GameLoginVerifyQuitHintDialog(Activity activity, String landConfirmRes) {
        super(activity, landConfirmRes, GameRuntime.getInstance().getAppId());
        mDialogTag = TAG;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_login_verify_code_quit_hint_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_login_verify_code_quit_hint, null);
        }
    }

    public void setIsNeedLogin(boolean isNeed) {
        mIsNeedLogin = isNeed;
    }

    @Override
    protected void initView() {
        TextView tv_msg = (TextView) mView.findViewById(R.id.login_verify_msg);
        Button exitBtn = (Button) mView.findViewById(R.id.login_verify_exit_btn);
        Button confirmBtn = (Button) mView.findViewById(R.id.login_verify_login_btn);
        if (mIsNeedLogin) {
            // The message string is parsed as HTML, so markup in the resource is rendered rather
            // than shown literally.
            tv_msg.setText(Html.fromHtml(mActivity.getString(R.string.vivo_verify_load_exit_login_hint)));
            exitBtn.setText(R.string.close);
        } else {
            tv_msg.setText(Html.fromHtml(mActivity.getString(R.string.vivo_verify_load_exit_hint_msg)));
        }
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log(TAG, "exitBtn click.");
                // With login needed, exit only dismisses the dialog and leaves the activity
                // running; otherwise the activity is finished first, then the dialog is dismissed.
                if (null != mActivity && !mIsNeedLogin) {
                    mActivity.finish();
                }
                dismiss();
            }
        });
        // If no confirm listener is set, the confirm button gets no click handler and does
        // nothing.
        if (onConfirmListener != null) {
            confirmBtn.setOnClickListener(onConfirmListener);
        }
    }
}
