package org.dornetor.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.dornetor.sdk.listener.ActivityProxyListener;
import org.dornetor.sdk.util.SdkLogger;

/**
 * QuickAppClient is the core management class of SDK.
 *
 * <p>It is a singleton class, use {@link #getInstance()} to get its instance.</p>
 */
public class QuickAppClient {

    private static final Object lock = new Object();

    private static volatile QuickAppClient instance;

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static QuickAppClient getInstance() {
        if (instance == null) {
            synchronized (QuickAppClient.class) {
                if (instance == null) {
                    instance = new QuickAppClient();
                }
            }
        }
        return instance;

    }

    private QuickAppClient() {
    }

    private Context context;
    private String appId;
    private QuickAppTaskThread taskThread;

    /**
     * Returns null, and starts no thread, until both a context and a non-empty appId are set.
     */
    private QuickAppTaskThread createTask() {
        synchronized (lock) {
            if (context == null || TextUtils.isEmpty(appId)) {
                SdkLogger.warn("QuickAppClient", "Please initialize first!");
                return null;
            } else {
                return new QuickAppTaskThread(context, appId);
            }
        }
    }

    /**
     * Initializes the client with the host's context and app id; a task thread is created only
     * after this.
     */
    public void init(Context context, String appId) {
        synchronized (lock) {
            this.context = context.getApplicationContext();
            this.appId = appId;
        }
    }

    /**
     * Attaches an activity that forwards its activity commands.
     *
     * @param listener ActivityProxyListener
     */
    void attachActivityProxy(ActivityProxyListener listener) {
        if (listener == null) {
            SdkLogger.warn("QuickAppClient", "createActivityProxy param error! ");
            return;
        }

        synchronized (lock) {
            // A missing thread, or one that has quit after destroy, is replaced. Its init message
            // is queued ahead of the proxy request, so the handler processes init first.
            if (taskThread == null || !taskThread.isAlive()) {
                taskThread = createTask();
                if (taskThread == null) {
                    return;
                }
                taskThread.requestInit();
            }
            taskThread.requestActivityProxy(listener);
        }
    }

    /**
     * Destroy QuickAppClient, and release all the resources in-using.
     */
    public void destroy() {
        SdkLogger.debug("QuickAppClient", "destroy");
        synchronized (lock) {
            if (taskThread != null && taskThread.isAlive()) {
                taskThread.requestDestroy();
            }
            // Cleared even when the thread is already dead, so the next attach builds a new one.
            taskThread = null;
            context = null;
        }
    }
}
