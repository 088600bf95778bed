/*
 * Kills a quick-app process on request, but only when the caller is on the allow list and the
 * given pid matches the pid AppManager holds for that package. A caller not on the list gets -500
 * with a null message. A pid mismatch gets -500 with the pid in the message. On a match, the
 * process is killed, AppManager records the app as leaving the foreground, and the caller gets 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.util.PlatformProcessUtils;

/*** 立即杀死快应用进程 */
public class KillCurrentHybridAppByPidResponse extends Response {
    private static final String TAG = "KillHybridAppByPidResponse";
    private Context mContext;

    public KillCurrentHybridAppByPidResponse(Context context, RemoteRequest request,
                                   ResponseCallback callback) {
        super(context, request, callback);
        mContext = context;
    }

    @RemoteMethod
    public void killCurrentHybridAppByPid(@RemoteParam(key = "packageName", paramType = 1, required = true) String packageName,
                                          @RemoteParam(key = "pid", paramType = 2) int pid) {
        String callingPkg = getRequest().getClientPkg();
        if(!AllowCallList.getKillCurrentHybridAppByPidAllowCallList().contains(callingPkg)){
            callback(-500, null);
            return;
        }
        Logger.logInfo(TAG, "pkg=" + packageName + ",pid=" + pid + ",curPid=" + AppManager.getInstance().getPid(packageName));
        // Only an exact match kills. For example, with a recorded pid of 1234, a request for 1234
        // kills the process, while a request for 1235 answers "pid not exist: 1235".
        if(AppManager.getInstance().getPid(packageName) == pid) {
            PlatformProcessUtils.killApp(getContext(), packageName, pid);
            // Called straight after the kill, with the current time, so AppManager's state follows
            // the process's end.
            AppManager.getInstance().onAppOutOfFront(packageName, System.currentTimeMillis(), 0L,
                    -1, pid, true, 7, null, null, null);
            callback(0, null);
        } else {
            Logger.logDebug(TAG, "hybrid app pkg=" + packageName + " pid=" + pid + " is not exist!");
            callback(-500, "pid not exist: " + pid);
        }

    }
}
