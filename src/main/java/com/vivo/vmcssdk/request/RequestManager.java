/*
 * Sends requests to a remote service over a Messenger and routes its replies back to each
 * request's callback. send posts each request onto the SdkWorker thread, where enqueue parks it in
 * pendingRequests and, depending on bindState, binds the service, waits, or dispatches at once.
 * Dispatched requests move to activeRequests until a reply with the same requestCode arrives at
 * ResponseHandler, which syncs subscription detail and fires the callback. A refused bind, a 4 s
 * bind timeout or a send error answers with 10009, and 10 s with no pending requests triggers an
 * unbind.
 */
package com.vivo.vmcssdk.request;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.vmcssdk.SdkWorker;
import com.vivo.vmcssdk.VmcsSdkDelegate;
import com.vivo.vmcssdk.request.AliveRequest;
import com.vivo.vmcssdk.util.ConfigCache;
import com.vivo.vmcssdk.util.SdkLog;
import com.vivo.vmcssdk.util.StringUtils2;
import com.vivo.vmcssdk.util.SdkPreferences;
import com.vivo.vmcssdk.util.TaskExecutor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private static final String TAG = "RequestUtils";

    /**
     * Wraps handler and is set as replyTo on every outgoing message, so the service's replies land
     * in ResponseHandler.
     */
    private final Messenger replyMessenger;
    final Handler handler;
    /**
     * Application context when the delegate had one; stays null otherwise, and the idle-disconnect
     * path then skips unbinding.
     */
    Context context;
    ServiceConnection serviceConnection;
    /**
     * Set only after the service connects and cleared by the idle disconnect; dispatch fails the
     * request with 10009 while it is null.
     */
    Messenger serviceMessenger;


    /**
     * Requests waiting for a bound service, keyed by requestCode; a request leaves this map when
     * dispatched or when binding fails.
     */
    final static ConcurrentHashMap<Long, AliveRequest> pendingRequests = new ConcurrentHashMap<>();


    /**
     * Requests already sent and waiting for a reply; handleResult finds them by the requestCode
     * echoed in the reply and removes them after calling back.
     */
    private static final ConcurrentHashMap<Long, AliveRequest> activeRequests = new ConcurrentHashMap<>();


    // 0 = not bound, 1 = binding in progress, 2 = bound
    static final AtomicInteger bindState = new AtomicInteger(0);

    /**
     * Runs on the SdkWorker looper and receives both the service's replies and the internal
     * idle-timeout message.
     */
    final class ResponseHandler extends Handler {
        private void handleResult(final Bundle bundle, final int event) {
            // Subscription detail rides on every reply and is synced before the result is
            // delivered; a missing time reads as -1, which syncSubDetail ignores.
            syncSubDetail(bundle.getLong("syncSubDetailTime", -1), bundle.getString("subDetail"), bundle.getBoolean("enforceSyncSubDetail"));
            String vmcsClientUpdateTime = bundle.getString("vmcsClientUpdateTime", "");
            if (!TextUtils.isEmpty(vmcsClientUpdateTime)) {
                ConfigCache.getInstance().put("vmcsClientUpdateTime", vmcsClientUpdateTime);
            }
            long requestCode = bundle.getLong("requestCode", -1);
            int resultCode = bundle.getInt("code", -1);
            SdkLog.info(TAG, StringUtils2.concat("requestCode:", requestCode, ", event:", event, ", resultCode:", resultCode));
            // No entry means the code is unknown or was already answered, so the reply only
            // contributes the synced data above.
            AliveRequest request = activeRequests.get(requestCode);
            if (null == request) {
                return;
            }
            // Callback exceptions are swallowed so the entry is still removed below.
            try {
                request.callback.onResult(resultCode, bundle.getString("msg"));
            } catch (Exception ignore) {
            }
            activeRequests.remove(requestCode);
        }

        public final void handleMessage(Message message) {
            super.handleMessage(message);
            int event = message.what;
            // -1 is the idle timeout: disconnect from the service
            if (event == -1) {
                try {
                    // Acts only while bound; clearing pendingRequests and nulling
                    // serviceConnection lets the next enqueue start a fresh bind without unbinding
                    // again.
                    if (serviceMessenger != null && null != context) {
                        context.unbindService(serviceConnection);
                        serviceMessenger = null;
                        bindState.set(0);
                        pendingRequests.clear();
                        serviceConnection = null;
                    }
                } catch (Exception e) {
                    SdkLog.exception(TAG, "Execute of disconnect!!!", e);
                }
                return;
            }
            // The Bundle is taken now because the Looper recycles the Message after handleMessage
            // returns; the result work is then handed to TaskExecutor.
            Bundle bundle = message.getData();
            TaskExecutor.execute(() -> handleResult(bundle, event));
        }

        private ResponseHandler(Looper looper) {
            super(looper);
        }
    }

    private RequestManager() {
        Context context = VmcsSdkDelegate.getInstance().getContext();
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // Enqueue, dispatch, the posted connection callbacks and both timers all run one at a time
        // on the single SdkWorker thread through this handler.
        handler = new ResponseHandler(SdkWorker.getInstance().looper);
        Messenger messenger = new Messenger(handler);
        replyMessenger = messenger;
    }


    public static void send(AliveRequest request) {
        // A request without a callback is dropped after logging, and no result is ever reported
        // for it.
        if (null == request.callback) {
            SdkLog.error(TAG, "Request callback is null!!!");
            return;
        }
        RequestManager instance = getInstance();
        // Posting moves the bindState checks in enqueue onto the worker thread, so they run one at
        // a time whatever thread calls send.
        instance.handler.post(() -> instance.enqueue(request));
    }


    /**
     * Builds a Message whose what is request.type and whose Bundle carries the request fields,
     * moves the request from pending to active and sends it; it is only called on the worker
     * thread.
     */
    final void dispatch(AliveRequest request) {
        try {
            // Cancels any scheduled idle disconnect so the service stays bound while this request
            // goes out.
            handler.removeMessages(-1);
        } catch (Exception ignore) {
        }
        final Message message = Message.obtain(null, request.type);
        Bundle bundle = new Bundle();
        bundle.putString("topic", request.topic);
        bundle.putString("appKey", request.appKey);
        bundle.putString("pkgName", request.pkgName);
        bundle.putString("appId", request.appId);
        bundle.putInt("topicType", request.topicType);
        bundle.putInt("userId", request.userId);
        bundle.putInt("pkgVersion", request.pkgVersion);
        bundle.putInt("appType", request.appType);
        bundle.putInt("sdkVersion", request.sdkVersion);
        bundle.putInt("pid", request.pid);
        bundle.putInt("uid", request.uid);
        bundle.putLong("syncSubDetailTime", request.syncSubDetailTime);
        bundle.putLong("requestCode", request.requestCode);
        String vmcsPackage = request.vmcsPackage;
        long vmcsClientUpdateTime = request.vmcsClientUpdateTime;
        // Sent as package, a bar, then the time, only with a non-empty package and a time other
        // than -1; e.g. package p and time 1200 give "p|1200".
        if (!TextUtils.isEmpty(vmcsPackage)) {
            if (vmcsClientUpdateTime != -1) {
                bundle.putString("vmcsClientUpdateTime", StringUtils2.concat(vmcsPackage, "|", vmcsClientUpdateTime));
            }
        }
        message.setData(bundle);
        message.replyTo = replyMessenger;
        // Moved to active before sending so a fast reply can already find it; both failure
        // branches below remove it again after calling back with 10009.
        RequestManager.activeRequests.put(request.requestCode, request);
        RequestManager.pendingRequests.remove(request.requestCode);
        if (null != serviceMessenger) {
            try {
                serviceMessenger.send(message);
            } catch (RemoteException remoteException) {
                SdkLog.exception(TAG, "SendMessage err!!!", remoteException);
                // Resetting to 0 makes the next enqueue bind again instead of dispatching to this
                // messenger.
                bindState.set(0);
                try {
                    request.callback.onResult(10009, SdkPreferences.getResultMessage(10009, ""));
                } catch (Exception ignore) {
                } finally {
                    activeRequests.remove(request.requestCode);
                }
            }
        } else {
            SdkLog.error(TAG, "Unknown err!!! ServiceMessenger is null!!!");
            bindState.set(0);
            try {
                request.callback.onResult(10009, SdkPreferences.getResultMessage(10009, ""));
            } catch (Exception ignore) {
            } finally {
                activeRequests.remove(request.requestCode);
            }
        }
        // Schedules the disconnect 10 s after the last pending request goes out; e.g. connecting
        // with two queued requests dispatches both, and only the second leaves the map empty and
        // starts the timer.
        if (pendingRequests.isEmpty()) {
            handler.sendEmptyMessageDelayed(-1, 10000);
        }
    }


    /**
     * Runs on the worker thread; queues the request, then binds, waits or dispatches according to
     * bindState.
     */
    private void enqueue(AliveRequest request) {
        try {
            handler.removeMessages(-1);
        } catch (Exception ignore) {
        }
        // Stored before the state check so a request arriving while binding is in progress is
        // picked up by onBinderConnected.
        RequestManager.pendingRequests.put(request.requestCode, request);
        final int binding = bindState.get();
        if (binding == 0) {
            SdkLog.info(TAG, "Have no bind VMCS service.Try to bind now.");

            final String packageName = request.vmcsPackage;

            // Without a target package nothing can be bound; only this request is failed with 2004
            // and the state stays 0.
            if (TextUtils.isEmpty(packageName)) {
                try {
                    request.callback.onResult(2004, SdkPreferences.getResultMessage(2004, ""));
                } catch (Exception ignore) {
                }
                pendingRequests.remove(request.requestCode);
                return;
            }
            // Marked as binding before bindService so later enqueues only queue until the
            // connection callback arrives.
            bindState.set(1);

            // A previous connection object, e.g. left after a binder death or the bind timeout
            // reset the state to 0, is unbound before a new one replaces it; failures are ignored.
            if (serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception ignore) {
                }
            }
            serviceConnection = new ServiceConnection() {
                private void resetBindState() {
                    bindState.set(0);
                }

                // A non-null binder becomes the service messenger, state 2 is set, death is
                // watched and each queued request is dispatched; dispatch removes entries while
                // the loop runs, which the weakly consistent ConcurrentHashMap view allows without
                // an exception.
                private void onBinderConnected(IBinder service) {
                    if (service != null) {
                        serviceMessenger = new Messenger(service);
                        RequestManager.bindState.set(2);
                        try {
                            service.linkToDeath(this::onBinderDied, 0);
                        } catch (RemoteException remoteException) {
                            SdkLog.exception(TAG, "LinkToDeath exception:", remoteException);
                        }
                        final Collection<AliveRequest> pending = pendingRequests.values();
                        if (!pending.isEmpty()) {
                            for (AliveRequest aliveRequest : pending) {
                                dispatch(aliveRequest);
                            }
                        }
                    } else {
                        bindState.set(0);
                    }
                }

                // Death notifications arrive on a binder thread, so the reset is posted to the
                // worker thread to stay in order with the other state changes.
                private void onBinderDied() {
                    SdkLog.warn(TAG, "Binder dead!!!");
                    handler.post(this::resetBindState);
                }

                @Override
                public final void onServiceConnected(ComponentName componentName, IBinder service) {
                    SdkLog.info(TAG, "onServiceConnected");
                    // Posted so the connection work runs on the worker thread in order with
                    // enqueue and dispatch.
                    final IBinder binderForHandler = service;
                    handler.post(() -> onBinderConnected(binderForHandler));
                }

                @Override
                public final void onServiceDisconnected(ComponentName componentName) {
                    SdkLog.warn(TAG, "onServiceDisconnected ");
                    handler.post(this::resetBindState);
                }
            };

            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction("com.vivo.vmcs.action.VMCS_SERVICE");
            // A refused bind fails every pending request at once;
            // otherwise a 4 s timer guards the connection.
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                bindState.set(0);
                failPendingRequests();
            } else {
                // unbindIfBinding runs after 4 s and does nothing if the connection already moved
                // the state to 2.
                handler.postDelayed(this::unbindIfBinding, 4000);
            }
        } else if (binding == 1) {
            // The request stays in pendingRequests and is dispatched by onBinderConnected or
            // failed by the bind timeout.
            SdkLog.info(TAG, "Waiting for binding VMCS service.");
        } else {
            dispatch(request);
        }
    }

    private static volatile RequestManager instance;

    /**
     * Double-checked locking on the volatile instance; the constructor starts the SdkWorker thread
     * on first use.
     */
    private static RequestManager getInstance() {
        RequestManager current = instance;
        if (current == null) {
            synchronized (RequestManager.class) {
                current = instance;
                if (current == null) {
                    current = new RequestManager();
                    instance = current;
                }
            }
        }
        return current;
    }


    /**
     * Answers every queued request with 10009, ignoring callback exceptions, then empties the
     * queue; activeRequests is untouched.
     */
    private static void failPendingRequests() {
        SdkLog.error(TAG, "Bind VMCS service failed!!!Report and clearRequests.");
        Collection<AliveRequest> pending = pendingRequests.values();
        if (!pending.isEmpty()) {
            for (AliveRequest request : pending) {

                try {
                    request.callback.onResult(10009, SdkPreferences.getResultMessage(10009, ""));
                } catch (Exception ignore) {
                }
            }
        }
        pendingRequests.clear();
    }


    // Gives up if the service has not connected within the bind timeout
    private void unbindIfBinding() {
        // State 2 means the service connected in time and state 0 means binding was already reset,
        // so only a bind still at 1 is cancelled.
        if (bindState.get() != 1) {
            return;
        }
        bindState.set(0);
        try {
            context.unbindService(serviceConnection);
        } catch (Exception ignore) {
        }
        failPendingRequests();
    }

    /**
     * Stores the subscription detail that the service sends with each reply and records the sync
     * time that came with it.
     */
    private static void syncSubDetail(long lastSyncDetailTime, String subDetail, boolean enforceSync) {
        // Returns early for a non-positive time, for a time not newer than the stored one unless
        // enforceSync, or for empty detail; e.g. stored 500 and incoming 400 skips, but with
        // enforceSync and non-empty detail it proceeds. On this path only a time of exactly 0 is
        // stored.
        if (lastSyncDetailTime <= 0 || ((SdkPreferences.getSyncSubDetailTime() >= lastSyncDetailTime && !enforceSync) || TextUtils.isEmpty(subDetail))) {
            if (lastSyncDetailTime == 0) {
                SdkPreferences.saveSyncSubDetailTime(lastSyncDetailTime);
            }
            return;
        }

        SdkLog.info(TAG, "SyncSubDetail");


        // Read before a possible reset and written back after it.
        String deviceId = SdkPreferences.getDeviceId();
        ConfigCache configManager = ConfigCache.getInstance();
        // A reset empties each in-memory cache under its own lock and clears the backing
        // preferences.
        if (configManager.needsReset()) {
            synchronized (ConfigCache.statusCache) {
                ConfigCache.statusCache.clear();
            }
            synchronized (ConfigCache.userIdCache) {
                ConfigCache.userIdCache.clear();
            }
            synchronized (ConfigCache.subIdCache) {
                ConfigCache.subIdCache.clear();
            }
            synchronized (ConfigCache.valueCache) {
                ConfigCache.valueCache.clear();
            }
            synchronized (ConfigCache.pkgNameCache) {
                ConfigCache.pkgNameCache.clear();
            }
            synchronized (ConfigCache.unreadTimeCache) {
                ConfigCache.unreadTimeCache.clear();
            }
            SharedPreferences.Editor editor = configManager.sharedPreferences.edit();
            editor.clear();
            ConfigCache.applyEditor(editor);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            SdkPreferences.saveDeviceId(deviceId);
        }
        try {
            // Each key is a topic and its string value a package name; pairs with either part
            // empty are skipped.
            JSONObject jSONObject = new JSONObject(subDetail);
            Iterator<String> keys = jSONObject.keys();
            Set<String> expiredLocalKeySet = new HashSet<>();
            while (keys.hasNext()) {
                String topic = keys.next();
                if (!TextUtils.isEmpty(topic)) {
                    String pkgName = jSONObject.optString(topic);
                    if (!TextUtils.isEmpty(pkgName)) {
                        ConfigCache.getInstance().put(topic, pkgName);
                        int subDetailStatus = SdkPreferences.getSubStatus(topic);
                        // Status 7 with a valid user and package resets a last-unread time that is
                        // zero or negative.
                        if (subDetailStatus == 7) {
                            int uid = SdkPreferences.getUserId(topic);
                            String pkgName2 = SdkPreferences.getPkgName(topic);
                            if (uid >= 0 && !TextUtils.isEmpty(pkgName2)) {
                                long lastUnreadTime = SdkPreferences.getLastUnreadTime(uid, pkgName2);
                                if (lastUnreadTime <= 0) {
                                    SdkPreferences.resetLastUnreadTime(uid, pkgName2);
                                }
                            }
                        } else if (subDetailStatus == 5) {
                            // Status 5 collects a key of userId, sub id and package joined by
                            // underscores, e.g. user 0, sub id s1 and package p give "0_s1_p"; the
                            // set is saved once after the loop.
                            int uid2 = SdkPreferences.getUserId(topic);
                            String pkg = SdkPreferences.getSubId(topic);
                            String pkgName3 = SdkPreferences.getPkgName(topic);
                            if (uid2 >= 0 && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(pkgName3)) {
                                expiredLocalKeySet.add(StringUtils2.concat(uid2, "_", pkg, "_", pkgName3));
                            }
                        }
                    }
                }
            }
            if (expiredLocalKeySet.size() > 0) {
                SdkPreferences.saveExpiredKeys(expiredLocalKeySet);
            }
        } catch (JSONException jsonException) {
            // Parse errors are only logged; the sync time below is still saved, so a later call
            // with the same time returns early unless enforceSync.
            SdkLog.error(TAG, jsonException.getMessage());
        }
        SdkPreferences.saveSyncSubDetailTime(lastSyncDetailTime);
    }
}
