/*
 * Restarts a game package on a remote request. It checks the package is known, optionally clears
 * its data, replies success at once, then launches the game on the main thread after the old
 * process has gone. A main-looper Handler fires 500 ms after the call and checks whether the given
 * pid is still running. While it is and retries remain, the handler re-posts itself every 500 ms,
 * at most three times, then launches anyway. mHandler and mRetryCount are shared between
 * reloadGame and the handler, so each new call resets the count and drops any pending check.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.Iterator;
import java.util.List;

import org.brivirel.runtime.HapEngine;

public class ReloadGameResponse extends Response {

    private static final String TAG = "ReloadGameResponse";

    /**
     * The only message code the handler acts on; every post and removal uses it.
     */
    private static final int MSG_RETRY = 1001;

    private static final int RETRY_DELAY_TIME = 500;
    private static final int FIRST_DELAY_TIME = 500;
    /**
     * With both delays at 500 ms, checks run about 500, 1000 and 1500 ms after the call, and the
     * launch happens by about 2000 ms at the latest.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Created lazily on the first call and reused afterwards, so the anonymous handler keeps the
     * package name and pid captured from that first call.
     */
    private Handler mHandler;

    /**
     * Re-checks still allowed before the launch is forced; reset to MAX_RETRY_COUNT on every
     * reloadGame call.
     */
    private int mRetryCount;

    public ReloadGameResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void reloadGame(@RemoteParam(key = "packageName", paramType = 1, required = true) final String rpkPkgName,
                           @RemoteParam(key = "processId", paramType = 2) final int processId,
                           @RemoteParam(key = "needClearData", paramType = 3) boolean needClearData) {
        Logger.info(TAG, "reloadGame, packageName = " + rpkPkgName + " , processId = " + processId + ", needClearData=" + needClearData);
        // An unknown package fails with ERR_PARAM_ILLEGAL before any data is cleared or anything
        // is scheduled.
        AppItem appItem = AppManager.getInstance().getAppItem(rpkPkgName);
        if (appItem == null) {
            callback(ERR_PARAM_ILLEGAL, "item is null, " + rpkPkgName);
            return;
        }

        if (needClearData) {
            HapEngine.getInstance(rpkPkgName).getApplicationContext().clearData();
        }

        // 等待旧的游戏进程退出后再重新调起
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_RETRY) {
                        // 重试调起时，发现还在
                        if (mRetryCount > 0 && isRunningTaskExist(getContext(), processId)) {
                            Logger.info(TAG, "reloadGame, isRunningTaskExist  processId = " + processId
                                    + " , mRetryCount = " + mRetryCount);
                            // Removing before posting keeps at most one retry message queued.
                            mHandler.removeMessages(MSG_RETRY);
                            mHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY_TIME);
                            mRetryCount--;
                        } else {
                            // 调起游戏
                            Source source = GameDistributionManager.getInstance().getInstallSource(rpkPkgName);
                            if (source == null) {
                                // Falls back to an empty Source when no install source was
                                // recorded for the package.
                                source = new Source();
                            }
                            Logger.debug(TAG, "source :" + source.toString());
                            LaunchHelper.launchWithSource(getContext(), rpkPkgName, "", null, source, null);
                            // 避免重复调起
                            mHandler.removeMessages(MSG_RETRY);
                        }
                    }
                }
            };
        }
        mRetryCount = MAX_RETRY_COUNT;
        // Cancels a check left over from an earlier call before scheduling the first one for this
        // call.
        mHandler.removeMessages(MSG_RETRY);
        mHandler.sendEmptyMessageDelayed(MSG_RETRY, FIRST_DELAY_TIME);
        // Success here means only that the launch was scheduled, not that it happened.
        callback(SUCCESS, null);
    }

    /**
     * Looks for the pid in the running app process list. A null list counts as not running, which
     * makes the handler launch at once.
     */
    private static boolean isRunningTaskExist(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (null == procList) {
            return false;
        }

        Iterator<ActivityManager.RunningAppProcessInfo> it = procList.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = it.next();
            if (processInfo.pid == pid) {
                return true;
            }
        }
        return false;
    }
}
