/*
 * Holds process-wide state for the game's self-service fix feature. The fix level is read lazily
 * from GameConfig, the "opened once" and sold-out flags are restored from MMKV in init, and the
 * login-dialog and connect-error flags exist only in memory. isFixEnabled and isSelfFixActive
 * combine these values. markFixOpenedOnce writes its flag through WorkerThread, but only when init
 * has already opened the store. onLoginResult fires the callback set by setCallback at most once
 * and then drops it.
 */
package com.vivo.hybrid.game.jsruntime.faq;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.logging.LogUtils;

import java.io.File;

/**
 * 游戏“自助代码修复”相关参数记录
 */
public class FixStateRecorder {

    /**
     * -1 means the level has not been read yet. The first read caches the config value, which
     * defaults to 1, and later config changes are not seen. A config value below 0 is read again
     * on every call.
     */
    private int curFixLevel = -1;
    private boolean loginDialogShowing = false;
    private boolean connectError = false;

    private MMKV mmkv = null;

    private FixCallback callback;
    private boolean fixOpenedOnce = false;
    private boolean soldOut = false;

    private FixStateRecorder() {
    }

    private int getCurrentFixLevel() {
        if (curFixLevel < 0) {
            curFixLevel = GameConfig.getInstance().getInt("gameFixBySelfLevel", 1);
        }
        LogUtils.logInfo("GameFixStateRecorder", "getCurrentFixLevel mCurFixLevel:" + curFixLevel);
        return curFixLevel;
    }

    private static class InstanceHolder {
        private static FixStateRecorder instance = new FixStateRecorder();
    }

    public static FixStateRecorder getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * FixStateRecorder 相关参数初始化
     * 1. 参数初始化，从 mmkv 中恢复自修复状态
     */
    public void init(Context context, String packageName) {
        mmkv = GameMMKVStore.getPlatformMMKVByContext(context, packageName);
        // 是否修复打开过
        fixOpenedOnce = mmkv.decodeBool("game_fix_self_open_once", false);
        soldOut = mmkv.decodeBool("game_sold_out_state", false);
    }

    /**
     * 自修复功能是否打开
     */
    public boolean isFixEnabled() {
        // A sold-out game is disabled at any level, and level 0 disables the feature outright.
        return !soldOut && getCurrentFixLevel() != 0;
    }

    public boolean isSelfFixActive() {
        // Requires the fix to have been opened before and a level of exactly 1. A level of 2, for
        // example, is enabled but never active.
        return fixOpenedOnce && getCurrentFixLevel() == 1;
    }

    /**
     * 记录自修复已打开过，并写入 mmkv
     */
    public void markFixOpenedOnce() {
        fixOpenedOnce = true;
        // The in-memory flag is set at once, so isSelfFixActive reflects it before the background
        // write finishes.
        WorkerThread.runMMKV(this::saveFixOpenedOnce);
    }

    private void saveFixOpenedOnce() {
        if (mmkv != null) {
            mmkv.encode("game_fix_self_open_once", true);
        }
    }

    public void setCallback(FixCallback callback) {
        this.callback = callback;
    }

    public boolean isLoginDialogShowing() {
        return loginDialogShowing;
    }

    public boolean isConnectError() {
        return connectError;
    }

    public void onLoginDialogShow() {
        LogUtils.logInfo("GameFixStateRecorder", "onLoginDialogShow");
        loginDialogShowing = true;
    }

    public void onLoginResult(boolean fromBBK) {
        LogUtils.logInfo("GameFixStateRecorder", "onLoginSuccess fromBBK:" + fromBBK);
        loginDialogShowing = false;
        // The callback runs only when fromBBK is false, but it is cleared in both cases, so each
        // setCallback can fire at most once.
        if (!fromBBK) {
            if (callback != null) {
                callback.onFixNeeded();
            }
        }
        callback = null;
    }

    public void onCpRequestError(String errorString) {
        LogUtils.logInfo("GameFixStateRecorder", "onCpRequestError");
        if (!isFixEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(errorString)) {
            return;
        }
        // Lowercasing makes the prefix test case-insensitive, so "Failed to connect to ..."
        // matches. Nothing in this class resets connectError after it is set.
        errorString = errorString.toLowerCase();
        if (errorString.startsWith("failed to connect") || errorString.startsWith("unable to resolve host")) {
            LogUtils.logInfo("GameFixStateRecorder", "happen fail connect or unknown host");
            connectError = true;
        }
    }

    /**
     * 标记游戏已下架
     */
    public void markSoldOut() {
        soldOut = true;
    }

    /**
     * 清理自修复产生的备份目录
     */
    public void clearFixBackup(final Context context, final String packageName) {
        // The backup directory is resolved on the caller's thread, and only the recursive delete
        // runs on the DB worker thread.
        final File backupDir = new ApplicationContext(context, packageName).getFixBackupDir();
        WorkerThread.runDB(() -> deleteDir(backupDir));
    }

    private static void deleteDir(File destDir) {
        FileUtils.rmRF(destDir);
    }

    public interface FixCallback {
        void onFixNeeded();
    }

}
