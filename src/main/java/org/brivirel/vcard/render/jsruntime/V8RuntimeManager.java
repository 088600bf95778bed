package org.brivirel.vcard.render.jsruntime;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.render.jsruntime.multiprocess.ProxyServiceFactory;

/**
 * The card views' JS threads of this host process. Each card view obtains its own; its script runs
 * in the platform's script service, which the thread is given when connected. When the host lets
 * the service go, every thread still running is shut down.
 */
public class V8RuntimeManager {
    private static final String TAG = "V8RuntimeManager";

    private static volatile V8RuntimeManager instance;

    private final Set<CardJsThread> threads = ConcurrentHashMap.newKeySet();
    private Context context;
    private volatile boolean started;

    public static V8RuntimeManager getInstance() {
        if (instance == null) {
            synchronized (V8RuntimeManager.class) {
                if (instance == null) {
                    instance = new V8RuntimeManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The script service is connected. */
    public void start() {
        started = true;
        CardLogger.info(TAG, "start, threads: " + threads.size());
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * A new JS thread for a card view, with the script service when connected (else it is given
     * the service when it connects).
     */
    public JsThread obtainJsThread(Context context) {
        threads.removeIf(thread -> !thread.isAlive());
        CardJsThread thread = new CardJsThread(context,
                ProxyServiceFactory.getInstance().getV8Service(),
                JsEnvManager.getInstance().getJsEnvMode());
        threads.add(thread);
        return thread;
    }

    /** Shuts down the JS threads still running. */
    public void release() {
        started = false;
        for (CardJsThread thread : threads) {
            if (thread.isAlive() && !thread.isDestroying()) {
                thread.shutdown(0);
            }
        }
        threads.clear();
        CardLogger.info(TAG, "release");
    }
}
