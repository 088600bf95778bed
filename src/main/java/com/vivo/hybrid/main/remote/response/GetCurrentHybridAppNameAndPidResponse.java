/*
 * Lets callers on an allow list learn about hybrid app launches. The method registers a listener
 * with AppManager and answers later from that listener rather than at once. The constructor keeps
 * its own references to the request and client, so the listener can reply through
 * ResponseCallback.onResponse with the request's JSON string. The listener stays registered until
 * it sees an app leave the foreground.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentHybridAppNameAndPidResponse extends Response {
    private static final String TAG = "GetCurrentHybridAppNameAndPidResponse";

    private ResponseCallback mClient;
    private RemoteRequest mRequest;

    public GetCurrentHybridAppNameAndPidResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
        mClient = client;
        mRequest = request;
    }

    @RemoteMethod
    public void getCurrentHybridAppNameAndPid() {
        String pkg = getRequest().getClientPkg();
        // The client package from the request must be on the allow list; otherwise -500 is sent
        // and no listener is added.
        if (!AllowCallList.getGetCurrentHybridAppNameAndPidAllowCallList().contains(pkg)) {
            callback(-500, null);
        } else {
            AppManager.getInstance().addAppStateListener(new AppManager.AppStateListener() {
                @Override
                public void onHybridAppLaunched(String pkg, long launchTime, int pid) {
                    try {
                        // A pid of -1 is answered with -500 and a null payload; any other pid
                        // gives code 0 with {"packageName","launchTime","pid"}.
                        if (pid != -1) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("packageName", pkg);
                            jsonObject.put("launchTime", launchTime);
                            jsonObject.put("pid", pid);
                            Logger.logInfo(TAG, "onHybridAppLaunched pkg=" + pkg + ",pid=" + pid);
                            // Each launch seen while the listener is registered produces a
                            // separate response to the same request.
                            mClient.onResponse(mRequest.toJsonString(), 0, jsonObject.toString());
                        } else {
                            mClient.onResponse(mRequest.toJsonString(), -500, (String) null);
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed, and nothing is sent for that launch.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHybridAppOutOfFront(String pkg, long exitTime, int pid) {
                    Logger.logInfo(TAG, "onHybridAppOut pkg=" + pkg + ",time=" + exitTime + ",pid=" + pid);
                    // This is the only place where the listener unregisters itself, so it keeps
                    // receiving launches until some app leaves the foreground.
                    AppManager.getInstance().removeAppStateListener(this);
                }
            });
        }
    }

}
