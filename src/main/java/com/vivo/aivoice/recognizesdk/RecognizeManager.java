/*
 * Binds a client to the agent's recognition service and relays calls and callbacks between them.
 * bindService stores the app id, listener and application context and starts the bind. When the
 * ServiceConnection reports the binder, the manager wraps it with asInterface and calls init,
 * passing callbackStub so the service can report back. Results and status arrive through
 * callbackStub and go to the listener, while startRecognize, stopRecognize and requestJovi forward
 * to the service only once it is set. Both a service-side disconnect and unbindService clear the
 * shared fields, so a new bindService can run.
 */
package com.vivo.aivoice.recognizesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;

import vivo.util.LogUtils;

public class RecognizeManager {
    private static final String AGENT_ACTION_RECOGNIZE = "com.vivo.agent.action.recognize";
    private static final String TAG = "agent.RecognizeManager";
    /**
     * appId doubles as the marker of a started bind: bindService refuses to start another while it
     * is set, and unbindService acts only when it is set.
     */
    private String appId;
    /**
     * Set only when the ServiceConnection reports the binder; disconnect acts only while it is
     * true.
     */
    private boolean bound;
    private Context context;
    private RecognizeListener listener;
    private RecognizeService service;
    private RecognizeCallback.RecognizeCallbackStub callbackStub = new RecognizeCallback.RecognizeCallbackStub() {

        // A code of 0 is reported as a successful connection, and any other code clears service,
        // so later start, stop and request calls log and return. Calls from another process run on
        // a Binder thread, so the listener receives them off the main thread.
        @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
        public void onServiceConnected(int code) throws RemoteException {
            if (RecognizeManager.this.listener != null) {
                RecognizeManager.this.listener.onServiceConnected(code == 0);
            }
            if (code != 0) {
                RecognizeManager.this.service = null;
            }
        }

        @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
        public void onAsrResult(String result) throws RemoteException {
            if (RecognizeManager.this.listener != null) {
                RecognizeManager.this.listener.onAsrResult(result);
            }
        }

        @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
        public void onNluResult(String result) throws RemoteException {
            if (RecognizeManager.this.listener != null) {
                RecognizeManager.this.listener.onNluResult(result);
            }
        }

        @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
        public void onStatusChanged(int status) throws RemoteException {
            if (RecognizeManager.this.listener != null) {
                RecognizeManager.this.listener.onStatusChanged(status);
            }
        }

        @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
        public void onServiceDisconnected() throws RemoteException {
            // A disconnect reported by the service goes through the same cleanup as a dropped
            // connection.
            LogUtils.d(RecognizeManager.TAG, "onServiceDisconnected");
            RecognizeManager.this.disconnect();
        }
    };
    private ServiceConnection connection = new ServiceConnection() {

        // init sends the app id, this app's package name and callbackStub. On success the method
        // returns, and the listener waits for the service's own onServiceConnected callback
        // carrying a code.
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.d(RecognizeManager.TAG, "onServiceConnected name: " + componentName + " service is " + iBinder);
            RecognizeManager.this.bound = true;
            RecognizeManager.this.service = RecognizeService.RecognizeServiceStub.asInterface(iBinder);
            try {
                if (RecognizeManager.this.service != null) {
                    RecognizeManager.this.service.init(RecognizeManager.this.appId, RecognizeManager.this.context.getPackageName(), RecognizeManager.this.callbackStub);
                    return;
                }
            } catch (RemoteException e) {
                LogUtils.e(RecognizeManager.TAG, "init exception!", e);
            }
            // Reached when asInterface returned null or init threw; here the listener learns of
            // the failure directly instead of through callbackStub.
            if (RecognizeManager.this.listener != null) {
                RecognizeManager.this.listener.onServiceConnected(false);
                RecognizeManager.this.service = null;
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.d(RecognizeManager.TAG, "onServiceDisconnected name: " + componentName);
            RecognizeManager.this.disconnect();
        }
    };

    private RecognizeManager() {
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the instance
         * once without explicit locking.
         */
        private static final RecognizeManager INSTANCE = new RecognizeManager();
    }

