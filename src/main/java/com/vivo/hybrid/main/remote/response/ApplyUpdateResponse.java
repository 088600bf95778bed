/*
 * Relaunches an installed app shortly after an update request. applyUpdate rejects unknown
 * packages with -500. Otherwise it posts a task to the main looper that runs after 500 ms,
 * launches the package with its install source from DistributionManager, and only then replies 0.
 * The caller's reply therefore arrives after the launch call, on the main thread.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.brivirel.distribution.DistributionManager;

public class ApplyUpdateResponse extends Response {
    private static final String TAG = "ApplyUpdateResponse";
    /**
     * Created lazily on the first call and reused by later calls on the same instance.
     */
    private Handler mHandler;

    public ApplyUpdateResponse(Context context, RemoteRequest request,
                               ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void applyUpdate(@RemoteParam(key = "packageName",
            paramType = 1, required = true) final String rpkPkgName) {
        Logger.info(TAG, "applyUpdate, packageName = " + rpkPkgName);
        if (AppManager.getInstance().getAppItem(rpkPkgName) == null) {
            callback(-500,
                    "appItem is null, " + rpkPkgName);
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // The 500 ms delay is counted from the moment of posting. Both rpkPkgName and the callback
        // are captured by the runnable.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchHelper.launchWithPackage(getContext(), rpkPkgName, null,
                        DistributionManager.getInstance().getInstallSource(rpkPkgName), null);
                callback(0, null);
            }
        }, 500L);
    }
}
