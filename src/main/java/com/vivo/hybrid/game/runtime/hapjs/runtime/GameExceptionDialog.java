/*
 * Shows a dialog that cannot be cancelled when the running game hits one of the numbered error
 * kinds, and pauses the game root view while the dialog is up. show() pauses the view and reports
 * the error kind and message. The buttons then finish the activity, or finish it and send the host
 * a Hybrid request to reload the game or to clear data for the subpackage kind; the request's
 * callback kills the process. dismiss() resumes the root view once, and only while the activity is
 * still alive.
 */
package com.vivo.hybrid.game.runtime.hapjs.runtime;

import android.app.Activity;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vivo.d.a.a_2;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

public class GameExceptionDialog extends AbstractGameDialog {
    private static final String TAG = "GameExceptionDialog";

    /**
     * Error kind codes passed as type. reportExceptionShow sends the code as abnormal_type, and
     * the button handlers treat only EXCEPTION_ANR and EXCEPTION_SUBPKG differently.
     */
    public static final int EXCEPTION_JS = 0;

    /**
     * 内存不足异常
     */
    public static final int EXCEPTION_LOW_MEMORY = 1;

    /**
     * 分包加载异常
     */
    public static final int EXCEPTION_SUBPKG = 2;

    /**
     * ANR异常(引擎卡死)
     */
    public static final int EXCEPTION_ANR = 3;
    /**
     * GL异常
     */
    public static final int EXCEPTION_GL_ERROR = 4;
    /**
     * 发生OOM异常
     */
    public static final int EXCEPTION_OOM = 5;
    /**
     * webview异常
     */
    public static final int EXCEPTION_WEBVIEW = 6;

    public static final int KEY_ONLY_UPDATE_RELOAD = 3;

    /**
     * Used as the title only when mNeedShow is true. It is always the report log, and an empty
     * message suppresses the report.
     */
    private String mErrorMsg;
    private GameRootView mGameRootView;
    /**
     * Set once dismiss() has resumed the root view, so a later dismiss does not resume it again.
     */
    private boolean mIsResume;
    /**
     * -1 means no kind, and reportExceptionShow sends nothing for it.
     */
    private int mType = -1;
    /**
     * When true, the raw error message becomes the title and the clear-data row is hidden.
     */
    private boolean mNeedShow;

    /**
     * The root view is read from the runtime singleton here. If it is null at this point, show and
     * dismiss skip the pause and the resume.
     */
    public GameExceptionDialog(Activity activity, String pkgName, int type, String errorMsg, boolean needShow) {
        super(activity, pkgName, R.style.GameBottomDialogStyle);
        mGameRootView = GameRuntime.getInstance().getGameRootView();
        mErrorMsg = errorMsg;
        mNeedShow = needShow;
        mType = type;
    }

    @Override
    protected void onInflate() {
        // Back presses and outside taps cannot close the dialog, so it closes only through its
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mView = getLayoutInflater().inflate(R.layout.game_exception_dialog, null);
    }

    @Override
    public void show() {
        // Any exception from showing, pausing or reporting is logged and swallowed. If
        // super.show() throws, the view is not paused and no report is sent.
        try {
            a_2.b(TAG, "GameExceptionDialog mErrorMsg:" + mErrorMsg + " mNeedShow:" + mNeedShow + " mType:" + mType);
            super.show();
            if (mGameRootView != null) {
                mGameRootView.onActivityPause();
            }
            reportExceptionShow(mType, mErrorMsg);
        } catch (Exception e) {
            a_2.f(TAG, "mGameGLSurfaceView.onPause failed!");
        }
    }

