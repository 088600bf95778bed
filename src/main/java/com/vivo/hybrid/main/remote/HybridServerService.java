package com.vivo.hybrid.main.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.aidl.IHybridServer;

/**
 * The platform's side of the remote interface: other apps' Hybrid SDK binds it with the action
 * com.vivo.hybrid.main.BindHybrid, registers its client and forwards its requests, which
 * RequestExecutor checks and hands to their responses. A request runs on the binder thread that
 * delivers it, so the caller check sees the calling app's uid.
 */
public class HybridServerService extends Service {
    private static final String TAG = "HybridServerService";

    private final IHybridServer.Stub server = new IHybridServer.Stub() {
        @Override
        public void registerClient(String name, IHybridClient client, int code) {
            RequestExecutor.getInstance().registerClient(name, client, code);
        }

        @Override
        public void forwardMessage(String name, String message) {
            RequestExecutor.getInstance().execute(getApplicationContext(), name, message);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind " + intent);
        return server;
    }
}
