/*
 * A game dialog in the bottom dialog style with a message and confirm and cancel buttons, which
 * loads a landscape or portrait layout depending on mIsLand. The constructor stores the message in
 * the inherited message field; initView renders it as HTML and attaches the inherited confirm and
 * cancel listeners to the buttons in whichever layout was inflated.
 */
package com.vivo.hybrid.game.feature.ad;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;

public class GameRewardedAdShortCutDialog extends AbstractGameDialog {
    private static final String TAG = "GameRewardedAdShortCutDialog";
    protected static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";

    public GameRewardedAdShortCutDialog(Activity activity, String message) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameBottomDialogStyle);
        this.message = message;
    }

    @Override
    protected void onInflate() {
        // mIsLand must already hold the orientation when onInflate runs; both layouts need the
        // view ids that initView looks up.
        if (mIsLand) {
            this.mView = this.getLayoutInflater().inflate(R.layout.game_rewarded_ad_shortcut_dlg_land, null);
        } else {
            this.mView = this.getLayoutInflater().inflate(R.layout.game_rewarded_ad_shortcut_dlg, null);
        }
    }

    @Override
    protected void initView() {
        Button cancelView = (Button) this.mView.findViewById(R.id.fs_short_cut_cancel);
        Button confirmView = (Button) this.mView.findViewById(R.id.fs_short_cut_confirm);
        TextView messageView = (TextView) this.mView.findViewById(R.id.fs_short_cut_message);
        // If a button is missing from the layout or its listener is still null, that step is
        // skipped instead of failing, and the button is left without a handler.
        if ((confirmView != null) && (onConfirmListener != null)) {
            confirmView.setOnClickListener(onConfirmListener);
        }
        if ((cancelView != null) && (onCancelListener != null)) {
           cancelView.setOnClickListener(onCancelListener);
        }
        if (messageView != null && !TextUtils.isEmpty(message)) {
            // Html.fromHtml reads tags in the message, so markup such as bold text shows styled; a
            // null or empty message leaves the layout's own text.
            messageView.setText(Html.fromHtml(message));
        }
    }

    @Override
    public void show() {
        super.show();
    }


}
