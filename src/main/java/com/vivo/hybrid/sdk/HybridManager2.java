/*
 * Lets an app send requests to a separate server package through a bound service, queuing them
 * until the binding is up and returning each response to the caller's callback on the main thread.
 * execute checks a request on a private work thread and saves it with its callback. It then either
 * forwards the request or queues it and starts a bind. When the service connects, a client binder
 * is registered first and the queue is then flushed. Replies arrive through that binder, cancel
 * their timeout message and are dispatched by callback type on the main looper. When no requests
 * with callbacks remain unanswered, a delayed message disconnects after 10 seconds, clearing state
 * and unbinding.
 */
package com.vivo.hybrid.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.aidl.IHybridServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Instance fields are changed from the work thread; the public entry points post their work there
 * instead of touching state directly.
 */
class HybridManager2 {
    /**
     * Static default that initMainHandler can overwrite from the client's manifest meta-data, so
     * the static helpers below see the default until the first execute.
     */
    private static String serverPackage = "com.vivo.hybrid";
    /**
     * Used in the client key only when getClientKey runs without a context.
     */
    private static String defaultClientName = "hybridClient";

    private static HybridManager2 instance;

    /**
     * Set only by getClientKey; until then it is null, so the self-server shortcut in trackRequest
     * and untrackRequest does not apply.
     */
    private String clientPackage;

    /**
     * Created once, lazily, and never reset by disconnect, so every bind and registration of this
     * process uses the same key.
     */
    private String clientKey;

    private Handler workHandler;

    /**
     * Bound to the app's main looper by initMainHandler; while null, dispatchCallback drops
     * callbacks.
     */
    private Handler mainHandler;

    /**
     * Requests between saveRequest and their final result; a second execute of an equal request is
     * rejected with -5, judged by Request's equals and hashCode.
     */
    private Set<Request> activeRequests = new HashSet<>();

    /**
     * Requests with a saved callback that have been sent but not answered; when it becomes empty,
     * the idle-disconnect timer starts.
     */
    private Set<Request> waitingRequests = new HashSet<>();

    /**
     * Holds only non-null callbacks, so a request without one has no entry here.
     */
    private Map<Request, Hybrid.AbsCallback> requestCallbacks = new HashMap<>();

    /**
     * Requests received before the service connected; they are drained either by
     * onServiceConnected or by onBindFailed.
     */
    private List<Request> pendingQueue = new ArrayList<>();

    private Map<String, Hybrid.AbsCallback> callbacksByKey = new HashMap<>();

    /**
     * 0 means unbound, 1 means a bind is in progress and 2 means connected with a usable
     * hybridServer.
     */
    private int bindStatus = 0;

    /**
     * A null value means disconnected; onServiceConnected checks it to ignore a connection that
     * arrives after disconnect.
     */
    private Context context;

    private IHybridServer hybridServer;

    private ServiceConnection serviceConnection;

    /**
     * Synchronized so that concurrent first calls share one instance and therefore one work
     * thread.
     */
    static synchronized HybridManager2 getInstance() {
        if (instance == null) {
            instance = new HybridManager2();
        }
        return instance;
    }

