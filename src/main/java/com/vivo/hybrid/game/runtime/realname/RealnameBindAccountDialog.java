/*
 * Dialog that shows a user's name and ID card number and lets the user accept or reject binding,
 * with separate portrait and landscape layouts. initView joins mUserName and mUserCardId onto
 * string-resource prefixes, so setUserInfo has to be called before the view is built. The accept
 * and reject buttons reuse the base class's confirm and cancel listeners. show and dismiss set
 * GameRuntime's real-name-showing flag to match visibility.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;

/**
 * 确认绑定的实名弹窗
 */
public class RealnameBindAccountDialog extends AbstractGameOsDialog {
    private String mUserName;
    private String mUserCardId;

    public RealnameBindAccountDialog(Activity context, String themeResId) {
        super(context, themeResId);
        initRealName();
    }

    @Override
    protected void onInflate() {
        // mIsLand comes from the base class and picks the landscape layout.
        if (mIsLand) {
            mView = getLayoutInflater()
                    .inflate(R.layout.game_realname_bind_account_dialog_land, null);
        } else {
            mView = getLayoutInflater()
                    .inflate(R.layout.game_realname_bind_account_dialog, null);
        }
    }

    @Override
    protected void initView() {
        TextView tvStatementTips = mView.findViewById(R.id.tv_realname_bind_statement);
        // Html.fromHtml renders the markup held in the string resource.
        tvStatementTips.setText(Html.fromHtml(
                getContext().getResources().getString(R.string.realname_bind_account_tips)));

        TextView tvRealNameTips = mView.findViewById(R.id.tv_realname_bind_username);
        // Java string joining turns a null name or card id into the text "null".
        tvRealNameTips.setText(getContext().getString(R.string.realname_bind_name_pre) + mUserName);

        TextView tvUserCardTips = mView.findViewById(R.id.tv_realname_bind_usercardid);
        tvUserCardTips.setText(getContext().getString(R.string.realname_bind_cardid_pre) + mUserCardId);


        View acceptRealNameBtn = mView.findViewById(R.id.btn_realname_bind_accept);
        acceptRealNameBtn.setOnClickListener(onConfirmListener);
        View rejectRealNameBtn = mView.findViewById(R.id.btn_realname_bind_reject);
        rejectRealNameBtn.setOnClickListener(onCancelListener);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is cleared after the base dismiss runs, and set after the base show in show().
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
    }

    public void setUserInfo(String username, String userCardId) {
        mUserName = username;
        mUserCardId = userCardId;
    }
}
