/*
 * Handles a plugin host's notice that a hybrid app launched. It logs the launch and records it
 * through AppManager.onAppLaunched with the boolean flag set to false. It then asks the main
 * application to reload the engine configuration before answering with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Application;
import android.content.Context;

import com.vivo.hybrid.HybridApplication;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.application.MainApplication;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class PluginOnHybridAppLaunchedResponse extends Response {
    private static final String TAG = "PluginOnHybridAppLaunchedResponse";
    public PluginOnHybridAppLaunchedResponse(Context context, RemoteRequest request,
                                       ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
    * <p>玩一玩 — 刷新应用启动时间
    *
    * @param packageName    前台应用包名
    * @param launchTime     启动时间
    * @param pid            应用进程id
    */
    @RemoteMethod
    public void pluginOnHybridAppLaunched(
            @RemoteParam(key = "packageName", paramType = 1, required = true)
                    String packageName,
            @RemoteParam(key = "launchTime", paramType = 5)
                    long launchTime,
            @RemoteParam(key = "pid", paramType = 2)
                    int pid) {
        Logger.info(TAG, "updateAppLaunchTime, packageName = " + packageName
                + ", launchTime = " + launchTime + ",pid=" + pid);
       // The launch is recorded before the configuration load is requested, so that load runs
       // after AppManager already knows about this app.
       com.vivo.hybrid.main.apps.AppManager.getInstance().onAppLaunched(packageName,launchTime,pid,false);
        // This line requires the Runtime context to be a HybridApplication, because the cast
        // throws otherwise. The following check then runs loadEngineConfig(false, true) only when
        // the wrapped Application is a MainApplication, and skips it silently when that
        // application is null.
        Application application = ((HybridApplication)org.brivirel.runtime.Runtime.getInstance().getContext()).getApplication();
        //触发 loadEngineConfig 请求
        if (application != null && application instanceof MainApplication) {
            ((MainApplication) application).loadEngineConfig(false,true);
        }

        // Code 0 is sent whether or not the engine configuration load was triggered.
        callback(0, null);
    }
}
