/*
 * Builds and shows the error dialog raised when a game hits an exception, and runs whichever
 * recovery the user picks: exit, reload or clear data. The constructor's type picks the layout.
 * Type 7 gets only an exit button. Every other type gets a clear-data checkbox plus reload and
 * exit buttons. show() pauses the GameRootView, marks the exception as showing in GameRuntime and
 * reports the error. A dismiss listener and dismiss() each resume the view, sharing the
 * rootResumed guard. Reload and clear-data requests go to the Hybrid host, and its callback kills
 * this process.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameExceptionDialog extends AbstractGameOsBuilder {
    /**
     * Sent as the packageName parameter of both the gameClearData and the reloadGame requests.
     */
    protected String packageName;
    private String errorMsg;
    /**
     * When true the raw errorMsg is used as the title; otherwise a generic exception text is
     * shown.
     */
    private boolean needShow;
    /**
     * Stays -1 only if a caller passes -1, which makes reportAbnormal skip reporting. Type 7
     * selects the exit-only layout, type 2 the clear-data path, and type 3 suppresses the JS
     * exception result reports.
     */
    private int type = -1;
    /**
     * Assigned only in show() when the vigour checkbox is a VCheckBox; while null, the reload path
     * treats clear data as unchecked.
     */
    private VCheckBox clearDataCheckBox;
    /**
     * Set once the root view has been resumed, so the dismiss listener and dismiss() never resume
     * it twice; it is never reset.
     */
    private boolean rootResumed;
    /**
     * Captured once at construction; if GameRuntime has no root view yet, show() skips pausing and
     * the dismiss listener.
     */
    private GameRootView rootView;

    public GameExceptionDialog(Context context, String pkg, int type, String errorMsg, boolean needShow) {
        super(context);
        setup(pkg, type, errorMsg, needShow);
    }

    private void setup(String pkg, int type, String errorMsg, boolean needShow) {
        mIsOutsideDismiss = false;
        rootView = GameRuntime.getInstance().getGameRootView();
        this.errorMsg = errorMsg;
        this.needShow = needShow;
        this.packageName = pkg;
        this.type = type;
        if (needShow) {
            setTitle(errorMsg);
        } else {
            setTitle(R.string.exception_dialog_content);
        }
        // Type 7 overrides the title chosen above, and its only action besides close is exit.
        if (this.type == 7) {
            setTitle(R.string.recommend_tips_new);
            setMessage(R.string.exception_unity_game);
            setPositiveButton(R.string.reject_and_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getDialog().isShowing()) {
                        dismiss();
                    }
                    Activity activity = GameRuntime.getInstance().getActivity();
                    // Type 3 sends no result report; the exit buttons report "0" and reload
                    // reports "1".
                    if (GameExceptionDialog.this.type != 3) {
                        GameLauncherReportHelper.reportGameJsExceptionResult(activity, "0");
                    }
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        } else {
            setVigourCheckBoxMessage(R.string.exception_dialog_clear_data);
            setPositiveButton(R.string.exception_dialog_reload, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getDialog().isShowing()) {
                        dismiss();
                    }
                    final Activity activity = GameRuntime.getInstance().getActivity();
                    if (GameExceptionDialog.this.type != 3) {
                        GameLauncherReportHelper.reportGameJsExceptionResult(activity, "1");
                    }
                    // Type 2 finishes the activity even if it is already finishing, then asks the
                    // host to clear data (with type 3). When there is no activity it falls back to
                    // the dialog's context.
                    if (GameExceptionDialog.this.type == 2) {
                        if (activity != null) {
                            activity.finish();
                        }
                        Request clearData = new Request("gameClearData");
                        clearData.addParam("packageName", packageName);
                        clearData.addParam("type", 3);
                        Hybrid.execute(activity != null ? activity : getContext(), clearData, new Hybrid.Callback() {
                            @Override
                            public void callback(int code, String msg) {
                                // The process is killed whatever result code the host returns.
                                AutoKillHelper.getInstance().performKill(true);
                            }
                        });
                    } else if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                        Request reloadGame = new Request("reloadGame");
                        reloadGame.addParam("packageName", packageName);
                        reloadGame.addParam("processId", Process.myPid());
                        boolean clearData = clearDataCheckBox != null && clearDataCheckBox.isChecked();
                        reloadGame.addParam("needClearData", clearData);
                        Hybrid.execute(activity, reloadGame, new Hybrid.Callback() {
                            @Override
                            public void callback(int code, String msg) {
                                AutoKillHelper.getInstance().performKill(true);
                            }
                        });
                    }
                }
            });
            setNeutralButton(R.string.reject_and_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getDialog().isShowing()) {
                        dismiss();
                    }
                    Activity activity = GameRuntime.getInstance().getActivity();
                    if (GameExceptionDialog.this.type != 3) {
                        GameLauncherReportHelper.reportGameJsExceptionResult(activity, "0");
                    }
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
        // Closing records the time in GameRuntime and only dismisses: no report is sent and the
        // game keeps running.
        setNegativeButton(R.string.exception_btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 记录关闭弹窗的时间
                GameRuntime.getInstance().setExceptionDialogLastTime(System.currentTimeMillis());
                dismiss();
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        // The base dialog is shown first, and everything after runs inside a try, so any failure
        // is only logged and the dialog is still returned.
        final com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        try {
            GameRuntime.getInstance().setIsExceptionShow(true);
            LogUtils.logInfo("GameExceptionOsDialog", "GameExceptionDialog mErrorMsg:" + errorMsg + " mNeedShow:" + needShow + " mType:" + type);
            // Game rendering is paused while the dialog is up; the resume-on-dismiss listener is
            // attached only when there is a root view to resume.
            if (rootView != null) {
                rootView.onActivityPause();
                if (dialog != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                GameRuntime.getInstance().setIsExceptionShow(false);
                                if (rootView != null && !rootResumed) {
                                    rootView.onActivityResume();
                                    rootResumed = true;
                                }
                                // Because this listener is set directly on the dialog, listeners
                                // registered in mDismissListenerList are invoked from here in list
                                // order, and then mCommonAdapter is told about the dismissal.
                                if (null != mDismissListenerList && mDismissListenerList.size() > 0) {
                                    for (int i = 0; i < mDismissListenerList.size(); i++) {
                                        mDismissListenerList.get(i).onDismiss(dialog);
                                    }
                                }
                                mCommonAdapter.handleDismiss("GameExceptionOsDialog");
                            } catch (Exception e) {
                                LogUtils.logWtf("GameExceptionOsDialog", "mGameGLSurfaceView.onActivityResume failed!");
                            }
                        }
                    });
                }
            }
            // Runs on every show, subject to the type and empty-message filters in reportAbnormal.
            reportAbnormal(type, errorMsg);
            if (dialog != null) {
                // Touching outside and the back key are both disabled, so only the buttons close
                // the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                if (type != 7) { // unity类型游戏无复选框
                    // 获取下复选框，更新一下颜色
                    View checkBox = getVigourCheckBox();
                    if (checkBox instanceof VCheckBox) {
                        clearDataCheckBox = (VCheckBox) checkBox;
                        ((VCheckBox) checkBox).setTextColor(getContext().getResources().getColor(R.color.text_color_E02020));
                        ((VCheckBox) checkBox).setCheckBackgroundColor(getContext().getResources().getColor(R.color.text_color_FBC200));
                        ((VCheckBox) checkBox).setGravity(Gravity.CENTER);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameExceptionOsDialog", "mGameGLSurfaceView.onPause failed!");
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // Mirrors the dismiss listener: it clears the showing flag and resumes the root view
        // unless that has already happened.
        super.dismiss();
        try {
            GameRuntime.getInstance().setIsExceptionShow(false);
            if (rootView != null && !rootResumed) {
                rootView.onActivityResume();
                rootResumed = true;
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameExceptionOsDialog", "mGameGLSurfaceView.onActivityResume failed!");
        }
    }

    /**
     * Sends one abnormal event per call. For example, type 5 with error "boom" reports
     * abnormal_type "5" and abnormal_log "boom". Type -1, a null error or an empty error sends
     * nothing.
     */
    public static void reportAbnormal(int type, String error) {
        if (type == -1 || TextUtils.isEmpty(error)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("package", GameRuntime.getInstance().getAppId());
        // Source fields are added only when a start source exists, and the version only when app
        // info is loaded, so the map can hold just package, type and log.
        if (GameRuntime.getInstance().getStartSource() != null) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (GameRuntime.getInstance().getAppInfo() != null) {
            map.put("package_version", String.valueOf(GameRuntime.getInstance().getAppInfo().getVersionCode()));
        }
        map.put("abnormal_type", String.valueOf(type));
        map.put("abnormal_log", error);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00343|068", map, false);
    }
}