    public static RecognizeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void bindService(Context context, String appId, RecognizeListener listener) {
        LogUtils.d(TAG, "bindService appId: " + appId);
        if (context == null || listener == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("args must not be null");
        } else if (this.appId != null) {
            if (this.bound) {
                LogUtils.d(TAG, "please unbindService before rebind");
            }
        } else {
            this.appId = appId;
            this.listener = listener;
            // Keeping the application context means this singleton does not retain a short-lived
            // context passed in, such as an Activity.
            this.context = context.getApplicationContext();
            Intent intent = new Intent(AGENT_ACTION_RECOGNIZE);
            intent.setPackage("com.vivo.agent");
            intent.putExtra("appId", appId);
            intent.putExtra("package", this.context.getPackageName());
            try {
                // BIND_AUTO_CREATE creates the service if needed. If
                // bindService throws, the fields are reset so a later bind can run again.
                if (!this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                    LogUtils.d(TAG, "bindService returned false");
                    this.appId = null;
                    this.listener = null;
                    this.context = null;
                    // The parameter is used here because the field has just been cleared.
                    listener.onServiceConnected(false);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                this.appId = null;
                this.listener = null;
                this.context = null;
            }
        }
    }

    /**
     * Does nothing unless a bind has been started.
     */
    public synchronized void unbindService() {
        // Keyed on appId rather than bound, so it also undoes a bind whose connection has not
        // arrived yet; unlike disconnect, it does not call onServiceDisconnected on the listener.
        if (this.appId != null) {
            this.context.getApplicationContext().unbindService(this.connection);
            this.bound = false;
            this.appId = null;
            this.service = null;
            this.context = null;
            this.listener = null;
        }
    }

    private synchronized void disconnect() {
        if (this.bound) {
            this.context.getApplicationContext().unbindService(this.connection);
            this.bound = false;
            this.appId = null;
            this.service = null;
            this.context = null;
            // The listener is notified before the field is cleared; this method and unbindService
            // are both synchronized, so the two cleanups do not interleave.
            RecognizeListener recognizeListener = this.listener;
            if (recognizeListener != null) {
                recognizeListener.onServiceDisconnected();
            }
            this.listener = null;
        }
    }

    public void startRecognize() {
        // Reads the fields together once, so the null check and the call use the same references.
        RecognizeService recognizeService;
        String id;
        synchronized (this) {
            recognizeService = this.service;
            id = this.appId;
        }
        if (recognizeService == null) {
            LogUtils.d(TAG, "startRecognize service is null");
            return;
        }
        try {
            recognizeService.startRecognize(id);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "startRecognize exception!", e);
            RecognizeListener recognizeListener = this.listener;
            if (recognizeListener != null) {
                // A failed remote start is reported to the listener as status 11.
                recognizeListener.onStatusChanged(11);
            }
        }
    }

    public void stopRecognize() {
        // The field is read once into a local, so a concurrent cleanup setting it to null cannot
        // cause a NullPointerException between the check and the call.
        RecognizeService recognizeService = this.service;
        if (recognizeService == null) {
            LogUtils.d(TAG, "stopRecognize service is null");
            return;
        }
        try {
            recognizeService.stopRecognize(this.appId);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "stopRecognize exception!", e);
        }
    }

    public void requestJovi(String message, boolean flag) {
        RecognizeService recognizeService = this.service;
        if (recognizeService == null) {
            LogUtils.d(TAG, "requestJovi service is null");
            return;
        }
        try {
            recognizeService.requestJovi(this.appId, message, flag);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "requestJovi exception!", e);
        }
    }

    /**
     * Only checks that some service in the agent package handles the recognize action; it needs no
     * bind and ignores this manager's state. A null or empty query result gives false.
     */
    public boolean isAgentAvailable(Context context) {
        Intent intent = new Intent(AGENT_ACTION_RECOGNIZE);
        intent.setPackage("com.vivo.agent");
        List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 0);
        if (queryIntentServices == null || queryIntentServices.size() == 0) {
            return false;
        }
        return true;
    }
}
