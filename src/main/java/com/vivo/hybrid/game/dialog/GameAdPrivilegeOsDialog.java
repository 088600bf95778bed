/*
 * Shows an ad-privilege tip in one of two forms chosen by privilegeType: type 3 tells a logged-out
 * user and offers the account page, and any other type offers to launch targetPackage. The type
 * fixes the message, the button texts, what each button does and which report event is sent.
 * show() registers a lifecycle listener with the game runtime and dismiss() removes it again. When
 * the host stops, type 3 always closes and asks refreshCallBack to refresh, while other types
 * close only in offscreen render mode. The dismiss listener completes the "GameAdPrivilege" task
 * in the task queue.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameAdPrivilegeOsDialog extends AbstractGameOsBuilder {

    /**
     * Only the value 3 is told apart; every other value takes the probation branch wherever the
     * type is checked.
     */
    private final int privilegeType;
    private final Activity activity;
    private final String targetPackage;
    /**
     * Optional; each use is null-checked, so not setting it only skips the refresh.
     */
    private GameAdPrivilegeDialog.IRefreshCallBack refreshCallBack;

    /**
     * Held in a field so that the same instance added in show() is the one removed in dismiss().
     */
    LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onStop() {
            // type 3: logged-out tips
            if (privilegeType == 3) {
                // dismiss() also unregisters this listener, so it will not fire again after this
                // stop.
                dismiss();
                if (refreshCallBack != null) {
                    refreshCallBack.refresh();
                }
            } else {
                if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                    dismiss();
                }
            }
        }
    };


    public GameAdPrivilegeOsDialog(Activity activity, int privilegeType, String targetPackage) {
        super(activity);
        this.privilegeType = privilegeType;
        this.activity = activity;
        this.targetPackage = targetPackage;
        initDialog();
    }

    public void setRefreshCallBack(GameAdPrivilegeDialog.IRefreshCallBack callBack) {
        this.refreshCallBack = callBack;
    }

    private void initDialog() {
        setIcon(R.drawable.ad_privilege_os_icon);
        setTitle(R.string.ad_privilege_tips_header);
        int msg;
        int positive;
        int negative;
        if (privilegeType == 3) {
            msg = R.string.ad_privilege_tips_login_out;
            positive = R.string.ad_privilege_tips_positive;
            negative = R.string.ad_privilege_tips_negative;
        } else {
            msg = R.string.ad_privilege_tips_probation;
            positive = R.string.ad_privilege_tips_probation_positive;
            negative = R.string.ad_privilege_tips_probation_negative;
        }
        // If building the HTML message throws, the error is logged and the dialog is still built
        // with its buttons but without the message.
        try {
            setVigourMessageCustom(Html.fromHtml(getContext().getString(msg)));
        } catch (Exception e) {
            LogUtils.logError("GameAdPrivilegeOsDialog", "setVigourMessageCustom failed", e);
        }
        setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 3 opens the account page and reports event 00226|068; a missing
                        // start source becomes empty strings in the report.
                        if (privilegeType == 3) {
                            GameAccountManager.toVivoAccount(activity);

                            Source startSource = GameRuntime.getInstance().getStartSource();
                            Map<String, String> reportData = new HashMap<>();
                            reportData.put("package", GameRuntime.getInstance().getAppId());
                            reportData.put("source_pkg", startSource != null ? startSource.getPackageName() : "");
                            reportData.put("source_type", startSource != null ? startSource.getType() : "");
                            GameReportHelper.reportSingle(activity, "00226|068", reportData, false);
                        } else {
                            // With a null or empty target, nothing is launched and no refresh is
                            // asked for, but the click is still reported below.
                            if (!TextUtils.isEmpty(targetPackage)) {
                                GameStartHelper.launchApp(activity, targetPackage);
                                if (refreshCallBack != null) {
                                    refreshCallBack.refresh();
                                }
                            }

                            Source startSource = GameRuntime.getInstance().getStartSource();
                            Map<String, String> reportData = new HashMap<>();
                            reportData.put("package", GameRuntime.getInstance().getAppId());
                            reportData.put("source_pkg", startSource != null ? startSource.getPackageName() : "");
                            reportData.put("source_type", startSource != null ? startSource.getType() : "");
                            GameReportHelper.reportSingle(activity, "00229|068", reportData, false);
                        }
                    }
                });


        setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (privilegeType == 3) {
                    // Both close reports are made with isConfirm false, so close_type is always
                    // "1" from this button.
                    reportPrivilegeClose(getContext(), false);
                    // Type 3 declining also stores, in the ad-control store, that tips of type 3
                    // were shown.
                    GameAdControlMmkvStore.getInstance().setAdPrivilegeTipsShow(
                            activity, 3);
                } else {
                    reportProbationClose(activity, false);
                }
            }
        });

        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismiss routed through the base listener, so the queued task is
                // completed whichever way the dialog closed.
                TaskQueue.getInstance().complete("GameAdPrivilege");
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        // Reset to false on every show, overriding whatever a caller set earlier.
        mIsOutsideDismiss = false;
        // Registered before the dialog appears, so a stop that happens while the dialog is opening
        // is still handled.
        GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        return super.show();
    }

    @Override
    public void dismiss() {
        GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
        super.dismiss();
    }


    /**
     * Reports event 00225|068; close_type is "0" when isConfirm is true and "1" otherwise, and a
     * null start source gives empty source fields.
     */
    private void reportPrivilegeClose(Context context, boolean isConfirm) {
        Source startSource = GameRuntime.getInstance().getStartSource();
        Map<String, String> reportData = new HashMap<>();
        reportData.put("package", GameRuntime.getInstance().getAppId());
        reportData.put("source_pkg", startSource != null ? startSource.getPackageName() : "");
        reportData.put("source_type", startSource != null ? startSource.getType() : "");
        reportData.put("close_type", isConfirm ? "0" : "1");
        GameReportHelper.reportSingle(context, "00225|068", reportData, false);
    }

    /**
     * Same report shape as reportPrivilegeClose, but it reports event 00228|068 for the probation
     * tip.
     */
    private void reportProbationClose(Context context, boolean isConfirm) {
        Source startSource = GameRuntime.getInstance().getStartSource();
        Map<String, String> reportData = new HashMap<>();
        reportData.put("package", GameRuntime.getInstance().getAppId());
        reportData.put("source_pkg", startSource != null ? startSource.getPackageName() : "");
        reportData.put("source_type", startSource != null ? startSource.getType() : "");
        reportData.put("close_type", isConfirm ? "0" : "1");
        GameReportHelper.reportSingle(context, "00228|068", reportData, false);
    }
}