    private HybridManager2() {
        // The thread is started once and never quit; all queue, callback-map and binding state is
        // handled on its looper.
        HandlerThread thread = new HandlerThread("HybridSDK_Thread");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Timeout messages carry the request as obj and use its id as what, so reaching
                // here means no reply arrived within the request's timeout, and the caller gets
                // -1.
                if (msg.obj instanceof Request) {
                    Request request = (Request) msg.obj;
                    executeCallback(request, -1, null, null);
                }
                // Message -1 is the idle timer armed by untrackRequest.
                if (msg.what == -1) {
                    disconnect();
                }
            }
        };
    }

    void disconnect(final Context context) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Adopts the given context only if none is stored, so unbindService has a context
                // even when execute never ran.
                if (HybridManager2.this.context == null && context != null) {
                    HybridManager2.this.context = context.getApplicationContext();
                    if (HybridManager2.this.context == null) {
                        HybridManager2.this.context = context;
                    }
                }
                disconnect();
            }
        });
    }

    private void disconnect() {
        // Runs first so that pending timeouts, the idle timer and queued main-thread callbacks are
        // all dropped; callers of cleared requests are not notified.
        clearState();
        try {
            if (null != context && null != serviceConnection) {
                vivo.util.LogUtils.debug("SDK.HybridManager", "unbind service");
                context.unbindService(serviceConnection);
                serviceConnection = null;
                bindStatus = 0;
                hybridServer = null;
            } else {
                vivo.util.LogUtils.warn("SDK.HybridManager", "null of mContext or mServiceConnection");
            }
        } catch (Exception e) {
            vivo.util.LogUtils.error("SDK.HybridManager", "execute of disconnect", e);
        } finally {
            // Cleared even if unbinding throws, so the next execute reinitializes the context, the
            // server package and the main handler.
            context = null;
        }
    }

    private void untrackRequest(Request request) {
        // When the app is itself the server package, no idle disconnect is scheduled.
        if (TextUtils.equals(clientPackage, serverPackage)) {
            return;
        }
        if (null != request) {
            waitingRequests.remove(request);
            // The timer restarts on each removal that leaves the set empty; for example, with two
            // waiting requests the first reply leaves one and the second arms a 10000 ms
            // disconnect.
            if (null != workHandler && waitingRequests.size() <= 0) {
                workHandler.removeMessages(-1);
                workHandler.sendEmptyMessageDelayed(-1, 10000);
            }
        }
    }

    private void trackRequest(Request request) {
        if (TextUtils.equals(clientPackage, serverPackage)) {
            return;
        }
        // Only requests with a saved callback count as waiting; tracking one cancels any pending
        // idle disconnect so the binding stays up while a reply is due.
        if (null != request && requestCallbacks.containsKey(request)) {
            waitingRequests.add(request);
            if (null != workHandler) {
                workHandler.removeMessages(-1);
            }
        }
    }

    void execute(final Context context, final Request request, final Hybrid.AbsCallback callback,
                 final long timeout) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int resultCode;
                // Checks in order: a missing context gives -6, a missing request or key gives -4,
                // and an equal request still active gives -5.
                if (context == null) {
                    resultCode = -6;
                } else if (request == null || TextUtils.isEmpty(request.getRequestKey())) {
                    resultCode = -4;
                } else if (activeRequests.contains(request)) {
                    resultCode = -5;
                } else {
                    resultCode = 0;
                }
                if (resultCode != 0) {
                    vivo.util.LogUtils.error("SDK.HybridManager", "execute check failed! resultCode = " + resultCode);
                    // Goes straight to dispatchCallback, not executeCallback, so a rejected
                    // duplicate leaves the original request's callback and active entry in place;
                    // if no main handler exists yet, the error never reaches the callback.
                    dispatchCallback(request, callback, resultCode, null, null);
                    return;
                }
                // Must come before saveRequest, which reads the stored context for the package
                // name.
                initMainHandler(context);
                saveRequest(request, callback, timeout);
                // With status 0 or 1 the request waits in the queue; connectToServer starts a bind
                // only from status 0.
                if (bindStatus != 2) {
                    pendingQueue.add(request);
                    connectToServer();
                } else {
                    executeRequest(request);
                }
            }
        });
    }

    private void clearState() {
        if (activeRequests != null) {
            activeRequests.clear();
        }
        if (waitingRequests != null) {
            waitingRequests.clear();
        }
        if (pendingQueue != null) {
            pendingQueue.clear();
        }
        if (callbacksByKey != null) {
            callbacksByKey.clear();
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Tracking happens before sending so the idle timer cannot fire while this request awaits its
     * reply.
     */
    private void executeRequest(Request request) {
        int resultCode;
        vivo.util.LogUtils.info("SDK.HybridManager", "execute request = " + request);
        trackRequest(request);
        if (null == hybridServer) {
            resultCode = -7;
            vivo.util.LogUtils.error("SDK.HybridManager", "execute request failed! mHybridServer = " + hybridServer);
        } else {
            resultCode = executeRemote(request);
        }
        if (resultCode != 0) {
            // A -7 (no binder) or a -8 (remote failure) is reported as a final result, removing
            // the callback and the active entry.
            executeCallback(request, resultCode, null, null);
        }
    }

    private int executeRemote(Request request) {
        vivo.util.LogUtils.debug("SDK.HybridManager", "executeRemote()");
        // The registration request gets no timeout message; every other request does.
        if ("registerClient".equals(request.getRequestKey())) {
            return registerClient();
        } else {
            vivo.util.LogUtils.debug("SDK.HybridManager", "normal request");
            // Armed before forwarding so that a reply arriving on a binder thread before
            // forwardMessage returns still finds the timeout to cancel.
            sendTimeoutMessage(request);
            try {
                hybridServer.forwardMessage(getClientKey(), request.toJsonString());
                // With no saved callback and getOriginTimeout() equal to 0, the request is
                // completed at once with 0, freeing its active entry; the null callback is then
                // only logged and untracked.
                boolean singleResponse = !requestCallbacks.containsKey(request) &&
                        request.getOriginTimeout() == 0;
                if (singleResponse) {
                    executeCallback(request, 0, null, null);
                }
            } catch (RemoteException e) {
                vivo.util.LogUtils.error("SDK.HybridManager", "executeRemote exception: ", e);
                // Cancels the timeout so the caller gets -8 only, not a later -1 as well.
                removeTimeoutMessage(request);
                return -8;
            }
        }
        return 0;
    }

    private int registerClient() {
        try {
            // The stub's methods run on binder threads, so they only parse the request and cancel
            // its timeout, then post the callback work to the work thread; 103010 is passed as
            // given.
            hybridServer.registerClient(getClientKey(), new IHybridClient.Stub() {
                @Override
                public void notifyString(final String requestJson, final int responseCode,
                                         final String responseParams) throws RemoteException {
                    // The rebuilt request must be equal to the stored one for the callback lookup
                    // in executeCallback to succeed.
                    final Request request = Request.fromJsonString(requestJson);
                    if (request == null) {
                        vivo.util.LogUtils.error("SDK.HybridManager", "callback data exception, requestJson = "
                                + requestJson);
                        return;
                    }
                    // Handler.removeMessages may be called from any thread, so the timeout is
                    // cancelled before the callback is even posted.
                    removeTimeoutMessage(request);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            executeCallback(request, responseCode, responseParams, null);
                        }
                    });
                }

                @Override
                public void notifyBundle(final String requestJson, final int responseCode,
                                         final Bundle bundle) throws RemoteException {
                    final Request request = Request.fromJsonString(requestJson);
                    if (request == null) {
                        vivo.util.LogUtils.error("SDK.HybridManager", "callback data exception, requestJson = "
                                + requestJson);
                        return;
                    }
                    removeTimeoutMessage(request);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            executeCallback(request, responseCode, null, bundle);
                        }
                    });
                }
            }, 103010);
        } catch (RemoteException e) {
            vivo.util.LogUtils.error("SDK.HybridManager", "executeRemote exception: ", e);
            return -8;
        }
        return 0;
    }
    
    /**
     * Code -600 leaves the callback and active entry in place so later responses for the same
     * request can still reach it; any other code is final. For example, -600 followed by 0 calls
     * the callback twice and frees it on the second call.
     */
    private void executeCallback(Request request, int resultCode, String resultStr, Bundle bundle) {
        Hybrid.AbsCallback callback;
        if (resultCode == -600) {
            callback = requestCallbacks.get(request);
        } else {
            callback = requestCallbacks.remove(request);
            activeRequests.remove(request);
        }
        vivo.util.LogUtils.info("SDK.HybridManager", "executeCallback, request = " + request
                + ", responseCode = " + resultCode + ", callback = " + callback);
        dispatchCallback(request, callback, resultCode, resultStr, bundle);
    }

    /**
     * Posts to the main looper; the callback's concrete type selects how the string or bundle is
     * unpacked, and other subtypes receive nothing but are still untracked.
     */
    private void dispatchCallback(final Request request, final Hybrid.AbsCallback callback,
                                  final int resultCode, final String resultStr, final Bundle bundle) {
        if (null == callback) {
            vivo.util.LogUtils.warn("SDK.HybridManager", "Callback is null.");
            // Even without a callback, untracking keeps waitingRequests and the idle timer
            // consistent.
            untrackRequest(request);
            return;
        }
        if (mainHandler == null) {
            vivo.util.LogUtils.error("SDK.HybridManager", "main thread has not init");
            untrackRequest(request);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback instanceof Hybrid.Callback) {
                        ((Hybrid.Callback) callback).callback(resultCode, resultStr);
                    } else if (callback instanceof Hybrid.SingleFileCallback) {
                        if (bundle != null) {
                            // A single-file response carries one descriptor and its parameter
                            // string under fixed bundle keys.
                            ParcelFileDescriptor fileDescriptor = bundle.getParcelable("parcel_file_desc");
                            String params = bundle.getString("response_params");
                            ((Hybrid.SingleFileCallback) callback).callback(resultCode, params, fileDescriptor);
                        } else {
                            ((Hybrid.SingleFileCallback) callback).callback(resultCode, null, null);
                        }
                    } else if (callback instanceof Hybrid.MultiFilesCallback) {
                        if (bundle != null) {
                            // A multi-file response carries a Parcelable array that is copied
                            // element by element into a typed descriptor array.
                            Parcelable[] parcelables = bundle.getParcelableArray("parcel_file_descs");
                            if (parcelables != null) {
                                int n = parcelables.length;
                                ParcelFileDescriptor[] fileDescriptors = new ParcelFileDescriptor[n];
                                for (int i = 0; i < n; i++) {
                                    fileDescriptors[i] = (ParcelFileDescriptor) parcelables[i];
                                }
                                ((Hybrid.MultiFilesCallback) callback).callback(resultCode, fileDescriptors);
                            } else {
                                ((Hybrid.MultiFilesCallback) callback).callback(resultCode, null);
                            }
                        } else {
                            ((Hybrid.MultiFilesCallback) callback).callback(resultCode, null);
                        }
                    }
                } else {
                    vivo.util.LogUtils.warn("SDK.HybridManager", "Callback is null.");
                }
                // Posted to the work thread after the callback returns.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        untrackRequest(request);
                    }
                });
            }
        });
    }

    private void sendTimeoutMessage(Request request) {
        // The message's what is the request id, so removeTimeoutMessage can cancel it by id alone;
        // for a timeout of 5000, an unanswered request receives -1 after 5000 ms.
        Message msg = workHandler.obtainMessage(request.getId());
        msg.obj = request;
        workHandler.sendMessageDelayed(msg, request.getTimeout());
    }

    private void removeTimeoutMessage(Request request) {
        workHandler.removeMessages(request.getId());
    }

    /**
     * Runs only while no context is stored, that is on the first execute and again after each
     * disconnect.
     */
    private void initMainHandler(Context context) {
        if (this.context == null) {
            this.context = getAppContext(context);
            serverPackage = readServerPackage(context);
            // Callbacks therefore run on the app's UI thread.
            mainHandler = new Handler(this.context.getMainLooper()) {
            };
        }
    }

    /**
     * Falls back to the given context when it has no application context.
     */
    private Context getAppContext(Context context) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (appContext != null) {
            return appContext;
        }
        return context;
    }

    private String readServerPackage(Context context) {
        ApplicationInfo info = null;
        try {
            // Reads the client app's own manifest meta-data, using the context stored just before;
            // a missing or empty value keeps the current server package.
            info = this.context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            vivo.util.LogUtils.error("SDK.HybridManager", "initHybrid -- NameNotFoundException: ", e);
        }
        if (info != null && null != info.metaData) {
            String pkg = info.metaData.getString("com.vivo.hybrid.ServerPackage", null);
            if (!TextUtils.isEmpty(pkg)) {
                return pkg;
            }
        }
        return serverPackage;
    }
    
    private void saveRequest(Request request, Hybrid.AbsCallback callback, long timeout) {
        // Stamps the client package and the caller's timeout, which later sets the timeout
        // message's delay.
        request.setClientPkg(context.getPackageName());
        request.setTimeout(timeout);
        activeRequests.add(request);
        // Requests without a callback are active but never tracked, so they do not hold the
        // binding open.
        if (null != callback) {
            vivo.util.LogUtils.debug("SDK.HybridManager", "saveRequests request key=" + request.getRequestKey());
            requestCallbacks.put(request, callback);
        } else {
            vivo.util.LogUtils.debug("SDK.HybridManager", "saveRequests callback is null.");
        }
    }

    private void connectToServer() {
        // The connection object is created once and reused until disconnect nulls it after
        // unbinding.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, final IBinder service) {
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A connection arriving after disconnect is ignored and the status is
                            // reset.
                            if (HybridManager2.this.context == null) {
                                bindStatus = 0;
                                vivo.util.LogUtils.debug("SDK.HybridManager", "onServiceConnected fial,has disconnect");
                                return;
                            }
                            bindStatus = 2;
                            hybridServer = IHybridServer.Stub.asInterface(service);
                            vivo.util.LogUtils.info("SDK.HybridManager", "onServiceConnected -- mHybridServer = "
                                    + hybridServer);

                            // Registration is executed before the queued requests in the same run,
                            // so the server has the client binder before any of them is forwarded.
                            Request request = new Request("registerClient");
                            request.setClientPkg(context.getPackageName());
                            executeRequest(request);

                            // Queued requests go out in arrival order; each failure is reported to
                            // its own callback.
                            for (int i = 0, n = pendingQueue.size(); i < n; i++) {
                                Request req = pendingQueue.get(i);
                                executeRequest(req);
                            }
                            pendingQueue.clear();
                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The binder is lost; unanswered requests keep their timeouts, and the next
                    // execute starts a new bind from status 0.
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vivo.util.LogUtils.info("SDK.HybridManager", "onServiceDisconnected");
                            hybridServer = null;
                            bindStatus = 0;
                        }
                    });
                }
            };
        }

        vivo.util.LogUtils.info("SDK.HybridManager", "connectToServer -- mBindStatus = " + bindStatus);
        // While status is 1, the request simply waits in the queue for the outcome of the bind
        // already in progress.
        if (bindStatus == 0) {
            bindStatus = 1;
            Intent intent = new Intent("com.vivo.hybrid.main.BindHybrid");
            intent.setPackage(serverPackage);
            intent.putExtra("client_key", getClientKey());
            boolean bind = context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            vivo.util.LogUtils.info("SDK.HybridManager", "connectToServer -- bindService = " + bind);
            if (!bind) {
                bindStatus = 0;
                onBindFailed();
            } else {
                // Treat a bind that has not connected within 3 seconds as failed
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the service connected first, the status is 2 and nothing happens; a
                        // disconnect in between removes this runnable through clearState.
                        if (bindStatus == 1) {
                            bindStatus = 0;
                            onBindFailed();
                        }
                    }
                }, 3000);
            }
        }
    }

    private void onBindFailed() {
        vivo.util.LogUtils.error("SDK.HybridManager", "Bind service failed.");
        // The failure code depends on installation: the server package's versionCode greater than
        // 0 gives -3, otherwise each queued request gets -2.
        final int verCode = HybridManager2.getPlatformInfo(context).getPkgVersionCode();
        for (int i = 0, n = pendingQueue.size(); i < n; i++) {
            final Request req = pendingQueue.get(i);
            executeCallback(req, verCode > 0 ? -3 : -2, null, null);
        }
        pendingQueue.clear();
    }

    /**
     * Generated once as the package name plus "@" plus a random UUID; as a side effect it sets
     * clientPackage, which enables the self-server shortcut.
     */
    private String getClientKey() {
        if (!TextUtils.isEmpty(clientKey)) {
            return clientKey;
        }
        if (null == context) {
            clientPackage = defaultClientName;
            clientKey = defaultClientName + "@" + UUID.randomUUID().toString();
        } else {
            clientPackage = context.getPackageName();
            clientKey = clientPackage + "@" + UUID.randomUUID().toString();
        }
        vivo.util.LogUtils.info("SDK.HybridManager", "get ClientKey = " + clientKey);
        return clientKey;
    }

    static boolean isHybridInstalled(Context context) {
        // Installed means the server package's versionCode, as found by getPlatformInfo, is
        // positive.
        return HybridManager2.getPlatformInfo(context).getPkgVersionCode() > 0;
    }

    static boolean isHybridUrl(String url) {
        // Matching is by case-sensitive prefix; a null url returns false.
        return url != null && (url.startsWith("http://hybrid.example/app/")
                || url.startsWith("https://hybrid.example/app/")
                || url.startsWith("http://brivirel.org/app/")
                || url.startsWith("https://brivirel.org/app/")
                || url.startsWith("hap://app/"));
    }

    static String getServerPackage() {
        // Returns the default until the first execute may replace it with the manifest value.
        return serverPackage;
    }

    static HybridPlatformInfo getPlatformInfo(Context context) {
        HybridPlatformInfo info = new HybridPlatformInfo();
        PackageInfo pkgInfo = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // Looks up whatever serverPackage holds at call time; a missing package and
                // runtime failures are both logged and leave the info unfilled.
                pkgInfo = pm.getPackageInfo(serverPackage, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                vivo.util.LogUtils.error("SDK.HybridManager", "getHybridPlatformInfo -- " +
                        "NameNotFoundException: ", e);
            } catch (RuntimeException e) {
                vivo.util.LogUtils.error("SDK.HybridManager", "getHybridPlatformInfo -- " +
                        "RuntimeException: ", e);
            }
        } else {
            vivo.util.LogUtils.error("SDK.HybridManager", "Null of PackageManager.");
        }

        if (pkgInfo != null) {
            info.setPkgVersionName(pkgInfo.versionName);
            info.setPkgVersionCode(pkgInfo.versionCode);
            Bundle bundle = pkgInfo.applicationInfo.metaData;
            if (bundle != null) {
                Object verCode = bundle.get("platformVersion");
                Object verName = bundle.get("platformVersionName");
                if (verCode != null) {
                    // Going through toString accepts the meta-data as either a number or a string;
                    // a non-numeric value makes Integer.valueOf throw NumberFormatException out of
                    // this method.
                    info.setPlatformVersionCode(Integer.valueOf(verCode.toString()));
                }
                if (verName != null) {
                    info.setPlatformVersionName(verName.toString());
                }
            }
        } else {
            vivo.util.LogUtils.error("SDK.HybridManager", "Null of PackageInfo.");
        }
        return info;
    }
}
