/*
 * Bound service that accepts JSON parameter strings from other processes through an ISubscribe
 * stub. Its subscribe entry point forwards the parsed JSON to
 * SubscribeHelper.sendUnsubscribeRequest. Its unsubscribe entry point forwards the JSON to
 * sendRelationExistRequest and then calls repairVmcsSubscribe when both package and clientId are
 * present. Both entry points answer invalid JSON with callback code -1. The lifecycle overrides
 * only log.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeService extends Service {

    private ISubscribe.ISubscribeStub callbackStub = new ISubscribe.ISubscribeStub() {
        @Override
        public void subscribe(String
                                      paramsStr, ICallback callback) throws RemoteException {
            Logger.info("SubscribeService", "unSubscribe");
            try {
                JSONObject params = new JSONObject(paramsStr);
                // The task uses the application context rather than a bridge request, with ints 1
                // and 0. The flag is true, whereas ChimeraPrivatePush uses 0, 0 and false.
                SubscribeHelper.sendUnsubscribeRequest(new SubscribeHelper.SubscribeTask(null, getApplicationContext(), callback, params, 1, 0), true);
            } catch (JSONException e) {
                Logger.error("SubscribeService", "unSubscribe exception : " + e);
                callback.onResult(-1, "not valid json string");
            }

        }

        @Override
        public void unsubscribe(String
                                        paramsStr, ICallback callback) throws RemoteException {
            Logger.debug("SubscribeService", "isRelationExist");
            try {
                JSONObject params = new JSONObject(paramsStr);
                // Built like the task in subscribe except that the second int is 1.
                SubscribeHelper.sendRelationExistRequest(new SubscribeHelper.SubscribeTask(null, getApplicationContext(), callback, params, 1, 1), true);

                // optString returns an empty string for a missing key, so a request without
                // package or clientId skips the repair step.
                String packageName = params.optString("package");
                String clientId = params.optString("clientId");
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(clientId)) {
                    SubscribeHelper.repairVmcsSubscribe(getApplicationContext(), packageName, clientId);
                }
            } catch (JSONException e) {
                Logger.error("SubscribeService", "isRelationExist exception : " + e);
                callback.onResult(-1, "not valid json string");
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("SubscribeService", "onBind");
        return callbackStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("SubscribeService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("SubscribeService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.info("SubscribeService", "onDestroy");
        super.onDestroy();
    }


}
