/*
 * Shows the real-name hint dialog. Its confirm button uses the base class's confirm listener, and
 * its exit button forwards to a listener supplied by the caller. The title, statement and button
 * texts are base-class fields, and the statement is rendered as HTML with clickable links. show
 * and dismiss set and clear the runtime's real-name-showing flag.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;

public class RealnameQuitHintDialog extends AbstractGameDialog {
    private static final String TAG = "RealnameQuitHintDialog";

    /**
     * Read at click time, so a listener set after the view is built still takes effect. With none
     * set, the exit button does nothing.
     */
    protected View.OnClickListener mOnExitBtnListener;

    public RealnameQuitHintDialog(Activity activity, String pkg) {
        super(activity, pkg, GameRuntime.getInstance().getAppId());
        // The tag is assigned before initRealName runs.
        mDialogTag = TAG;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_quit_hint_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_quit_hint_dialog, null);
        }
    }

    @Override
    protected void initView() {
        final TextView titleTv = mView.findViewById(R.id.font_75s_title);
        TextView statementTv = mView.findViewById(R.id.tv_realname_quit_warn_statement);
        Button exitBtn = mView.findViewById(R.id.btn_realname_exit);
        Button confirmBtn = mView.findViewById(R.id.btn_realname_register_goto);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        if (statementTv != null && !z.a(statementText)) {
            statementTv.setText(Html.fromHtml(statementText));
            // Lets links inside the HTML statement respond to taps.
            statementTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (confirmBtn != null) {
            confirmBtn.setText(confirmText);
            confirmBtn.setOnClickListener(onConfirmListener);
        }
        if (exitBtn != null) {
            exitBtn.setText(exitText);
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the caller's listener runs; this handler does not dismiss the dialog
                    // itself.
                    if (mOnExitBtnListener != null) {
                        mOnExitBtnListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setOnExitBtnListener(View.OnClickListener listener) {
        mOnExitBtnListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
    }
}
