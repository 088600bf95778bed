/*
 * Confirmation dialog shown after registration, with a reminder, the registered name and ID, a
 * go-to button and an exit icon, in portrait or landscape layouts. The setters only store values.
 * initView copies them into the views along with titleText, statementText and confirmText from the
 * base class, so they must be set before the view is built. Each view lookup is null-checked, so a
 * layout without a given view skips it. show and dismiss set GameRuntime's real-name-showing flag
 * to match visibility.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.view.os.GameOsButton;

/**
 * 注册后的确认实名窗口
 */
public class RealnameRegisterConfirmDialog extends AbstractGameOsDialog {
    private static final String TAG = "RealnameRegisterConfirmDialog";
    private String mRemind;
    private String mRegName;
    private String mRegId;
    protected View.OnClickListener onExitListener;

    public RealnameRegisterConfirmDialog(Activity context, String themeResId) {
        super(context, GameRuntime.getInstance().getAppId());
        // mDialogTag is set before initRealName runs.
        mDialogTag = TAG;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_register_confirm_dialog_landscape,
                    null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_register_confirm_dialog,
                    null);
        }
    }

    @Override
    protected void initView() {
        // The id names in this method come from the layouts chosen in onInflate; any of them may
        // be absent, which is why each is checked.
        TextView titleTxt = mView.findViewById(R.id.font_75s_title);
        TextView statementTxt = mView.findViewById(R.id.tv_realname_reg_confirm_statement);
        TextView remindTxt = mView.findViewById(R.id.tv_realname_reg_confirm_remind);
        GameOsButton gotoBtn = mView.findViewById(R.id.btn_realname_reg_confirm_goto);
        GameOsButton exitIcon = mView.findViewById(R.id.iv_realname_reg_confirm_exit_icon);
        TextView realName = mView.findViewById(R.id.et_realname_reg_confirm_name);
        TextView userCardId = mView.findViewById(R.id.et_realname_reg_confirm_id);

        if (titleTxt != null) {
            titleTxt.setText(titleText);
        }

        // An empty statementText leaves the layout's own text in place; otherwise Html.fromHtml
        // renders its markup.
        if (statementTxt != null && !TextUtils.isEmpty(statementText)) {
            statementTxt.setText(Html.fromHtml(statementText));
        }

        if (remindTxt != null) {
            // A null mRemind, name or id sets null text on its view.
            remindTxt.setText(mRemind);
        }

        if (gotoBtn != null) {
            gotoBtn.setText(confirmText);
            gotoBtn.setOnClickListener(onConfirmListener);
        }

        if (exitIcon != null) {
            // onExitListener stays null unless setOnExitListener was called before initView, and a
            // null listener gives the icon no click action.
            exitIcon.setOnClickListener(onExitListener);
        }

        if (realName != null) {
            realName.setText(mRegName);
        }

        if(userCardId != null) {
            userCardId.setText(mRegId);
        }
    }

    public void setRemind(String mRemind) {
        this.mRemind = mRemind;
    }

    public void setRegName(String mRegName) {
        this.mRegName = mRegName;
    }

    public void setRegId(String mRegId) {
        this.mRegId = mRegId;
    }

    public void setOnExitListener(View.OnClickListener exitListener) {
        this.onExitListener = exitListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The real-name flag is cleared after the base dismiss, and set after the base show in
        // show().
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
    }
}