    @Override
    protected void initView() {
        // The clear-data option is offered only when the stored game-account preference for this
        // package is true and the raw message is not shown. For example, a true preference with
        // mNeedShow false gives true, so the checkbox row stays visible and its state goes into
        // the reload request.
        final boolean isGameAccount = PreferenceUtils.getGameAccount(mActivity, mPkgName) && !mNeedShow;
        Button confirmBtn = mView.findViewById(R.id.exception_confirm);
        Button cancelBtn = mView.findViewById(R.id.exception_cancel);
        confirmBtn.setText(R.string.exception_dialog_reload);
        final CheckBox clearDataCheckBox = mView.findViewById(R.id.exception_clear_data_checkbox);
        View clearDataView = mView.findViewById(R.id.exception_clear);
        Button exitBtn = mView.findViewById(R.id.exception_exit_icon);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the dismissal time on the runtime. This button leaves the activity
                // running.
                GameRuntime.getInstance().setExceptionDialogLastTime(System.currentTimeMillis());
                GameExceptionDialog.this.dismiss();
            }
        });

        final TextView textViewTitle = mView.findViewById(R.id.font_75s_title);
        if (mNeedShow) {
            textViewTitle.setText(mErrorMsg);
        } else {
            textViewTitle.setText(R.string.exception_dialog_content);
        }
        if (!isGameAccount) {
            clearDataView.setVisibility(View.GONE);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameExceptionDialog.this.isShowing()) {
                    GameExceptionDialog.this.dismiss();
                }

                // The activity is read from the runtime at click time. Result "0" is reported for
                // every kind except ANR, and then the activity is finished unless it is already
                // finishing.
                Activity currentActivity = GameRuntime.getInstance().getActivity();
                if (mType != EXCEPTION_ANR) {
                    GameLauncherReportHelper.reportGameJsExceptionResult(currentActivity, "0");
                }
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    currentActivity.finish();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameExceptionDialog.this.isShowing()) {
                    GameExceptionDialog.this.dismiss();
                }

                // Result "1" is reported here for every kind except ANR.
                Activity currentActivity = GameRuntime.getInstance().getActivity();
                if (mType != EXCEPTION_ANR) {
                    GameLauncherReportHelper.reportGameJsExceptionResult(
                            currentActivity, "1");
                }
                // Subpackage errors finish the activity and send gameClearData with type 3 instead
                // of a reload. The process is killed when the request calls back, whatever the
                // status. With no current activity, the dialog's context carries the request.
                if (mType == EXCEPTION_SUBPKG) {
                    if (currentActivity != null) {
                        currentActivity.finish();
                    }
                    Request clearDataRequest = new Request("gameClearData");
                    clearDataRequest.addParam("packageName", mPkgName);
                    clearDataRequest.addParam("type", 3);
                    Hybrid.execute(currentActivity != null ? currentActivity : getContext(), clearDataRequest, new Hybrid.Callback() {
                        @Override
                        public void callback(int status, String s) {
                            AutoKillHelper.getInstance().performKill(true);
                        }
                    });
                } else {
                    // Reload happens only when an activity is current and not finishing; otherwise
                    // the dialog just closes. processId carries this process's pid. needClearData
                    // is true only when the option was offered and the box is checked.
                    if (currentActivity != null && !currentActivity.isFinishing()) {
                        currentActivity.finish();
                        Request reloadRequest = new Request("reloadGame");
                        reloadRequest.addParam("packageName", mPkgName);
                        reloadRequest.addParam("processId", Process.myPid());
                        reloadRequest.addParam("needClearData", isGameAccount && clearDataCheckBox.isChecked());
                        Hybrid.execute(currentActivity, reloadRequest, new Hybrid.Callback() {
                            @Override
                            public void callback(int status, String s) {
                                //杀死进程
                                AutoKillHelper.getInstance().performKill(true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds one report containing the app id, the start source's package and type when a source
     * exists, the version code when app info exists, and the kind and message. It sends nothing
     * when type is -1 or the message is null or empty.
     */
    public static void reportExceptionShow(int type, String errorMsg) {
        if (type != -1 && !TextUtils.isEmpty(errorMsg)) {
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("package", GameRuntime.getInstance().getAppId());
            if (GameRuntime.getInstance().getStartSource() != null) {
                reportMap.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
                reportMap.put("source_type", GameRuntime.getInstance().getStartSource().getType());
            }
            if (GameRuntime.getInstance().getAppInfo() != null) {
                reportMap.put("package_version", String.valueOf(GameRuntime.getInstance().getAppInfo().getVersionCode()));
            }
            reportMap.put("abnormal_type", String.valueOf(type));
            reportMap.put("abnormal_log", errorMsg);
            GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                    "00343|068", reportMap, false);
        }
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first. The root view is then resumed at most once per dialog, and
        // not when the activity is destroyed or finishing. Exceptions are logged and swallowed.
        super.dismiss();
        try {
            if (mGameRootView != null && !mIsResume && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                mGameRootView.onActivityResume();
                mIsResume = true;
            }
        } catch (Exception e) {
            a_2.f(TAG, "mGameGLSurfaceView.onActivityResume failed!");
        }
    }
}
