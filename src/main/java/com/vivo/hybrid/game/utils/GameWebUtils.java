/*
 * Sets a per-name WebView data-directory suffix at most once per process, on API 28 and later.
 * When enabled by config, it also clears a stale WebView data lock file in that directory. The
 * dataDirSet flag is the only guard against a second call, which WebView.setDataDirectorySuffix
 * rejects once the suffix is set or a WebView exists. The lock check opens the lock file, tries to
 * lock it, and deletes and recreates the file when another holder keeps the lock.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * WebView 相关工具类
 */
public class GameWebUtils {

    /**
     * Set only after setDataDirectory completes without an exception, so a failed attempt can be
     * retried later.
     */
    private static boolean dataDirSet = false;

    /**
     * 设置 WebView 数据目录
     *
     * @param context    上下文
     * @param simpleName 目录后缀
     */
    public static void setDataDirectory(Context context, String simpleName) {
        // This must run before the first WebView is created in the process, because the platform
        // rejects a suffix change after that point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !dataDirSet) {
            try {
                //开关控制是否检测 WebView 数据目录锁
                boolean webDataSet = GameConfig.getInstance().getBoolean("enableWebDataSet", true);
                if (context != null && webDataSet) {
                    GameWebUtils.handleWebviewDir(context, simpleName);
                } else {
                    // With a null context or the switch off, the suffix is still set, but the lock
                    // file is left alone.
                    WebView.setDataDirectorySuffix(simpleName);
                }
                LogUtils.logInfo("GameWebUtils", "setDataDirectory " + simpleName);
                dataDirSet = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static File getWebViewDir(Context context, String simpleName) {
        // getDir adds the "app_" prefix, so for "game" this is "<dataDir>/app_webview_game", the
        // same directory the lock check inspects.
        return context.getDir("webview_" + simpleName, Context.MODE_PRIVATE);
    }

    public static File getWebViewCacheDir(Context context, String simpleName) {
        return new File(context.getCacheDir(), "webview_" + simpleName);
    }

    /**
     * 处理 WebView 数据目录
     *
     * @param context    上下文
     * @param simpleName 目录后缀
     */
    private static void handleWebviewDir(Context context, String simpleName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            return;
        }
        try {
            WebView.setDataDirectorySuffix(simpleName);
            // The underscore matches the platform's "app_webview_<suffix>" directory naming. For
            // example, "game" leads to "<dataDir>/app_webview_game/webview_data.lock".
            simpleName = "_" + simpleName;
            //检测数据目录锁文件的锁状态，如果处于锁状态则删除锁文件
            checkWebviewLock(context, simpleName);
        } catch (Exception e) {
            LogUtils.logError("GameWebUtils", "handleWebviewDir failed", e);
        }
    }

    /**
     * 检测数据目录锁文件的锁状态，如果处于锁状态则删除锁文件
     *
     * @param context context
     * @param subfix  subfix
     */
    private static void checkWebviewLock(Context context, String subfix) {
        File lockFile = new File(context.getDataDir().getAbsolutePath() + "/app_webview" + subfix + "/webview_data.lock");
        if (lockFile.exists()) {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw")) {
                // tryLock returns null when another process holds the lock. It throws instead if
                // this process already holds an overlapping lock.
                FileLock fileLock = randomAccessFile.getChannel().tryLock();
                if (fileLock != null) {
                    // The lock was free: it is released at once and the file is kept.
                    fileLock.close();
                } else {
                    // Recreation happens only if the delete succeeded and the file is really gone.
                    ensureLockFile(lockFile, lockFile.delete());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, including an overlapping lock held by this process, the file is
                // deleted if it still exists and then recreated.
                ensureLockFile(lockFile, lockFile.exists() ? lockFile.delete() : false);
            }
        }
    }

    /**
     * 锁文件删除成功后重新创建锁文件
     *
     * @param lockFile         lockFile
     * @param ensureFileDelete ensureFileDelete
     */
    private static void ensureLockFile(File lockFile, boolean ensureFileDelete) {
        try {
            if (ensureFileDelete && !lockFile.exists()) {
                lockFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
