/*
 * Handles a remote request to restart a game after an update. Only the host's own package may call
 * it, and the game must be known to GameAppManager. After a 500 ms delay on the main thread, the
 * given process is killed if it is still listed as running. After a further 100 ms, launchGame
 * reopens the game through a VIEW intent. The caller gets -500 or -501 at once when a check fails;
 * otherwise the only reply comes from launchGame, which sends 0 on a resolved launch or -501.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.List;

/**
 * 应用更新后reload游戏的响应类
 */
public class GameApplyUpdateResponse extends Response {

    private static final String TAG = "ApplyUpdateResponse";

    public GameApplyUpdateResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
    }

    @RemoteMethod
    public void gameApplyUpdate(
            @RemoteParam(key = "packageName", paramType = 1, required = true) final String rpkPkgName,
            @RemoteParam(key = "processId", paramType = 2) final int processId) {
        Logger.info(TAG, "applyUpdate, packageName = " + rpkPkgName);
        try {
            // A caller passes only when its client package equals this app's own package name; any
            // other value, null included, gets -500.
            String clientPkg = getRequest().getClientPkg();
            if (!getContext().getPackageName().equals(clientPkg)) {
                callback(-500, "permission denied");
                return;
            }
            // The lookup only confirms that the game is installed locally; the item itself is not
            // used further.
            GameItem item = GameAppManager.getInstance().getGameItem(rpkPkgName);
            if (item == null) {
                callback(-501, "game item not found");
                return;
            }

            //延时500ms后杀进程并重新拉起游戏
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A processId of 0 skips the kill step. A nonzero pid must also appear in the
                    // running-process list, so a pid that has already exited is not killed. The
                    // relaunch happens in every case.
                    if (processId != 0 && isRunningTaskExist(getContext(), processId)) {
                        ProcessUtils2.killProcess(processId);
                        Logger.info(TAG, "applyUpdate Game killProcess");
                    }
                    launchGame(getContext(), rpkPkgName);
                }
            }, 500);

        } catch (Exception e) {
            callback(-501, e.getMessage());
            Logger.error(TAG, "gameClearData error ", e);
        }

    }


    public void launchGame(final Context context, final String packageName) {
        //延时100ms
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String sUri = "hap://app/%s/?__SRC__={packageName:%s,type:%s}";
                    String url = String.format(sUri, packageName, "com.vivo.hybrid", "applyUpdate");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.vivo.hybrid");
                    // A null from resolveActivity means no activity handles the link. That case
                    // and any exception fall through to the -501 callback below, so each run
                    // replies exactly once.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        Logger.info(TAG, "success to reload game : " + url);
                        context.startActivity(intent);
                        callback(0, null);
                        return;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "launchGame error", e);
                }
                callback(-501, "launchGame fail!");
            }
        }, 100);
    }

    /**
     * 查看进程是否存在
     */
    private static boolean isRunningTaskExist(Context ctx, int pid) {
        try {
            ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
            // A null list, an unmatched pid or any exception all count as not running, which makes
            // the caller skip the kill.
            if (processList == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                if (info.pid == pid) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "isRunningTaskExist error", e);
        }
        return false;
    }
}
