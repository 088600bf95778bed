/*
 * Runs a step-by-step self-repair flow for the running game. A numeric step is kept in memory and
 * copied to a per-game MMKV store, so it survives the game being finished and relaunched: 0 idle,
 * 1 login check, 2 network error, 3 storage check, 4 backup prompt, 5 restore offer, 6 evaluation.
 * initFromStorage must run first; until then step changes stay in memory only. The public handle*
 * methods set the next step and re-enter execNextStep, while backup, restore and restart go out as
 * Hybrid requests that end the activity. A separate path zips chosen backup archives on a worker
 * thread and uploads them behind an atomic flag, and each stage reports analytics events.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.main.a.GameFixDataUploadDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.bean.FixSelfUploadBean;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.BeginFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.EvaluateFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.GuideFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.NetErrorDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.RestoreDataDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.StorageLessDialog;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.speedup.GameSpeedUp;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自修复功能.
 * 备份，还原等
 * 每一步都需要保存mmkv
 */
public class FixToolsManager {
    private static final String TAG = "FixToolsManager";

    /**
     * Current repair step; 0 means no repair is in progress, and every change goes through
     * updateNextStep so the store stays in step with it.
     */
    private int mNextStep = 0;
    /**
     * Anchor for the one-hour resume window in showFixGuide; set and persisted by handleBeginFix.
     */
    private long mBeginBackupTime = -1L;    // 开始备份的时间
    /**
     * Loaded from the store; step 5 offers a restore only when this is positive, and -1 means none
     * recorded.
     */
    private long mLastBackupTime = -1L;    // 备份成功的时间
    private FixSolvedListener mSolvedListener;
    /**
     * Null until initFromStorage runs; every write checks for null, so writes made before then are
     * lost on relaunch.
     */
    private MMKV mMMKV = null;

    /**
     * Guards uploadFixData against overlap; set on entry and cleared on each early exit, on a zip
     * failure or when the request completes.
     */
    private AtomicBoolean mUploading = new AtomicBoolean(false);

    private FixToolsManager() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once under the class-loading lock.
     */
    private static class SingletonHolder {
        private static FixToolsManager instance = new FixToolsManager();
    }

    /**
     * 更新下一步
     */
    private void updateNextStep(int nextStep) {
        // Updates memory first, then the store when one is loaded, so a later relaunch resumes
        // from the same step.
        LogUtils.i(TAG, "updateNextStep:" + nextStep);
        mNextStep = nextStep;
        MMKV mmkv = mMMKV;
        if (mmkv != null) {
            mmkv.encode("game_fix_self_next_step", mNextStep);
        }
    }

    /**
     * 获取管理器
     */
    public static FixToolsManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 加载mmkv里当前自修复状态
     */
    public void initFromStorage(Context context, String gameId) {
        // The store is opened per game id, so each game keeps its own step, backup time and
        // toolbar flag.
        mMMKV = GameMMKVStore.getFixBackupMMKV(context, gameId);
        MMKV kv = mMMKV;
        mNextStep = kv.decodeInt("game_fix_self_next_step", 0);
        mLastBackupTime = kv.decodeLong("game_fix_self_backup_time", -1L);
        mBeginBackupTime = kv.decodeLong("game_fix_self_begin_time");
        LogUtils.i(TAG, "init the next step:" + mNextStep + " mLastBackupTime:" + mLastBackupTime + " mBeginBackupTime:" + mBeginBackupTime);
    }

    /**
     * 是否需要展示自修复框
     */
    public boolean shouldShowFixToolbar() {
        // The toolbar flag is one-shot: it is read, then cleared at once, so the toolbar shows on
        // only one launch after a restart or a backup.
        if (!FixStateRecorder.getInstance().isFixEnabled()) {
            return false;
        }
        MMKV mmkv = mMMKV;
        if (mmkv == null) {
            return false;
        }
        boolean nextShow = mmkv.decodeBool("game_fix_toolbar_next_show", false);
        if (nextShow) {
            mMMKV.encode("game_fix_toolbar_next_show", false);
        }
        // Called for its side effect, so the start-source dialog can appear even when this method
        // returns false.
        showFixDialogIfNeed();
        LogUtils.d(TAG, "shouldShowFixToolbar nextShow:" + nextShow + " mNextStep:" + mNextStep);
        // Needs both an active step and the flag read before clearing; for example step 5 with the
        // flag true gives true, and step 0 gives false whatever the flag.
        return mNextStep != 0 && nextShow;
    }

