/*
 * Shows the real-name warning dialog with an HTML header and statement, a confirm button that uses
 * the base-class listener, and a manage button that also sends a click report. show sets the
 * runtime's real-name-showing flag and reports the showing with pop_type 1, which tells these
 * reports apart from the enter notice's pop_type 0; dismiss clears the flag. Each time the window
 * gains focus, it asks the shield-app manager to show its tip dialog.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;

import java.util.HashMap;
import java.util.Map;

public class RealnameQuitWarnDialog extends AbstractGameDialog {
    private static final String TAG = "RealnameQuitWarnDialog";
    private Button mRealnameManageBtn;

    public RealnameQuitWarnDialog(Activity activity, String pkg) {
        super(activity, pkg, GameRuntime.getInstance().getAppId());
        mDialogTag = TAG;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_quit_warn_dialog_landscape, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_quit_warn_dialog, null);
        }
    }

    @Override
    protected void initView() {
        final TextView titleTv = mView.findViewById(R.id.font_75s_title);
        TextView headerTv = mView.findViewById(R.id.tv_realname_quit_warn_header);
        TextView statementTv = mView.findViewById(R.id.tv_realname_quit_warn_statement);
        Button confirmBtn = mView.findViewById(R.id.btn_realname_quit_warn_goto);
        // This button is used without a null check, so both layouts need to contain it.
        mRealnameManageBtn = mView.findViewById(R.id.btn_realname_indulg_manage);
        if (titleTv != null) {
            titleTv.setText(title);
        }

        if (headerTv != null && !z.a(header)) {
            headerTv.setText(Html.fromHtml(header));
        }

        if (statementTv != null && !z.a(statementText)) {
            statementTv.setText(Html.fromHtml(statementText));
        }

        // Label and listener come from the base class. This dialog adds no handling of its own to
        // confirm.
        if (confirmBtn != null) {
            confirmBtn.setText(confirmText);
            confirmBtn.setOnClickListener(onConfirmListener);
        }
        mRealnameManageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the base handler runs, a click report with pop_type 1 and btn_name 1 is
                // sent, but not when the activity is finishing or destroyed.
                clickRealnameManageBtn();
                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    Map<String, String> reportMap = new HashMap<>();
                    reportMap.put("package", GameRuntime.getInstance().getAppId());
                    Source source = GameRuntime.getInstance().getStartSource();
                    if (source != null) {
                        reportMap.put("source_pkg", source.getPackageName());
                        reportMap.put("source_type", source.getType());
                    }
                    reportMap.put("pop_type", "1");
                    reportMap.put("btn_name", "1");
                    GameReportHelper.reportSingle(mActivity,
                            "00385|068", reportMap, false);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ShieldAppRealNameManager.getInstance().showShieldAppTipDialog(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the runtime flag that show() sets.
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
        // Reports the showing with pop_type 1, but not when the activity is finishing or
        // destroyed.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("package", GameRuntime.getInstance().getAppId());
            Source source = GameRuntime.getInstance().getStartSource();
            if (source != null) {
                reportMap.put("source_pkg", source.getPackageName());
                reportMap.put("source_type", source.getType());
            }
            reportMap.put("pop_type", "1");
            GameReportHelper.reportSingle(mActivity,
                    "00384|068", reportMap, false);
        }
    }
}
