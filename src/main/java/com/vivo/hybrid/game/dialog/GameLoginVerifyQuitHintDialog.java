/*
 * Shows a titled hint with a login button and a close or reject button, choosing the message and
 * negative label from compulsiveLogin and closeOnly at construction. Login taps report "0" and are
 * forwarded to onConfirmListener. The negative button goes through onExit, which reports "1", then
 * either finishes the host Activity or reports a failed login, and always dismisses. reportShow
 * and reportButtonClick send analytics with the package, start source, compulsive flag and
 * dpSource, so setDpSource must be called first for dp_source to carry a value.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameLoginVerifyQuitHintDialog extends AbstractGameOsBuilder {

    private static final String TAG = "VerifyCode-GameLoginVerifyQuitHintDialog";

    private boolean closeOnly; //是不是只显示一个关闭按钮
    private boolean compulsiveLogin; // 是否强制登录

    private String dpSource;

    private Context context;

    public GameLoginVerifyQuitHintDialog(Context context, boolean compulsiveLogin, boolean closeOnly) {
        super(context);
        this.context = context;
        mDialogTag = TAG;
        this.compulsiveLogin = compulsiveLogin;
        this.closeOnly = closeOnly;
        initRealName();
        initDialog();
    }

    private void initDialog() {
        int negativeLabel;
        setTitle(R.string.vivo_verify_load_exit_hint_title);
        // compulsiveLogin is checked first, so when both flags are true the compulsive message and
        // the close label are used.
        if (compulsiveLogin) {
            setVigourDescriptionMessage(Html.fromHtml(getContext()
                    .getString(R.string.vivo_verify_load_exit_login_hint_2)));
            negativeLabel = R.string.close;
        } else if (closeOnly) {
            //只有一个关闭按钮，显示少字符的
            setVigourDescriptionMessage(Html.fromHtml(getContext()
                    .getString(R.string.vivo_verify_load_exit_login_hint)));
            negativeLabel = R.string.close;
        } else {
            setVigourDescriptionMessage(Html.fromHtml(getContext()
                    .getString(R.string.vivo_verify_load_exit_login_hint)));
            negativeLabel = R.string.reject_and_exit;
        }
        setPositiveButton(R.string.vivo_verify_load_exit_hint_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a confirm listener the tap neither reports nor does anything else.
                if (onConfirmListener != null) {
                    reportButtonClick("0");
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });
        setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onExit();
            }
        });
    }

    public void onExit() {
        reportButtonClick("1");
        LogUtils.logInfo(TAG, "exitBtn click.");
        // Finishes the game when login is compulsive, when the dialog is not close-only, or when
        // the manager's handleCloseHintCount returns true. Otherwise, including a null context, it
        // reports a failed login instead. For example, closeOnly true with compulsiveLogin false
        // finishes only if handleCloseHintCount allows it.
        if (context != null && (compulsiveLogin || !closeOnly || GameLoginVerifyCodeManager.getInstance().handleCloseHintCount())) {
            // If the condition holds but the context is not an Activity, nothing is finished and
            // no failure callback is sent.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            GameAccountManager.callbackLoginFailed();
        }
        dismiss();
    }

    /**
     * Changing this after construction affects onExit and the reports, but not the message or
     * label already set.
     */
    public void setCloseOnly(boolean closeOnly) {
        this.closeOnly = closeOnly;
    }

    public void setCompulsiveLogin(boolean compulsiveLogin) {
        this.compulsiveLogin = compulsiveLogin;
    }

    public void reportButtonClick(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        map.put("is_compulsive_login", compulsiveLogin ? "1" : "0");
        // dp_source is null unless setDpSource was called.
        map.put("dp_source", dpSource);
        map.put("btn_name", result);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00494|068", map, false);
    }

    public void reportShow() {
        Map<String, String> map = new HashMap<>();
        map.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        map.put("is_compulsive_login", compulsiveLogin ? "1" : "0");
        map.put("dp_source", dpSource);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00493|068", map, false);
    }

    public void setDpSource(String dpSource) {
        this.dpSource = dpSource;
    }
}
