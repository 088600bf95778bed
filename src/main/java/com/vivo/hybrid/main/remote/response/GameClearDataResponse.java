/*
 * Handles a remote request, accepted only from the host's own package, that resets a locally known
 * game and by default restarts it. The type selects the reset: KEY_DELETE_RPK_RELOAD uninstalls
 * the cached package and drops the game record, KEY_ONLY_UPDATE_RELOAD drops only the record, and
 * KEY_CLEAR_DATA wipes the game's data directories. KEY_RELOAD or any other value changes nothing.
 * Unless notRestart is set, the package name and version are saved in the default MMKV store and 0
 * is replied. One second later, launchGame opens the game with a clearDataReload source tag and
 * replies with its own result.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.GameWebUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 清除数据和reload游戏的响应类
 */
public class GameClearDataResponse extends Response {

    private static final String TAG = "GameClearDataResponse";

    /**
     * These are the type codes read by gameClearData. KEY_RELOAD has no branch of its own, so it
     * only leads to the restart.
     */
    public static final int KEY_RELOAD = 1;
    public static final int KEY_DELETE_RPK_RELOAD = 2;
    public static final int KEY_ONLY_UPDATE_RELOAD = 3;
    public static final int KEY_CLEAR_DATA = 4;

    public GameClearDataResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
    }

    @RemoteMethod
    public void gameClearData(
            @RemoteParam(key = "packageName", paramType = 1, required = true) final String rpkPkgName,
            @RemoteParam(key = "type", paramType = 2) int type,
            @RemoteParam(key = "notRestart", paramType = 3) boolean notRestart) {
        try {
            String clientPkg = getRequest().getClientPkg();
            // The caller must be this app itself; a different or null client package gets -500
            // before anything is touched.
            if (!getContext().getPackageName().equals(clientPkg)) {
                callback(-500, "permission denied");
                return;
            }
            GameItem item = GameAppManager.getInstance().getGameItem(rpkPkgName);
            if (item == null) {
                callback(-501, "local has not package: " + rpkPkgName);
                return;
            }

            // Uninstall runs before the record is removed. The version saved below comes from the
            // GameItem fetched earlier, so it stays available after the record is gone.
            if (type == KEY_DELETE_RPK_RELOAD) {
                CacheStorage.getInstance(getContext()).uninstall(rpkPkgName);
                //删除本地游戏记录
                GameAppManager.getInstance().deleteGameItem(rpkPkgName);
            }

            if (type == KEY_ONLY_UPDATE_RELOAD) {
                //仅删除本地游戏记录
                GameAppManager.getInstance().deleteGameItem(rpkPkgName);
            }

            //是否洗数据
            if (type == KEY_CLEAR_DATA) {
                //洗数据
                ArrayList<File> dirs = getDataDirs(getContext(), rpkPkgName);
                for (File file : dirs) {
                    try {
                        // Each directory is first renamed to a sibling with a _temp suffix, e.g.
                        // files becomes files_temp. This frees the original path at once and lets
                        // the recursive delete run later.
                        final File tempFile = new File(file + "_temp");
                        //重命名成功
                        if (file.renameTo(tempFile)) {
                            //异步删除
                        } else {
                            // If the rename fails, the directory is deleted on this thread
                            // instead; the background task below is still queued for the _temp
                            // path.
                            LogUtils.logWtf(TAG, "isRename false file:" + file.getAbsolutePath());
                            //重命名不成功,立即删除
                            FileUtils.rmRF(file);
                        }
                        // The recursive delete runs on ExecutorThread, so the reply and restart do
                        // not wait for it.
                        ExecutorThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.rmRF(tempFile);
                            }
                        });
                    } catch (Exception e) {
                        // A failure on one directory is only logged, and the loop goes on with the
                        // rest.
                        LogUtils.logError(TAG, "tempFile failed", e);
                    }
                }
            }

            // With notRestart, the method returns without writing the reload markers and without
            // calling callback.
            if (notRestart) {
                //不reload
                return;
            }

            //设置因清除数据重启游戏
            MMKVUtils.getDefaultMMKV().encode("clearDataReloadPackage", rpkPkgName);
            // These two keys are written only when a restart follows. They record which package
            // and version are being reloaded because of the data clear.
            MMKVUtils.getDefaultMMKV().encode("clearDataReloadPackageVersion", item.getVersion());

            // This first reply comes before the launch; launchGame later calls callback again with
            // 0 or -501.
            callback(0, null);

            //延时一秒在拉起游戏
            WorkerThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    // This runs on WorkerThread about one second later. The directory renames are
                    // already done by then, while the _temp deletions may still be running.
                    launchGame(getContext(), rpkPkgName);
                }
            }, 1000);
        } catch (Exception e) {
            // Any exception in the checks or resets, including from uninstall or the MMKV writes,
            // ends with -501 and the exception message, which may be null.
            callback(-501, e.getMessage());
            LogUtils.logError(TAG, "gameClearData error ", e);
        }
    }

    public void launchGame(final Context context, final String packageName) {
        try {
            String sUri = "hap://app/%s/?__SRC__={packageName:%s,type:%s}";
            String url = String.format(sUri, packageName, "com.vivo.hybrid", "clearDataReload");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.vivo.hybrid");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                LogUtils.logInfo(TAG, "success to reload game : " + url);
                context.startActivity(intent);
                callback(0, null);
                return;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "launchGame error", e);
        }
        callback(-501, "launchGame fail!");
    }


    /**
     * 清除数据需要删除的目录
     * @param context context
     * @param packageName packageName
     */
    public ArrayList<File> getDataDirs(Context context, String packageName) {
        // Collects up to seven directories: database, files, cache, application and fix-backup
        // from ApplicationContext, plus two WebView directories. An exception stops collection and
        // returns what was added so far, possibly an empty list, in which case the clear step does
        // nothing.
        ArrayList<File> arrayList = new ArrayList<>();
        try {
            ApplicationContext applicationContext = new ApplicationContext(context, packageName);
            //获取软件数据库目录对象
            arrayList.add(applicationContext.getDatabaseDir());
            //获取软件文件目录对象
            arrayList.add(applicationContext.getFilesDir());
            //获取软件缓存目录对象
            arrayList.add(applicationContext.getCacheDir());
            arrayList.add(applicationContext.getApplicationDir());
            //fix备份目录
            arrayList.add(applicationContext.getFixBackupDir());
            //清除webview目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                arrayList.add(GameWebUtils.getWebViewDir(context, packageName));
                arrayList.add(GameWebUtils.getWebViewCacheDir(context, packageName));
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getDataDirs failed", e);
        }
        return arrayList;
    }
}
