/*
 * Account authorization prompt built on the base OS dialog. onInflate picks a landscape or
 * portrait layout. initView sets fixed title and tips texts and connects the accept and reject
 * buttons to the base class's confirm and cancel listeners. Touches outside the dialog do not
 * close it, and a back press is passed to the host activity.
 */
package com.vivo.hybrid.game.feature.account;

import android.app.Activity;
import android.widget.TextView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.logging.LogUtils;

public class GameAuthDialog extends AbstractGameOsDialog {

    private static final String TAG = "GameAuthDialog";

    public GameAuthDialog(Activity activity, String title, String message) {
        super(activity, message);
        mDialogTag = TAG;
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_auth_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_auth_dialog, null);
        }
    }

    @Override
    protected void initView() {

        setCanceledOnTouchOutside(false);
        GameOsButton acceptBtn = (GameOsButton) mView.findViewById(R.id.game_auth_accept);
        GameOsButton rejectBtn = (GameOsButton) mView.findViewById(R.id.game_auth_reject);
        TextView authTitle = (TextView) mView.findViewById(R.id.font_75s_title);
        authTitle.setText(R.string.game_auth_dialog_title);
        TextView authToast = (TextView) mView.findViewById(R.id.game_auth_tips);
        authToast.setText(R.string.game_auth_loading_dialog_tips);

        // Each button is connected only if the inflated layout contains it.
        if (acceptBtn != null) {
            acceptBtn.setOnClickListener(onConfirmListener);
        }
        if (rejectBtn != null) {
            rejectBtn.setOnClickListener(onCancelListener);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A back press is dropped when the activity is missing, destroyed or finishing, and
            // any error is logged and swallowed.
            if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                return;
            }
            mActivity.onBackPressed();
        } catch (Exception e) {
            LogUtils.logError(TAG, "onBackPressed", e);
        }
    }
}
