/*
 * Shows the trial-player notice: a header resource, a line break and gameTitle, parsed as HTML.
 * The positive button hands the confirmButton captured in show() to onConfirmListener. The
 * negative button opens real-name management and reports a click with pop_type "2". show() sets
 * the real-name flag, reports exposure "00384|068" before the base show, then makes the dialog
 * cancelable and routes back presses to dismiss(). Both the dismiss() override and the dismiss
 * listener clear the flag.
 */
package com.vivo.hybrid.game.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.util.HashMap;
import java.util.Map;

public class TouristEnterDialog extends AbstractGameOsBuilder {

    /**
     * Positive button captured in show(); the positive click passes this field, not a fresh
     * lookup.
     */
    private VButton confirmButton;

    public TouristEnterDialog(Context context, String gameTitle) {
        super(context);
        mDialogTag = "RealnameTouristEnterOsDialog";
        initRealName();
        setupDialog(gameTitle);
    }

    private void setupDialog(String gameTitle) {
        mIsOutsideDismiss = false;
        setTitle(R.string.tourist_experience_mode);
        String next = "<br/>";
        String message = getContext().getResources().getString(R.string.tourist_enter_header).concat(next).concat(gameTitle);
        // Message text, title resource and button labels are all fixed here, before show().
        setVigourMessageCustom(Html.fromHtml(message));
        setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(confirmButton);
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
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                }
                // pop_type "2" tags the trial-player notice in both the click and exposure
                // reports.
                params.put("pop_type", "2");//类型 2 试用玩家弹窗
                params.put("btn_name", "1");//点击按钮名称 1 实名认证管理
                GameReportHelper.reportSingle(getContext(), "00385|068", params, false);
            }
        });

        // Covers dismissals that do not go through the dismiss() override, such as an outside tap.
        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 关闭实名弹窗
                GameRuntime.getInstance().setRealnameShow(false);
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
        params.put("pop_type", "2");//类型 2 试用玩家弹窗
        GameReportHelper.reportSingle(getContext(), "00384|068", params, false);
        // Everything after this acts on the shown dialog and is skipped if super.show() returns
        // null.
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            // After the base show, the shown dialog is set to cancel on an outside tap and on
            // back.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            dialog.setOnDialogBackPressedListener(new VAlertDialog.BackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    // Back goes through this class's dismiss(), so the real-name flag is cleared.
                    TouristEnterDialog.this.dismiss();
                    return false;
                }
            });
        }
        return dialog;
    }

    /**
     * Calls dismiss() through this class's override, which also clears the real-name flag.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
}
