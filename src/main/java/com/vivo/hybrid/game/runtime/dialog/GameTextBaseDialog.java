/*
 * Shows a simple text dialog on top of AbstractGameDialog, passing the runtime orientation and app
 * id to the parent. It inflates a landscape or portrait layout, then fills the title, message and
 * button labels and attaches the confirm and cancel click listeners from inherited fields.
 */
package com.vivo.hybrid.game.runtime.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.log.util.LogUtils;

public class GameTextBaseDialog extends AbstractGameDialog {
    private static final String TAG = "GameTextBaseDialog";

    public GameTextBaseDialog(Activity activity) {
        super(activity, GameRuntime.getInstance().isLand() ? "landscape" : "portrait", GameRuntime.getInstance().getAppId());
    }

    @Override
    protected void onInflate() {
        // mIsLand comes from the parent class and selects the landscape layout variant.
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_text_base_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_text_base_dialog, null);
        }
    }

    @Override
    protected void initView() {
        try {
            // Empty or null texts leave the layout's default text in place.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) mView.findViewById(R.id.font_75s_title)).setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                ((TextView) mView.findViewById(R.id.message_text)).setText(message);
            }
            if (!TextUtils.isEmpty(confirmMessage)) {
                ((TextView) mView.findViewById(R.id.confirm_tv)).setText(confirmMessage);
            }
            if (!TextUtils.isEmpty(cancelMessage)) {
                ((TextView) mView.findViewById(R.id.cancel_tv)).setText(cancelMessage);
            }
            // Listeners are attached only when set, so an unset button has no click handler from
            // this class.
            if (onConfirmListener != null) {
                ((TextView) mView.findViewById(R.id.confirm_tv)).setOnClickListener(onConfirmListener);
            }
            if (onCancelListener != null) {
                ((TextView) mView.findViewById(R.id.cancel_tv)).setOnClickListener(onCancelListener);
            }
        } catch (Exception e) {
            // Any lookup or cast failure is logged, and the remaining fields are left unset.
            LogUtils.e(TAG, "initView failed", e);
        }
    }
}
