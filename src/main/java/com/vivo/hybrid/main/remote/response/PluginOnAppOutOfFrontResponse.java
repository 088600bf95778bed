/*
 * Forwards a plugin host's report that an app left the foreground to AppManager.reportAppVisit.
 * The report carries the package name, the stay time, the process id and the host package, with
 * the boolean argument fixed to false. The call then answers with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

/**
 * <p>
 * 玩一玩 — 报告应用切出前台情况
 */
public class PluginOnAppOutOfFrontResponse extends Response {

    public PluginOnAppOutOfFrontResponse(Context context,
                                         RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * 报告应用切出前台起始信息
     *
     * @param packageName 包名
     * @param visitTime   在前台时的停留时长
     * @param pid         进程id
     * @param pluginHost  宿主包名
     */
    @RemoteMethod
    public void pluginOnAppOutOfFront(
            @RemoteParam(key = "packageName", paramType = 1, required = true)
            String packageName,
            @RemoteParam(key = "visitTime", paramType = 5)
            long visitTime,
            @RemoteParam(key = "pid", paramType = 2)
            int pid,
            @RemoteParam(key = "pluginHost", paramType = 1)
            String pluginHost) {
        com.vivo.hybrid.main.apps.AppManager.getInstance().reportAppVisit(packageName, visitTime, pid, false, pluginHost);
        // Code 0 is sent only after reportAppVisit returns; an exception from it would skip the
        // callback.
        callback(0, null);
    }
}
