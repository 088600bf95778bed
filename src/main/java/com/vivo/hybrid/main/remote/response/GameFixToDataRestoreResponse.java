/*
 * Restores a game's saved data from a backup folder when a remote caller asks for it. The public
 * method checks the package name, takes a process-wide busy flag, answers the caller at once, and
 * then does the work on a worker thread after a delay. The work clears the game's database, files
 * and cache directories, unzips the saved files archive and then the database archive while a
 * progress dialog shows, and finally reports the outcome and relaunches the game. The busy flag is
 * cleared on every exit path of the worker task, so a later request can run.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.FixProgressDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.ZipUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

public class GameFixToDataRestoreResponse extends Response {

    private static final String TAG = "GameFixToDataRestoreResponse";
    /**
     * Shared by all instances, so only one restore runs at a time in this process; getAndSet lets
     * the check and the claim happen as one step.
     */
    private static final AtomicBoolean sInTask = new AtomicBoolean(false);

    public GameFixToDataRestoreResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void gameFixToDataRestore(@RemoteParam(key = "packageName", paramType = 1, required = true) final String rpkPkgName,
                                     @RemoteParam(key = "backupTime", paramType = 5, required = true) final long backupTime) {
        LogUtils.logWarning(TAG,"gameFixToDataRestore rpkPkgName:"+rpkPkgName+" backupTime:"+backupTime+" sInTask:"+sInTask.get());
        // The name is joined into backup and data paths, so anything that is not a single path
        // component gets -500, and the busy flag is never taken.
        if (!isSinglePathComponent(rpkPkgName)) {
            LogUtils.logWtf(TAG,"gameFixToDataRestore invalid packageName");
            callback(-500,"invalid packageName");
            return;
        }
        // If a restore is already running, the flag stays true and this request gets -91 with no
        // other effect.
        if (sInTask.getAndSet(true)) {
            callback(-91,"last task in service");
            return;
        }
        // Success here only means the request was accepted; the real outcome goes out through
        // reportResultAndLaunch once the worker finishes.
        callback(0,null);
        WorkerThread.runDelay(()-> {
            ApplicationContext applicationContext = new ApplicationContext(getContext(),rpkPkgName);
            File dataDir = new File(applicationContext.getFixBackupDir(), "GameFix_" + backupTime);
            if (!dataDir.exists()) {
                LogUtils.logWtf(TAG,"gameFixToDataRestore backupDir not exist");
                // Each early return clears the flag before reporting, since no finally block
                // covers these paths; the last argument ("1" here, "2" below, "0" after a full
                // attempt) is sent as err_msg.
                sInTask.set(false);
                reportResultAndLaunch(rpkPkgName, false, false, false,"1");
                return;
            }
            File gameFileZip = new File(dataDir, "game_file.zip");
            File dbZipFile = new File(dataDir, "game_db.zip");
            // One archive is enough; a missing one counts as restored in the steps below.
            if (!gameFileZip.exists() && !dbZipFile.exists()) {
                LogUtils.logWtf(TAG,"gameFixToDataRestore file and db all not exist");
                sInTask.set(false);
                reportResultAndLaunch(rpkPkgName, false, false, false,"2");
                return;
            }
            FixProgressDialog fixProgressDialog = new FixProgressDialog(getContext(),rpkPkgName,"restore");
            fixProgressDialog.showAsync();
            boolean fileRestoreResult = true;
            boolean dbRestoreResult = true;
            boolean restoreResult = false;
            try {
                //clear current game data
                ArrayList<File> gameDataDirs = getGameDataDirs(applicationContext);
                for (File gameDirs : gameDataDirs) {
                    try {
                        // Renaming the directory aside lets the slow delete run in the background
                        // while the original path is free for extraction; if the rename fails, the
                        // directory is deleted in place on this thread instead.
                        File deleteFile = new File(gameDirs.getAbsolutePath() + "_temp");
                        boolean result = gameDirs.renameTo(deleteFile);
                        if (!result) {
                            LogUtils.logWtf(TAG,"isRename false file:" + gameDirs.getAbsolutePath());
                            FileUtils.rmRF(gameDirs);
                        } else {
                            ExecutorThread.execute(() -> FileUtils.rmRF(deleteFile));
                        }
                    } catch (Exception e) {
                        // A failure on one directory is logged and the loop goes on, so restore
                        // still runs over whatever is left.
                        LogUtils.logError(TAG,"gameFixToDataRestore clear cache error",e);
                    }
                }
                //restore data files
                if (gameFileZip.exists()) {
                    File filesDir = applicationContext.getFilesDir().getParentFile();
                    // Extraction targets the parent of the files directory, so entries in the
                    // archive are placed relative to that parent.
                    ZipUtils.checkFileHeaders(gameFileZip, filesDir.getAbsolutePath());
                    ZipFile zipFile = new ZipFile(gameFileZip);
                    // With run-in-thread set, extractAll returns at once and this thread polls the
                    // monitor to drive the dialog; for example, 50 percent done shows as 45.
                    zipFile.setRunInThread(true);
                    zipFile.extractAll(filesDir.getAbsolutePath());
                    ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                    while (progressMonitor.getState() == ProgressMonitor.State.BUSY) {
                        Thread.sleep(200L);
                        // data files take the first 90% of the progress
                        fixProgressDialog.updateProgress(progressMonitor.getPercentDone() * 0.9F);
                    }
                    // Only SUCCESS counts; an error or a cancel marks the file restore as failed
                    // but does not stop the database step.
                    fileRestoreResult = progressMonitor.getResult() == ProgressMonitor.Result.SUCCESS;
                } else {
                    fileRestoreResult = true;
                }
                //restore databases
                if (dbZipFile.exists()) {
                    File dbDirParent = applicationContext.getDatabaseDir().getParentFile();
                    ZipUtils.checkFileHeaders(dbZipFile, dbDirParent.getAbsolutePath());
                    ZipFile zipFile = new ZipFile(dbZipFile);
                    zipFile.setRunInThread(true);
                    zipFile.extractAll(dbDirParent.getAbsolutePath());
                    ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                    while (progressMonitor.getState() == ProgressMonitor.State.BUSY) {
                        Thread.sleep(200L);
                        // databases take the last 10% of the progress
                        fixProgressDialog.updateProgress(progressMonitor.getPercentDone() * 0.100000024F + 90.0F);
                    }
                    dbRestoreResult = progressMonitor.getResult() == ProgressMonitor.Result.SUCCESS;
                } else {
                    dbRestoreResult = true;
                }
                // Any exception above skips this line, so restoreResult stays false even if both
                // part flags are still true.
                restoreResult = fileRestoreResult && dbRestoreResult;
            } catch (Exception e) {
                LogUtils.logError(TAG,"data restore failed", e);
            } finally {
                LogUtils.logWarning(TAG,"restoreResult:"+restoreResult+" fileRestoreResult:"+fileRestoreResult+" dbRestoreResult:"+dbRestoreResult);
                // The finally block runs on success and on exceptions, so the dialog always gets a
                // result, the busy flag is freed, and the game is relaunched.
                fixProgressDialog.updateResult(restoreResult, false);
                sInTask.set(false);
                reportResultAndLaunch(rpkPkgName,restoreResult, fileRestoreResult, dbRestoreResult,"0");
                fixProgressDialog.dismissAsync();
            }
        },300);

    }


    /**
     * Sends the three flags, the package and the code as one event map, then posts the game launch
     * to the main thread, because the caller is a worker thread.
     */
    private void reportResultAndLaunch(String rpkPkgName, boolean restoreResult, boolean fileRestoreResult, boolean dbRestoreResult, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("restoreResult", String.valueOf(restoreResult));
        map.put("fileRestoreResult", String.valueOf(fileRestoreResult));
        map.put("dbRestoreResult", String.valueOf(dbRestoreResult));
        map.put("package", rpkPkgName);
        map.put("err_msg", code);
        FixToolsManager.getInstance().reportFixEvent00611(6201,map);
        new Handler(Looper.getMainLooper()).post(()-> CommonHelper.launchGame(getContext(),rpkPkgName,"gameFixSelf"));
    }

    /**
     * Rejects null, empty, "." and ".." and any name with '/', '\\' or a NUL character; for
     * example "com.demo.game" passes and "../x" fails.
     */
    private static boolean isSinglePathComponent(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * If a getter throws, the list holds only the directories added before it; for example, a
     * failure in getFilesDir leaves only the database directory to clear.
     */
    private ArrayList<File> getGameDataDirs(ApplicationContext applicationContext) {
        ArrayList<File> gameDataDirs = new ArrayList<File>();
        try {
            gameDataDirs.add(applicationContext.getDatabaseDir());
            gameDataDirs.add(applicationContext.getFilesDir());
            gameDataDirs.add(applicationContext.getCacheDir());
        } catch (Exception e) {
            LogUtils.logError(TAG,"getDataDirs failed", e);
        }
        return gameDataDirs;
    }
}