    /**
     * 根据启动来源类型, 用户侧弹框
     */
    public void showFixDialogIfNeed() {
        if (!FixStateRecorder.getInstance().isFixEnabled()) {
            return;
        }
        // The launch source type picks the dialog; any other type, or no source, shows nothing.
        Source startSource = GameRuntime.getInstance().getStartSource();
        if (startSource == null) {
            return;
        }
        LogUtils.d(TAG, "showFixDialogIfNeed sourceType:" + startSource.getType());
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!isActivityAlive(activity)) {
            return;
        }
        // The upload-failed type is the one built into the notification link in
        // showUploadFailNotice, so tapping that notice reopens the upload dialog with the last
        // backup time.
        if ("gameFixFAQ".equals(startSource.getType())) {
            showFixGuide(activity);
            reportFixEvent00610(1001, null);
        } else if ("gameFixUploadFailed".equals(startSource.getType())) {
            new GameFixDataUploadDialog(activity, GameRuntime.getInstance().getAppId(), mLastBackupTime).show();
            reportFixEvent00610(1101, null);
        }
    }

    /**
     * 显示修复引导
     */
    public void showFixGuide(Context context) {
        // A repair begun less than an hour ago resumes where it stopped; abs() also counts a clock
        // set backwards as recent. Example: begun at T, now T+30 min at step 3, so execNextStep
        // re-checks storage. At T+2 h the step resets to 0 and the fresh guide shows.
        LogUtils.d(TAG, "showFixGuide mNextStep:" + mNextStep + " mBeginBackupTime:" + mBeginBackupTime);
        if (mNextStep != 0) {
            if (Math.abs(System.currentTimeMillis() - mBeginBackupTime) < 60 * 60 * 1000L) {
                // 1小时之内有效
                if (mNextStep == 6 ||
                        mNextStep == 5) {
                    showRestoreGuideDialog(context);
                } else {
                    execNextStep();
                }
                return;
            } else {
                updateNextStep(0);
            }
        }
        new GuideFixDialog(context).show();
    }

    /**
     * 开始自修复
     */
    public void showBackupGuideDialog(Context context) {
        new BeginFixDialog(context).show();
    }

    /**
     * 显示还原数据弹框
     */
    public void showSpeedUpDialog(Context context, long lastBackupTime) {
        new RestoreDataDialog(context, lastBackupTime).show();
    }

    /**
     * 还原数据后，评估修复结果
     */
    public void showRestoreGuideDialog(Context context) {
        new EvaluateFixDialog(context).show();
    }

    /**
     * 执行下一步
     */
    public void execNextStep() {
        // Each branch either shows a dialog and waits for a handle* call, or advances the step and
        // recurses; steps 0 and 6 have no branch and do nothing.
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!isActivityAlive(activity)) {
            return;
        }
        LogUtils.d(TAG, "execNext mNextStep:" + mNextStep + " mLastBackupTime:" + mLastBackupTime);
        if (mNextStep == 1) {
            // With no login dialog showing, the login check is skipped and the flow goes straight
            // to step 2 on a connect error, or to step 3 otherwise.
            if (!FixStateRecorder.getInstance().isLoginDialogShowing()) {
                updateNextStep(FixStateRecorder.getInstance().isConnectError()
                        ? 2 : 3);
                execNextStep();
                return;
            }
            // The callback runs later, when the recorder signals a repair is needed. The step-1
            // check stops it from advancing twice. It then restarts the game, so the chosen step
            // runs after the relaunch.
            FixStateRecorder.getInstance().setCallback(new FixStateRecorder.FixCallback() {
                @Override
                public void onFixNeeded() {
                    getInstance().reportFixEvent00610(3001, null);
                    if (mNextStep != 1) {
                        return;
                    }
                    updateNextStep(FixStateRecorder.getInstance().isConnectError()
                            ? 2 : 3);
                    invokeGameRestart();
                }
            });
            // Logged-in users get the password dialog, whose callback opens the account system;
            // others get the verification-code dialog.
            if (GameAccountManager2.getInstance(activity).isLogin()) {
                GameLoginVerifyCodeManager.getInstance().showGamePwdLoginDialog(false, 1,
                        new GameAccountManager.ILoginCallBack() {
                            @Override
                            public void callback() {
                                toAccountSystem(activity);
                            }
                        });
            } else {
                GameLoginVerifyCodeManager.getInstance().showGameLoginVerifyCodeDialog(false, 1);
            }
            getInstance().reportFixEvent00610(3000, null);
        } else if (mNextStep == 2) {
            // Waits for handleNetOperate, which moves to step 3 either way.
            new NetErrorDialog(activity).show();
        } else if (mNextStep == 3) {
            // Enough space skips to the backup prompt at once; otherwise the dialog waits for
            // handleStorageOperate, which moves to step 4 either way.
            if (isStorageEnough()) {
                updateNextStep(4);
                execNextStep();
            } else {
                new StorageLessDialog(activity).show();
            }
        } else if (mNextStep == 4) {
            showBackupGuideDialog(activity);
        } else if (mNextStep == 5) {
            long backupTime = mLastBackupTime;
            // With no backup time there is nothing to restore, so the step jumps to 6 without a
            // dialog; step 6 has no branch here, so evaluation waits for showFixGuide.
            if (backupTime <= 0) {
                updateNextStep(6);
                return;
            }
            showSpeedUpDialog(activity, backupTime);
        }
    }

    /**
     * 跳转账号系统
     */
    private static void toAccountSystem(Activity activity) {
        GameAccountManager.toVivoAccountSystem(activity);
    }

    /**
     * 判断存储空间
     */
    public boolean isStorageEnough() {
        // Checks the volume that holds the game activity's files directory.
        File file = GameRuntime.getInstance().getActivity().getFilesDir();
        StatFs statFs = new StatFs(file.getPath());
        //获取系统的可用存储空间
        long availableBlocks = statFs.getAvailableBytes();
        LogUtils.d(TAG, "isStorageEnough bytes:" + availableBlocks);
        // The threshold is 100 × 1024 × 1024 = 104,857,600 bytes; exactly that amount counts as
        // not enough.
        return availableBlocks > 100 * 1024 * 1024L;
    }

    /**
     * 用户开始修复游戏
     */
    public void handleBeginFix() {
        LogUtils.d(TAG, "handleBeginFix");
        FixStateRecorder.getInstance().markFixOpenedOnce();
        // The start time is stored before the step moves, so a relaunch sees both and can apply
        // the one-hour window.
        mBeginBackupTime = System.currentTimeMillis();
        MMKV mmkv = mMMKV;
        if (mmkv != null) {
            mmkv.encode("game_fix_self_begin_time", mBeginBackupTime);
        }
        updateNextStep(1);
        execNextStep();
    }

    /**
     * 修复游戏成功了
     */
    public void handleSolved() {
        // The listener is told before the step resets to 0, while getNextStep still returns the
        // old step.
        FixSolvedListener listener = mSolvedListener;
        if (listener != null) {
            listener.onSolved();
        }
        updateNextStep(0);
    }

    /**
     * 备份与清理数据
     */
    public void handleBackupAndClear() {
        LogUtils.d(TAG, "handleBackupAndClear");
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!isActivityAlive(activity)) {
            return;
        }

        // 开始加速.
        Set<String> whiteList = new HashSet<>();
        whiteList.add(activity.getPackageName());
        whiteList.add(GameRuntime.getInstance().getAppId());
        whiteList.add("com.vivo.minigamecenter");
        whiteList.add("com.vivo.quickgamecenter");

        // The speed-up runs alongside the backup request; the backup does not wait for its result,
        // and its callback only logs.
        GameSpeedUp.getInstance().startSpeedUp(activity, whiteList, new GameSpeedUp.SpeedUpListener() {
            @Override
            public void onSpeedUpFinished(boolean result, long cancelledSize) {
                FixToolsManager.onSpeedUpFinished(result, cancelledSize);
            }
        });

        invokeBackupAndClear();
    }

    /**
     * 加速结束
     */
    private static void onSpeedUpFinished(boolean result, long cancelledSize) {
        LogUtils.d(TAG, "onSpeedUpFinished isSuccess:" + result + " memoryRelease:" + cancelledSize);
    }

    /**
     * 用户继续修复，执行下一步
     * skip:true为跳过，false选修好了
     */
    public void handleNetOperate(boolean skip) {
        LogUtils.d(TAG, "handleNetOperate skip:" + skip);
        // Step 3 is stored either way: skip runs the storage check now, and otherwise the restart
        // runs it after relaunch.
        updateNextStep(3);
        if (skip) {
            execNextStep();
        } else {
            // 修好了,重启游戏
            invokeGameRestart();
        }
    }

    /**
     * 用户继续修复，执行下一步
     */
    public void handleStorageOperate(boolean skip) {
        LogUtils.d(TAG, "handleStorageOperate skip:" + skip);
        // Same pattern as handleNetOperate, but it stores step 4, so the backup prompt follows.
        updateNextStep(4);
        if (skip) {
            execNextStep();
        } else {
            // 修好了,重启游戏
            invokeGameRestart();
        }
    }

    /**
     * 修好了，重启游戏
     */
    private void invokeGameRestart() {
        LogUtils.d(TAG, "invokeGameRestart mNextStep:" + mNextStep);
        MMKV mmkv = mMMKV;
        // Sets the one-shot toolbar flag that shouldShowFixToolbar reads after relaunch; it is
        // written before the activity check, so it is kept even if no live activity remains.
        if (mmkv != null && mNextStep != 0) {
            // 次数归0的时候，不显示无障碍按钮
            mmkv.encode("game_fix_toolbar_next_show", true);
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!isActivityAlive(activity)) {
            return;
        }
        // The activity is finished first, then the host is asked to reload the game, identified by
        // this process id, with its data kept.
        activity.finish();
        Request request = new Request("reloadGame");
        request.addParam("packageName", GameRuntime.getInstance().getAppId());
        request.addParam("processId", android.os.Process.myPid());
        request.addParam("needClearData", false);
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String data) {
                LogUtils.d(TAG, "invokeGameRestart responseCode:" + code + " responseJson:" + data);
            }
        });
    }

    /**
     * 触发备份数据和清理数据
     */
    private void invokeBackupAndClear() {
        LogUtils.d(TAG, "invokeBackupAndClear mNextStep:" + mNextStep);
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!isActivityAlive(activity)) {
            return;
        }
        // The host does the backup and clearing; each response is reported as type 6100 with its
        // code and body before being handled.
        Request request = new Request("gameFixToBackupClear");
        request.addParam("packageName", GameRuntime.getInstance().getAppId());
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, final String responseJson) {
                LogUtils.d(TAG, "invokeBackupAndClear responseCode:" + responseCode + " responseJson:" + responseJson);
                HashMap<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("err_code", String.valueOf(responseCode));
                resultMap.put("err_msg", responseJson);
                getInstance().reportFixEvent00611(6100, resultMap);
                // On success the step moves to 5 and the toolbar flag is set, then the activity
                // ends and the process is killed, so the next launch offers the restore. -91, -92
                // and -93 each show their own toast, and any other code shows the generic error.
                if (responseCode == 0) {
                    updateNextStep(5);
                    if (mMMKV != null) {
                        mMMKV.encode("game_fix_toolbar_next_show", true);
                    }
                    activity.finish();
                    AutoKillHelper.getInstance().performKill(true);
                } else if (responseCode == -91) {
                    ToastUtils.makeToast(activity, R.string.game_fix_backup_in_service,
                            Toast.LENGTH_SHORT).show();
                } else if (responseCode == -92) {
                    ToastUtils.makeToast(activity, R.string.game_fix_backup_storage_large,
                            Toast.LENGTH_SHORT).show();
                } else if (responseCode == -93) {
                    ToastUtils.makeToast(activity, R.string.game_fix_backup_storage_less,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(activity, R.string.game_fix_backup_unknown_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 还原数据
     */
    public void invokeDataRestore(long backupTime) {
        LogUtils.d(TAG, "invokeDataRestore mNextStep:" + mNextStep + " backupTime:" + backupTime);
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!isActivityAlive(activity)) {
            return;
        }
        // The restore targets the backup folder named by backupTime; responses are reported as
        // type 6200.
        Request request = new Request("gameFixToDataRestore");
        request.addParam("packageName", GameRuntime.getInstance().getAppId());
        request.addParam("backupTime", backupTime);
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String responseJson) {
                LogUtils.d(TAG, "invokeDataRestore responseCode:" + responseCode + " responseJson:" + responseJson);
                HashMap<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("err_code", String.valueOf(responseCode));
                resultMap.put("err_msg", responseJson);
                getInstance().reportFixEvent00611(6200, resultMap);
                // Success moves to step 6 for evaluation after the process is killed and
                // relaunched; only -91 gets its own toast among failures.
                if (responseCode == 0) {
                    updateNextStep(6);
                    if (mMMKV != null) {
                        mMMKV.encode("game_fix_toolbar_next_show", true);
                    }
                    activity.finish();
                    AutoKillHelper.getInstance().performKill(true);
                } else if (responseCode == -91) {
                    ToastUtils.makeToast(activity, R.string.game_fix_backup_in_service,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(activity, R.string.game_fix_backup_unknown_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断游戏activity是否可用
     */
    private boolean isActivityAlive(Activity activity) {
        // All three checks are needed: a finishing or destroyed activity cannot host dialogs or
        // start requests.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 根据时间目录获取最新的备份时间
     */
    public long getLatestBackupTime(Context context, String packageName) {
        // Returns the largest number found after the 8-character "GameFix_" prefix among
        // subdirectories, or -1 when the folder is missing, empty or has no match. Example:
        // GameFix_100 and GameFix_250 give 250, and GameFix_abc fails to parse and is logged and
        // skipped.
        ApplicationContext appContext = new ApplicationContext(context, packageName);
        File backupPath = appContext.getFixBackupDir();
        long latest = -1;
        if (backupPath == null || !backupPath.exists()) {
            return -1;
        }
        File[] files = backupPath.listFiles();
        if (files == null || files.length == 0) {
            return -1;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }
            try {
                if (file.isDirectory() && fileName.startsWith("GameFix_")) {
                    latest = Math.max(latest, Long.parseLong(fileName.substring(8)));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "get backup time failed", e);
            }
        }
        LogUtils.i(TAG, "getLatestBackup pkgName:" + packageName + " maxTime:" + latest);
        return latest;
    }

    /**
     * 生成zip包，然后开始上传
     * backupTime: 自修复时的备份时间
     */
    public void uploadFixData(final Context context, final String packageName, final boolean gameFile,
                              final boolean gameDb, final long backupTime) {
        LogUtils.d(TAG, "upload pkgName:" + packageName + " uploadFile:" + gameFile +
                " uploadDb:" + gameDb + " backupTime:" +
                backupTime + " mUploading:" + mUploading);
        // Every exit reports type 6300 with a code: -1 busy, -2 nothing selected, -3 zip failed, 0
        // zip built; the server result follows later as 6301.
        final HashMap<String, String> resultMap = new HashMap<String, String>();
        // getAndSet claims the flag in one atomic step, so a second call made while an upload is
        // running gets the busy toast and returns.
        if (mUploading.getAndSet(true)) {
            ToastUtils.makeToast(context, R.string.game_fix_backup_in_service, Toast.LENGTH_SHORT).show();
            resultMap.put("err_code", "-1");
            getInstance().reportFixEvent00611(6300, resultMap);
            return;
        }
        // Choosing neither archive still counts as solved and shows success, and the flag is
        // released at once.
        if (!gameFile && !gameDb) {
            // 没有选择要上传的数据，直接提示成功.
            ToastUtils.makeToast(context, R.string.game_fix_data_upload_success, Toast.LENGTH_SHORT).show();
            handleSolved();
            mUploading.set(false);
            resultMap.put("err_code", "-2");
            getInstance().reportFixEvent00611(6300, resultMap);
            return;
        }
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                ApplicationContext applicationContext = new ApplicationContext(context, packageName);
                // The upload archive sits inside the folder for the given backup time; any old
                // copy is deleted first so the selected files go into a new archive and not into
                // an old one.
                File backupPath = new File(applicationContext.getFixBackupDir(), "GameFix_" + backupTime);
                File uploadZip = new File(backupPath, "game_upload.zip");
                if (uploadZip.exists()) {
                    uploadZip.delete();
                }
                try {
                    ZipParameters zipParams = new ZipParameters();
                    zipParams.setCompressionLevel(CompressionLevel.NORMAL);
                    // zip4j creates the archive on the first addFile; a missing game_file.zip or
                    // game_db.zip throws and lands in the catch below.
                    ZipFile extractor = new ZipFile(uploadZip);
                    if (gameFile) {
                        extractor.addFile(
                                new File(backupPath, "game_file.zip"), zipParams);
                    }
                    if (gameDb) {
                        extractor.addFile(
                                new File(backupPath, "game_db.zip"), zipParams);
                    }
                } catch (Exception e) {
                    // A failed zip removes the partial archive, releases the flag and falls back
                    // to the failure notice or toast.
                    LogUtils.e(TAG, "upload zip file error", e);
                    FileUtils.rmRF(uploadZip);
                    mUploading.set(false);
                    showUploadFailNotice(context, packageName);
                    resultMap.put("err_code", "-3");
                    getInstance().reportFixEvent00611(6300, resultMap);
                    return;
                }
                LogUtils.d(TAG, "upload request begin");
                // Code 0 here marks only that the archive was built; the server outcome is
                // reported separately.
                resultMap.put("err_code", "0");
                getInstance().reportFixEvent00611(6300, resultMap);
                HashMap req = new HashMap();
                req.put("pkgName", packageName);
                HttpClientFactory.create(context)
                        .params(req)
                        .multipart(true)
                        .method(0)
                        .addFile("file", "application/zip", uploadZip)
                        .url("https://quickgame.example/api/engine/uploadGameLog")
                        .responseType(FixSelfUploadBean.class)
                        .callback(new SimpleRequestCallback() {
                            @Override
                            public void onRequestFinish(Object response) {
                                // The response is cast to the type registered with responseType.
                                handleUploadSuccess((FixSelfUploadBean)response);
                            }

                            @Override
                            public void onRequestError(int code, String msg) {
                                LogUtils.d(TAG, "onRequestError code:" + code + " error:" + msg);
                                // Code 40109 shows only a toast; any other error shows the failure
                                // notice, which may relaunch the game into the upload dialog.
                                if (code == 40109) {
                                    ToastUtils.makeToast(context,
                                            R.string.game_fix_data_upload_too_many_toast, Toast.LENGTH_SHORT).show();
                                } else {
                                    showUploadFailNotice(context, packageName);
                                }
                                HashMap<String, String> resultMap = new HashMap<String, String>();
                                resultMap.put("err_code", String.valueOf(code));
                                resultMap.put("err_msg", msg);
                                getInstance().reportFixEvent00611(6301, resultMap);
                            }

                            public void handleUploadSuccess(FixSelfUploadBean response) {
                                LogUtils.d(TAG, "upload request success");
                                ToastUtils.makeToast(context, R.string.game_fix_data_upload_success, Toast.LENGTH_SHORT).show();
                                // A successful upload ends the repair through handleSolved and
                                // reports the file URL from the server response.
                                handleSolved();
                                HashMap<String, String> resultMap = new HashMap<String, String>();
                                resultMap.put("err_code", "0");
                                resultMap.put("err_msg", "");
                                resultMap.put("url", response.getFileUrl());
                                getInstance().reportFixEvent00611(6301, resultMap);
                            }

                            private void removeFile(File backupZip) {
                                FileUtils.rmRF(backupZip);
                            }

                            @Override
                            public void onRequestComplete() {
                                // The archive is deleted on a worker thread, but the flag is
                                // cleared here right away, and only here among the request
                                // callbacks.
                                WorkerThread.run(() -> {
                                    removeFile(uploadZip);
                                });
                                mUploading.set(false);
                            }
                        })
                        .execute();
            }
        });
    }

    private void showUploadFailNotice(Context context, String gameId) {
        // With the game's notifications off, a toast replaces the notice.
        if (!NotificationUtils.isAllNotificationEnable(context, gameId, "notification")) {
            ToastUtils.makeToast(context, R.string.game_fix_data_upload_fail_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // The link relaunches this game with the upload-failed source type, which
        // showFixDialogIfNeed turns into the upload dialog.
        String src = String.format(Locale.ENGLISH, "{packageName:%s,type:%s}",
                "com.vivo.hybrid", "gameFixUploadFailed");
        String uri = String.format(Locale.ENGLISH, "hap://app/%s/?__SRC__=%s", gameId, src);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage("com.vivo.hybrid");

        // FLAG_IMMUTABLE is required by newer Android versions, and FLAG_UPDATE_CURRENT makes a
        // repeat notice replace the intent already held under request code 0.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        }
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(context.getString(R.string.game_fix_data_upload_fail_notice))
                .setContentIntent(pendingIntent)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        String gameName = appInfo != null ? appInfo.getName() : null;
        // The notice needs the game's name; without one a toast is shown instead and no 1100 event
        // is reported.
        if (TextUtils.isEmpty(gameName)) {
            ToastUtils.makeToast(context, R.string.game_fix_data_upload_fail_toast, Toast.LENGTH_SHORT).show();
        } else {
            NotificationUtils.showNotice(context, 0, builder, gameId,
                    gameName, null, false, "2", true);
            reportFixEvent00610(1100, null);
        }
    }

    public int getNextStep() {
        return mNextStep;
    }

    /**
     * -1 when no backup time was stored.
     */
    public long getLastBackupTime() {
        return mLastBackupTime;
    }

    /**
     * Each event carries its type, the current step and the last backup time; extra entries are
     * merged afterwards and can override those keys.
     */
    public void reportFixEvent00610(int type, HashMap<String, String> extraInfo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        map.put("nextStep", String.valueOf(mNextStep));
        map.put("lastBackupTime", String.valueOf(mLastBackupTime));
        if (extraInfo != null) {
            map.putAll(extraInfo);
        }
        GameReportHelper.reportSingleWithBasic("00610|068", map, false);
    }

    /**
     * Same fields and override rule as reportFixEvent00610, sent under the other event id.
     */
    public void reportFixEvent00611(int type, HashMap<String, String> extraInfo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        map.put("nextStep", String.valueOf(mNextStep));
        map.put("lastBackupTime", String.valueOf(mLastBackupTime));
        if (extraInfo != null) {
            map.putAll(extraInfo);
        }
        GameReportHelper.reportSingleWithBasic("00611|068", map, false);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setSolvedListener(FixSolvedListener listener) {
        mSolvedListener = listener;
    }

    /**
     * After delayMillis, reads the fix step anew from the game's store (another process may have
     * finished the fix meanwhile); a step back at 0 tells the solved listener. Then runs callback.
     */
    public void scheduleRefresh(long delayMillis, final Runnable callback) {
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                MMKV mmkv = mMMKV;
                if (mmkv != null) {
                    // Only the step is re-read; the backup times keep the values loaded by
                    // initFromStorage.
                    mNextStep = mmkv.decodeInt("game_fix_self_next_step", 0);
                }
                FixSolvedListener listener = mSolvedListener;
                // Fires whenever the step is 0 after the read, including when it was already 0
                // before.
                if (mNextStep == 0 && listener != null) {
                    listener.onSolved();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        }, delayMillis);
    }

    /**
     * 让用户决定修好了吗?
     */
    public interface FixSolvedListener {
        /**
         * Called from handleSolved, and from scheduleRefresh when the stored step has returned to
         * 0.
         */
        void onSolved();
    }
}
