/*
 * Handles a quick app's launch notice. It records launch time, pid and cold-boot flag in
 * AppManager, and marks in AppPrefs that the user started an app. It reloads the engine config
 * when the runtime application is a MainApplication, posts JS error data, and replies 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Application;
import android.content.Context;

import com.vivo.hybrid.HybridApplication;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.application.MainApplication;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.storage.JsStackModel;

import org.brivirel.runtime.Runtime;

public class OnHybridAppLaunchedResponse extends Response {
    private static final String TAG = "UpdateAppLaunchTimeResponse";

    public OnHybridAppLaunchedResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void onHybridAppLaunched(@RemoteParam(key = "packageName", paramType = 1, required = true)
                                    String packageName,
                                    @RemoteParam(key = "launchTime", paramType = 5) long launchTime,
                                    @RemoteParam(key = "pid", paramType = 2) int pid,
                                    @RemoteParam(key = "isColdBoot", paramType = 3) boolean isColdBoot) {
        Logger.i(TAG, "updateAppLaunchTime, packageName = " + packageName + ", launchTime = " + launchTime + ",pid=" + pid + ", isColdBoot: " + isColdBoot);
        // launchTime, pid and isColdBoot are not marked required and are forwarded unchanged.
        AppManager.getInstance().onAppLaunched(packageName, launchTime, pid, isColdBoot);

        // Marked on every launch notice, whatever the cold-boot value.
        AppPrefs.markStartedByUser(getContext());

        // Expects Runtime.getInstance().getContext() to be a HybridApplication, since the cast throws otherwise.
        Application hybridApplication = ((HybridApplication)
                Runtime.getInstance().getContext()).getApplication();
        // Other application types skip the engine config reload; loadEngineConfig is called with
        // the flags false and true.
        if (hybridApplication != null && hybridApplication instanceof MainApplication) {
            ((MainApplication) hybridApplication).loadEngineConfig(false, true);
        }
        // Runs after the config step on every launch notice, using this request's context.
        JsStackModel.postSendJsErrorData(getContext());
        callback(0, null);
    }
}
