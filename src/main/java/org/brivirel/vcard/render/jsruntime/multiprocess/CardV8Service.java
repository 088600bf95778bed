/*
 * An Android bound service whose binder lets other processes register a JS runtime per instance id
 * and then create pages, run scripts and call functions in it through V8RuntimeManager. Each
 * binder method first checks the calling uid. A refused call is logged and returns 0, false or
 * nothing, and a call naming an unregistered instance is logged and ignored. registerJsRuntime
 * also refreshes the default density and, for one launcher package, records that process's pid
 * changes in AppPrefs. When the pid changes too quickly, atomic cards are switched off. onBind
 * attaches the service as the context of ApplicationDelegate before handing out the binder.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.card.hybridcard.util.CardUtils;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DensityControlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.ipc.CardV8Listener;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardV8Service extends Service {
    /**
     * Caches only the uids that passed the check, so a refused uid is checked again on every call.
     * The list is synchronized because binder calls arrive on the binder thread pool.
     */
    private List<Integer> allowedUids = Collections.synchronizedList(new ArrayList<Integer>());
    private org.brivirel.vcard.ipc.CardV8Service.CardV8ServiceStub binder = new org.brivirel.vcard.ipc.CardV8Service.CardV8ServiceStub() {
        @Override
        public void createPage(String instanceId, String params, Uri jsBundlePath) {
            CardLogger.debug("v8Process.CardV8Service", "createPage:" + instanceId + "," + params);
            // The uid is read inside the binder transaction, so it belongs to the remote caller
            // and not to this process.
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                // Lookup is by instance id. A runtime must have been registered with
                // registerJsRuntime before any of the calls below can act on it.
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "executeJavaScript runtime not exist " + instanceId);
                } else {
                    callback.createPage(params, jsBundlePath);
                }

            }
        }

        // Result bits: 2 = density modified, 1 = runtime already exists
        @Override
        public int  registerJsRuntime(String instanceId, CardV8Listener listener) throws RemoteException {
            try {
                // This runs before the caller check. A failure is only logged, so registration
                // still goes on.
                DensityControlUtils.updateDefaultDensity(CardV8Service.this.getApplicationContext(), CardV8Service.this.getApplicationContext().getResources().getConfiguration());
            } catch (Exception e) {
                CardLogger.error("v8Process.CardV8Service", "setCurrentWidthDp:", e);
            }

            CardLogger.debug("v8Process.CardV8Service", "registerJsRuntime:" + instanceId);
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
                return 0;
            }
            // The package is the second "_"-separated field of the instance id; for example,
            // "card_com.example.app_1" gives "com.example.app". An id without "_" makes this index
            // throw.
            String packageName = instanceId.split("_")[1];
            if ("com.evmerel.launcher2".equals(packageName)) {
                // Only this one package gets its pid changes tracked.
                CardV8Service.this.checkLauncherPidChanges();
            }

            // Example: if the density was modified and the runtime already exists, the result is 2
            // | 1 = 3. If neither holds, it is 0, the same value a refused caller gets.
            int result = 0;
            if (DensityControlUtils.isDensityModified()) {
                result = 2;
            }
            if (V8RuntimeManager.getInstance().getRuntime("", instanceId) == null) {
                // A new runtime is registered with this listener. If a runtime already exists, it
                // keeps its original listener and the one passed here is not used.
                V8RuntimeManager.getInstance().registerJsRuntime(instanceId, listener, CardV8Service.this.getApplicationContext());
            } else {
                result = result | 1;
                CardLogger.error("v8Process.CardV8Service", "runtime already exists.instance id is " + instanceId + "  result:" + result);
            }

            return result;
        }

        @Override
        public void executeVoidJavaScript(String instanceId, String script) throws RemoteException {
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "executeVoidJavaScript runtime not exist " + instanceId);
                } else {
                    callback.executeVoidJavaScript(script);
                }

            }
        }

        @Override
        public void executeJavaScript(String instanceId, String script) throws RemoteException {
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "executeJavaScript runtime not exist " + instanceId);
                } else {
                    callback.executeJavaScript(script);
                }

            }
        }
        @Override
        public void executeV8Function(String instanceId, String function, String params) throws RemoteException {
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "executeV8Function runtime not exist " + instanceId);
                } else {
                    callback.executeV8Function(function, params);
                }

            }
        }
        @Override
        public void executeFunction(String instanceId, int functionId, String params) throws RemoteException {
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "executeFunction runtime not exist " + instanceId);
                } else {
                    callback.executeFunction(functionId, params);
                }

            }
        }

        @Override
        public void shutDown(String instanceId, long delayInMs) throws RemoteException {
            CardLogger.error("v8Process.CardV8Service", "shutDown v8 thread " + instanceId + ", delay:" + delayInMs);
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "shutDown runtime not exist " + instanceId);
                } else {
                    // The delay is passed to the runtime unchanged; no timing is applied here.
                    callback.shutDown(delayInMs);
                }

            }
        }

        @Override
        public boolean executeBooleanScript(String instanceId, boolean flag, String script) throws RemoteException {
            CardLogger.debug("v8Process.CardV8Service", "executeBooleanScript:" + instanceId + "," + script);
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
                return false;
            } else {
                ServiceCallback callback = V8RuntimeManager.getInstance().getRuntime("", instanceId);
                if (callback == null) {
                    CardLogger.error("v8Process.CardV8Service", "executeBooleanScript runtime not exist " + instanceId);
                    return false;
                } else {
                    return callback.executeBooleanScript(flag, script);
                }
            }
        }

        @Override
        public void onBlockStatusChange(String hostId, boolean block) {
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
                return;
            }
            // This call is keyed by host id rather than instance id. A null or empty host id is
            // logged and changes nothing.
            if (TextUtils.isEmpty(hostId)) {
                CardLogger.debug("v8Process.CardV8Service", "changeThreadStatus err: hostId is null!");
            } else {
                V8RuntimeManager.getInstance().changeThreadStatus(hostId, block);
            }

        }
        @Override
        public void setHostId(String hostId, String instanceId) throws RemoteException {
            CardLogger.debug("v8Process.CardV8Service", "setHostId, hostId: " + hostId + " ,instanceId: " + instanceId);
            if (!CardV8Service.this.isUidAllowed(Binder.getCallingUid())) {
                CardLogger.debug("v8Process.CardV8Service", "invoke refused!");
            } else {
                // The host id is mapped to the instance without checking here that the runtime
                // exists.
                V8RuntimeManager.getInstance().setHostId(hostId, instanceId);
            }

        }
    };

    @Override
    public void onCreate() {
        CardLogger.debug("v8Process.CardV8Service", "CardV8Service#oncreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CardLogger.debug("v8Process.CardV8Service", "CardV8Service#onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        CardLogger.debug("v8Process.CardV8Service", "CardV8Service#onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The context is attached on every bind, and every intent receives the same binder object.
        ApplicationDelegate.getInstance().attachContext(this);
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * A uid found in the cache is accepted without asking CardUtils again. Only a true result is
     * added to the cache.
     */
    private boolean isUidAllowed(int uid) {
        if (this.allowedUids.contains(uid)) {
            return true;
        } else {
            boolean result = CardUtils.isUidAllowed(this.getApplicationContext(), uid);
            if (result) {
                this.allowedUids.add(uid);
            }

            return result;
        }
    }

    // Records launcher pids; disables atomic cards if the launcher restarted 5 times within two minutes
    private void checkLauncherPidChanges() {
        // Read inside the binder call from registerJsRuntime, so this is the launcher process's
        // pid.
        int launcherPid = Binder.getCallingPid();

        try {
            // Each record pairs a pid with the time it was seen. The stored array holds these
            // records, oldest first.
            long currentTime = System.currentTimeMillis();
            JSONObject nowData = new JSONObject();
            nowData.put("launcher_pid", launcherPid);
            nowData.put("launcher_time", currentTime);
            String prefsData = AppPrefs.getLauncherPid(this.getApplicationContext());
            JSONArray array;
            // When nothing is stored yet, the current pid becomes the first record and the method
            // ends there.
            if (TextUtils.isEmpty(prefsData)) {
                CardLogger.info("v8Process.CardV8Service", "null data saved");
                array = new JSONArray();
                array.put(nowData);
                AppPrefs.setLauncherPid(this.getApplicationContext(), array.toString());
            } else {
                array = new JSONArray(prefsData);
                JSONObject lastData = array.getJSONObject(array.length() - 1);
                // If the pid matches the newest record, the launcher has not restarted, and
                // nothing is written.
                if (lastData.optInt("launcher_pid") == launcherPid) {
                    CardLogger.info("v8Process.CardV8Service", "pid not change");
                    return;
                }

                // Until five records are stored, each new pid is simply appended.
                if (array.length() < 5) {
                    CardLogger.info("v8Process.CardV8Service", "Too little data");
                    array.put(nowData);
                } else {
                    JSONObject oldData = array.getJSONObject(0);
                    CardLogger.info("v8Process.CardV8Service", "oldData : " + oldData);
                    CardLogger.info("v8Process.CardV8Service", "newData : " + nowData);
                    long oldTime = oldData.optLong("launcher_time");
                    // Example: the oldest of five records was taken at 0 ms and the current time
                    // is 90000 ms. Since 90000 < 120000, atomic cards are disabled and the array
                    // is saved unchanged, without the new record.
                    if (currentTime - oldTime < 120000L) {
                        CardLogger.warn("v8Process.CardV8Service", "Process id changed too many times, set the flag to false");
                        AppPrefs.setEnableAtomicCard(this.getApplicationContext(), false);
                    } else {
                        CardLogger.info("v8Process.CardV8Service", "remove node 0 and add new data");
                        // The window slides: the oldest record is dropped and the new one
                        // appended, so the array keeps five records.
                        array.remove(0);
                        array.put(nowData);
                    }
                }

                AppPrefs.setLauncherPid(this.getApplicationContext(), array.toString());
            }
        } catch (JSONException e) {
            // Stored text that does not parse, or a record without the expected shape, is only
            // logged, and nothing is written.
            Log.e("v8Process.CardV8Service", "checkLauncherPidChanges error : " + e);
        }

    }
}
