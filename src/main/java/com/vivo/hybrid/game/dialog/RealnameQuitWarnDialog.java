/*
 * Shows the anti-addiction warning: a greeting resource, a line break, then gameTitle, all parsed
 * as HTML. The positive button forwards to onConfirmListener. The negative button opens real-name
 * management and reports click event "00385|068" with pop_type "1". An on-show listener asks
 * ShieldAppRealNameManager to show its tip dialog each time the dialog appears. Before calling the
 * base show, show() sets the real-name flag, reports exposure "00384|068" with pop_type "1" and
 * left-aligns the message view. dismiss() clears the flag after the base dismiss.
 */
package com.vivo.hybrid.game.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;

import java.util.HashMap;
import java.util.Map;

public class RealnameQuitWarnDialog extends AbstractGameOsBuilder {

    public RealnameQuitWarnDialog(Context context, String gameTitle) {
        super(context);
        mDialogTag = "RealnameQuitWarnOsDialog";
        initRealName();
        setupDialog(gameTitle);
    }

    private void setupDialog(String gameTitle) {
        mIsOutsideDismiss = false;
        setTitle(R.string.indulg_game_mode);
        // HTML line break, so the title renders on its own line under the greeting.
        String next = "<br/>";
        setVigourMessageCustom(Html.fromHtml(getContext().getResources().getString(R.string.dear_game_user).concat(next).concat(gameTitle)));
        setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(getDialog().getButton(AlertDialog.BUTTON_POSITIVE));
                }
            }
        });

        setNegativeButton(R.string.realname_manage_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickRealnameManageBtn();
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppId());
                Source source = GameRuntime.getInstance().getStartSource();
                // The source fields are included only when the runtime has a start source.
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                }
                params.put("pop_type", "1");//弹窗类型
                params.put("btn_name", "1");//点击按钮名称 1 实名认证管理
                GameReportHelper.reportSingle(getContext(), "00385|068", params, false);
            }
        });

        // Registered during setup, so the tip request follows every display of this dialog, not
        // only the first.
        setOnDialogShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ShieldAppRealNameManager.getInstance().showShieldAppTipDialog(true);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 关闭实名弹窗
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public VAlertDialog show() {
        // 显示实名弹窗
        GameRuntime.getInstance().setRealnameShow(true);
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", "1");//弹窗类型
        GameReportHelper.reportSingle(getContext(), "00384|068", params, false);
        // Fetched before super.show(); if it is null at that point, the gravity is left unchanged.
        TextView textView = getCustomMessageTextView();
        if (textView != null) {
            textView.setGravity(Gravity.LEFT);
        }
        return super.show();
    }
}
