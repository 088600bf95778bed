/*
 * Backs up a mini-game's saved data and then wipes all of its local data, in answer to a remote
 * request for a package name. The request method first rejects overlapping runs with a static
 * flag, then checks data size and free space on a worker thread. It replies success to the caller
 * and then zips the files and database folders into a timestamped backup folder while a progress
 * dialog is shown. On success it prunes old backups, records the backup time in the package's MMKV
 * store, deletes the game item and every data folder, then relaunches the game.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.FixProgressDialog;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameWebUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameFixToBackupClearResponse extends Response {
    private static final String TAG = "GameFixToBackupClearResponse";

    /**
     * Static, so at most one backup-and-clear runs per process across all instances. It is set on
     * entry and cleared on each later exit path: the two early rejections and the finally block.
     */
    private static final AtomicBoolean sInTask = new AtomicBoolean(false);

    public GameFixToBackupClearResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void gameFixToBackupClear(@RemoteParam(key = "packageName", type = 1, required = true) String rpkPkgName) {
        LogUtils.logWarning(TAG, "gameFixToBackupClear rpkPkgName:" + rpkPkgName + " sInTask:" + sInTask.get());
        // getAndSet returns the old value, so true means another task holds the flag. The request
        // is answered with -91 and nothing is touched.
        if (sInTask.getAndSet(true)) {
            callback(-91, "last task in service");
            return;
        }

        MMKV kvMMKV = GameMMKVStore.getFixBackupMMKV(getContext(),rpkPkgName);
        // Drops the stored backup time before any work starts; it is written again only when a
        // backup is kept, so a failed or rejected run leaves no time recorded.
        kvMMKV.remove("game_fix_self_backup_time");
        //Note, 统计存储，检查磁盘空间
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                // Only the database and files folders are measured, because those are the two that
                // get zipped.
                ArrayList<File> dataDirs = getDataDirs(getContext(), rpkPkgName, true);
                long totalSize = 0;
                for (int i = 0; i < dataDirs.size(); i++) {
                    totalSize = totalSize + FileUtils.getDiskUsage(dataDirs.get(i));
                }
                LogUtils.logInfo(TAG, "stat storage rpkPkgName:" + rpkPkgName + " totalSize:" + totalSize);

                // 524288000 bytes is 500 × 1024 × 1024. The flag must be cleared before returning,
                // or every later request would get -91.
                if (totalSize > 524288000L) {
                    sInTask.set(false);
                    callback(-92, "local storage too large");
                    return;
                }
                StatFs stat = new StatFs(getContext().getFilesDir().getPath());
                long availableBytes = stat.getAvailableBytes();
                LogUtils.logInfo(TAG, "stat storage rpkPkgName:" + rpkPkgName + " totalSize:" + totalSize + " bytes:" + availableBytes);
                // Requires room for the data plus a 10485760-byte (10 × 1024 × 1024) margin; for
                // example, 200 MiB of data needs at least 210 MiB free.
                if (totalSize + 10485760L > availableBytes) {
                    sInTask.set(false);
                    callback(-93, "available local storage less");
                    return;
                }

                // Success is sent before the backup runs, so the caller never learns the backup
                // outcome; that shows only in the dialog and the report event.
                callback(0, null);

                final FixProgressDialog fixProgressDialog = new FixProgressDialog(getContext(), rpkPkgName, "backup");
                final AtomicBoolean cancelFix = new AtomicBoolean(false);
                // Cancelling only sets this flag; the polling loops and the final check read it.
                fixProgressDialog.setOnCancelListener((View.OnClickListener) v -> cancelFix.set(true));
                fixProgressDialog.showAsync();
                WorkerThread.runDelay(new Runnable() {
                    @Override
                    public void run() {
                        //Note, 开始备份（在已存在的数据上备份）
                        boolean backupFileResult = true;
                        boolean backupDbResult = true;
                        boolean backupResult = false;
                        long curTime = System.currentTimeMillis();
                        LogUtils.logInfo(TAG, "begin backup curTime:" + curTime);
                        ApplicationContext sourceAppContext = new ApplicationContext(getContext(), rpkPkgName);
                        // The folder name carries the start time in milliseconds, which
                        // manageBackupCache parses back to order backups.
                        File backupDir = new File(sourceAppContext.getFixBackupDir(), "GameFix_" + curTime);

                        try {
                            FileUtils.mkdirs(backupDir);
                            ZipParameters zipParameters = new ZipParameters();
                            zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
                            //Note, 文件备份
                            File sourceDir = sourceAppContext.getFilesDir();

                            if (!cancelFix.get()) {
                                // A missing or empty folder is skipped and its result stays true,
                                // so it does not fail the backup.
                                if (sourceDir.exists() && sourceDir.isDirectory() && sourceDir.list() != null && sourceDir.list().length > 0) {
                                    LogUtils.logInfo(TAG, "backup file dir");
                                    ZipFile zipFile = new ZipFile(new File(backupDir, "game_file.zip"));
                                    // With run-in-thread, addFolder returns at once and the loop
                                    // below polls the monitor every 200 ms until it leaves BUSY.
                                    zipFile.setRunInThread(true);
                                    zipFile.addFolder(sourceDir, zipParameters);
                                    ProgressMonitor zipMonitor = zipFile.getProgressMonitor();
                                    while (zipMonitor.getState() == ProgressMonitor.State.BUSY) {
                                        Thread.sleep(200);
                                        // The file phase maps 0–100 percent onto 0–90 of the
                                        // dialog; 50 percent shows as 45.
                                        fixProgressDialog.updateProgress(0.9f * zipMonitor.getPercentDone());

                                        if (cancelFix.get()) {
                                            // Asks zip4j to stop, and the loop keeps polling until
                                            // the state changes. The cancel check before keeping
                                            // the backup discards it whatever result is reported.
                                            zipMonitor.setCancelAllTasks(true);
                                        }
                                    }
                                    backupFileResult = zipMonitor.getResult() == ProgressMonitor.Result.SUCCESS ? true : false;
                                }
                            }

                            //Note, 数据库备份
                            File dbDir = sourceAppContext.getDatabaseDir();
                            // Skipped if cancel was pressed during the file phase.
                            if (!cancelFix.get()) {
                                if (dbDir.exists() && dbDir.isDirectory() && dbDir.list() != null && dbDir.list().length > 0) {
                                    LogUtils.logInfo(TAG, "backup db dir");
                                    ZipFile zipFile = new ZipFile(new File(backupDir, "game_db.zip"));
                                    zipFile.setRunInThread(true);
                                    zipFile.addFolder(dbDir, zipParameters);
                                    ProgressMonitor zipMonitor = zipFile.getProgressMonitor();
                                    while (zipMonitor.getState() == ProgressMonitor.State.BUSY) {
                                        Thread.sleep(200);
                                        // The database phase maps onto 90–100; 50 percent shows as
                                        // 95.
                                        fixProgressDialog.updateProgress(90 + (1 - 0.9f) * zipMonitor.getPercentDone());

                                        if (cancelFix.get()) {
                                            zipMonitor.setCancelAllTasks(true);
                                        }
                                    }
                                    backupDbResult = zipMonitor.getResult() == ProgressMonitor.Result.SUCCESS ? true : false;
                                }
                            }
                            LogUtils.logInfo(TAG, "backup db backupFileResult:" + backupFileResult
                                    + " backupDbResult:" + backupDbResult + " cancelState:" + cancelFix.get());

                            // Both zips must succeed with no cancel; otherwise the partial folder
                            // is deleted, so pruning never counts it as a backup.
                            if (backupFileResult && backupDbResult && !cancelFix.get()) {//Note 备份成功

                                //Note,清理缓存备份的文件（保留最新3份）
                                manageBackupCache(getContext(), rpkPkgName);
                                backupResult = true;
                            } else {
                                FileUtils.rmRF(backupDir);
                                backupResult = false;
                            }
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "back up failed", e);
                            backupResult = false;
                            if (backupDir.exists()) {
                                FileUtils.rmRF(backupDir);
                            }
                        } finally {
                            // Runs on every outcome: the event report, the dialog result, the
                            // clearing on success, the flag reset and the relaunch.
                            HashMap<String, String> eventValues = new HashMap<>();
                            eventValues.put("backupResult", String.valueOf(backupResult));
                            eventValues.put("cancelFix", String.valueOf(cancelFix.get()));
                            eventValues.put("backupFileResult", String.valueOf(backupFileResult));
                            eventValues.put("backupDbResult", String.valueOf(backupDbResult));
                            eventValues.put("package", rpkPkgName);
                            FixToolsManager.getInstance().reportFixEvent00611(6101, eventValues);

                            fixProgressDialog.updateResult(backupResult, cancelFix.get());
                            //Note, 备份成功，更新本地备份数据
                            if (backupResult) {
                                // Stored only when the backup was kept, with the same time as the
                                // folder name.
                                kvMMKV.encode("game_fix_self_backup_time", curTime);

                                //Note, 删除应用数据
                                GameAppManager.getInstance().deleteGameItem(rpkPkgName, false);

                                //Note 清理数据目录
                                ArrayList<File> dataDirs = getDataDirs(getContext(), rpkPkgName, false);
                                for (File dir : dataDirs) {
                                    try {
                                        File tempDir = new File(dir.getAbsolutePath() + "_temp");
                                        // Renaming frees the original path at once so the deletion
                                        // can run on another thread. If the rename fails, the path
                                        // is deleted here synchronously instead.
                                        boolean isRename = dir.renameTo(tempDir);
                                        if (!isRename) {
                                            LogUtils.logWtf(TAG, "isRename false file:" + dir.getAbsolutePath());
                                            FileUtils.rmRF(dir);
                                            continue;
                                        }
                                        // Deletes the renamed copy off this thread; its outcome is
                                        // not checked.
                                        ExecutorThread.execute(() -> {
                                            FileUtils.rmRF(tempDir);
                                        });
                                    } catch (Exception e) {
                                        LogUtils.logError(TAG, "gameFixToBackupClear clear cache error", e);
                                    }
                                }
                            }

                            // Cleared after the data folders are renamed or removed, so a new
                            // request can start as soon as this one's clearing is done.
                            sInTask.set(false);
                            // The game is relaunched on the main looper whether or not the backup
                            // succeeded.
                            new Handler(Looper.getMainLooper()).post(() -> CommonHelper.launchGame(getContext(), rpkPkgName, "gameFixSelf"));
                            fixProgressDialog.dismissAsync();
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Returns the database and files folders when onlyData is true. Otherwise it adds the cache,
     * application, plugin and shared-preference folders, the signature cache file, and on Android
     * P and later the two WebView folders.
     */
    private ArrayList<File> getDataDirs(Context context, String packageName, boolean onlyData) {
        ArrayList<File> dataDirs = new ArrayList<>();
        try {
            ApplicationContext sourceAppContext = new ApplicationContext(context, packageName);
            dataDirs.add(sourceAppContext.getDatabaseDir());
            dataDirs.add(sourceAppContext.getFilesDir());

            if (!onlyData) {
                dataDirs.add(sourceAppContext.getCacheDir());
                dataDirs.add(sourceAppContext.getApplicationDir());
                dataDirs.add(sourceAppContext.getPluginDir());
                dataDirs.add(sourceAppContext.getSharedPrefDir());
                // This entry is a single file rather than a folder; callers sum its usage and
                // delete it the same way.
                File signatureCacheFile = CacheStorage.getInstance(context).getCache(packageName).getSignatureFile();
                dataDirs.add(signatureCacheFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dataDirs.add(GameWebUtils.getWebViewDir(context, packageName));
                    dataDirs.add(GameWebUtils.getWebViewCacheDir(context, packageName));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getDataDirs failed", e);
        }
        return dataDirs;
    }

    /**
     * Keeps the three newest GameFix_ backup folders for the package and deletes the rest; other
     * entries in the backup folder are left alone.
     */
    private void manageBackupCache(Context context, String packageName) {
        LogUtils.logInfo(TAG, "manageBackupCache pkgName:" + packageName);
        ApplicationContext sourceAppContext = new ApplicationContext(context, packageName);
        File backupDir = sourceAppContext.getFixBackupDir();
        if (backupDir == null || !backupDir.exists()) {
            return;
        }

        File[] files = backupDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        ArrayList<Long> backupTimes = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (!TextUtils.isEmpty(fileName)) {
                try {
                    if (files[i].isDirectory() && fileName.startsWith("GameFix_")) {
                        // substring(8) strips the eight characters of "GameFix_"; "GameFix_1234"
                        // gives 1234. A name that does not parse is logged and skipped, so it is
                        // never deleted.
                        backupTimes.add(Long.parseLong(fileName.substring(8)));
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "get backup time failed", e);
                }
            }
        }
        LogUtils.logInfo(TAG, "manageBackupCache size:" + backupTimes.size());
        // Sorting ascending and then reversing puts the newest first, so indexes from 3 up are the
        // oldest; with five backups, the two oldest are removed.
        if (backupTimes.size() > 3) {
            Collections.sort(backupTimes);
            Collections.reverse(backupTimes);
            for (int i = 3;i< backupTimes.size();i++) {
                try {
                    // The path is rebuilt from the parsed number, so it matches the folder names
                    // that this class creates.
                    File file = new File(backupDir, "GameFix_" + backupTimes.get(i));
                    FileUtils.rmRF(file);
                }catch (Exception e) {
                    LogUtils.logError(TAG, "remove backDir failed", e);
                }
            }
        }
    }

}
