/*
 * Shows a two-button pay-update dialog. Its orientation, landscape or portrait, is read from the
 * game runtime when the dialog is constructed. The accept button fires the base class's confirm
 * listener and the reject button fires its cancel listener. Text on the message and both buttons
 * is capped with FontSizeUtils at level 3.
 */
package com.vivo.hybrid.game.feature.service.pay;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.utils.FontSizeUtils;

public class GamePayUpdateDialog extends AbstractGameDialog {
    private static final String TAG = "GamePayUpdateDialog";

    public GamePayUpdateDialog(Activity activity) {
        // Orientation is evaluated once here; a later rotation does not change the string given to
        // the base dialog.
        super(activity, GameRuntime.getInstance().isLand() ? "landscape" : "portrait", GameRuntime.getInstance().getAppId());
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_pay_update_dialog, null);
    }

    @Override
    protected void initView() {
        Button mSupportPay = mView.findViewById(R.id.game_pay_update_accept);
        Button mUnSupportPay = mView.findViewById(R.id.game_pay_update_reject);
        TextView mTvMessage = mView.findViewById(R.id.game_pay_update_tips);
        FontSizeUtils.limitFontSize(mActivity, mTvMessage, 3);
        FontSizeUtils.limitFontSize(mActivity, mSupportPay, 3);
        FontSizeUtils.limitFontSize(mActivity, mUnSupportPay, 3);

        if (mSupportPay != null)
            mSupportPay.setOnClickListener(onConfirmListener);

        if (mUnSupportPay != null)
            mUnSupportPay.setOnClickListener(onCancelListener);
    }

}
