/*
 * A background HandlerThread that runs QuickAppClient requests one at a time. Each request method
 * posts a message to a handler on this thread's looper, and handleMessage routes it to init, app
 * creation, activity-proxy dispatch, an app-info query or teardown, in the order the messages
 * arrive. The service is loaded only during init, so requestInit has to be queued before other
 * requests for them to reach it. A request that finds no service reports failure to its listener
 * on the main thread. Release destroys the service, resets the plugin and loader caches and quits
 * the looper.
 */
package org.dornetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.dornetor.sdk.api.QuickAppService;
import org.dornetor.sdk.listener.ActivityProxyListener;
import org.dornetor.sdk.listener.QuickAppInfoListener;
import org.dornetor.sdk.listener.QuickAppListener;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.QuickAppUtils;
import org.dornetor.sdk.util.SdkLogger;

/**
 * Thread to process {@link QuickAppClient} tasks.
 *
 * <p>Each thread will correspond to an QuickAppClient, the client will end with {@link
 * QuickAppClient#destroy()} method
 */
class QuickAppTaskThread extends HandlerThread {

    /**
     * Failure callbacks are posted through this handler, so listeners are called on the UI thread
     * rather than on this worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageHandler handler;
    private Context context;
    private String appId;
    private QuickAppService service;

    QuickAppTaskThread(Context context, String appId) {
        super("QuickAppTask-" + appId);
        this.context = context;
        this.appId = appId;
        // start must run before getLooper, which blocks until the looper is ready. Building the
        // handler here lets the request methods be called as soon as the constructor returns.
        start();
        handler = new MessageHandler(getLooper());
    }

    void requestInit() {
        Message.obtain(handler, MessageHandler.MSG_INIT).sendToTarget();
    }

    void requestActivityProxy(ActivityProxyListener proxyListener) {
        Message.obtain(handler, MessageHandler.MSG_ACTIVITY_PROXY, proxyListener).sendToTarget();
    }

    void requestDestroy() {
        Message.obtain(handler, MessageHandler.MSG_DESTROY).sendToTarget();
    }

    class MessageHandler extends Handler {

        private static final int MSG_INIT = 0;
        private static final int MSG_CREATE_APP = 1;
        private static final int MSG_ACTIVITY_PROXY = 2;
        private static final int MSG_QUERY_APP_INFO = 3;
        private static final int MSG_DESTROY = 4;

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes not matched below are silently ignored. Each case casts msg.obj, so the sender
            // must supply the matching request type or this thread throws ClassCastException.
            switch (msg.what) {
                case MSG_INIT:
                    startInit();
                    break;
                case MSG_CREATE_APP:
                    createQuickApp((LaunchRequest) msg.obj);
                    break;
                case MSG_ACTIVITY_PROXY:
                    dispatchActivityProxy(((ActivityProxyListener) msg.obj));
                    break;
                case MSG_QUERY_APP_INFO:
                    queryQuickAppInfo((QuickAppInfoRequest) msg.obj);
                    break;
                case MSG_DESTROY:
                    release();
                    break;
            }
        }
    }

    private void startInit() {
        initService(context);
    }

    private void createQuickApp(final LaunchRequest request) {
        // The service is null when init was never run, the engine was unavailable, or loading
        // failed. In that case the listener gets failure code 3.
        if (service == null) {
            SdkLogger.warn("QATaskThread", "Initialization error!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onFailure(3, "Initialization error!");
                }
            });
        } else {
            service.createQuickApp(
                    request.activity, PluginUtils.getHybridContext(request.activity), request.intent, request.listener);
        }
    }

    private void dispatchActivityProxy(final ActivityProxyListener proxyListener) {
        if (service == null) {
            SdkLogger.warn("QATaskThread", "Initialization error!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity-proxy path reports failure with code 1.
                    proxyListener.onFailure(1, "Initialization error!");
                }
            });
        } else {
            service.createActivityProxy(proxyListener);
        }
    }

    private void queryQuickAppInfo(final QuickAppInfoRequest request) {
        if (service == null) {
            SdkLogger.warn("QATaskThread", "Initialization error!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The info query reports result code 1 with null info.
                    request.listener.onResult(1, null);
                }
            });
        } else {
            service.getQuickAppInfo(request.packageName, request.listener);
        }
    }

    /**
     * A plain holder for the values carried in Message.obj for an app-launch message.
     */
    static class LaunchRequest {
        Activity activity;
        Intent intent;
        QuickAppListener listener;
    }

    /**
     * A plain holder for the values carried in Message.obj for an app-info query.
     */
    static class QuickAppInfoRequest {
        String packageName;
        QuickAppInfoListener listener;
    }

    private void release() {
        if (service != null) {
            // The service is destroyed before its reference is dropped, so its own resources get
            // released.
            service.destroy();
        }
        this.context = null;
        this.appId = null;
        this.service = null;
        PluginUtils.reset();
        // Clearing both the plugin state and the loader cache means a later task thread loads a
        // fresh service instead of reusing this one.
        QuickAppServiceLoader.clearInstance();
        // quitSafely still delivers messages that are already due. Any such message runs after
        // service and context were set to null, so it takes the failure path.
        quitSafely();
    }

    private void initService(Context context) {
        // If the engine is unavailable this returns without logging and leaves service null, so
        // every later request reports failure.
        if (!QuickAppUtils.isEngineAvailable(context)) {
            return;
        }

        // Guards against a second MSG_INIT replacing a service that is already set up.
        if (this.service != null) {
            SdkLogger.warn("QATaskThread", "client has init");
            return;
        }

        Context appContext = context.getApplicationContext();
        // This may return the process-wide cached service rather than a new one. It returns null
        // when reflection fails.
        service = QuickAppServiceLoader.getService(appContext);
        if (service == null) {
            SdkLogger.warn("QATaskThread", "load mService fail!");
            return;
        }

        // The service is initialised with the application context and a fixed identifier string,
        // and only then is the receiver registered.
        service.init(appContext, "com.vivo.hybrid");
        PluginUtils.registerStatusChangeReceiver(this.context);
    }
}
