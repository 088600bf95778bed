package org.brivirel.vcard.render.jsruntime;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.ipc.CardV8Service;
import org.brivirel.vcard.render.jsruntime.multiprocess.ProxyServiceFactory;
import org.brivirel.vcard.runtime.RuntimeEnvironment;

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
    private CardV8Service localService;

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
     * the service when it connects), or in local mode the service of this process. The thread is
     * handed over once its initialisation (message 1) has run, since the view creates its page at
     * once.
     */
    public JsThread obtainJsThread(Context context) {
        threads.removeIf(thread -> !thread.isAlive());
        CardJsThread thread = new CardJsThread(context,
                RuntimeEnvironment.getInstance().isSamePackage()
                        ? localService(context) : ProxyServiceFactory.getInstance().getV8Service(),
                JsEnvManager.getInstance().getJsEnvMode());
        ConditionVariable initialised = new ConditionVariable();
        new Handler(thread.getLooper()).post(initialised::open);
        initialised.block();
        threads.add(thread);
        return thread;
    }

    /** Local mode (the platform's own cards): the script service runs in this process, once. */
    private synchronized CardV8Service localService(final Context context) {
        if (localService == null) {
            localService = CardV8Service.CardV8ServiceStub.asInterface(
                    new org.brivirel.vcard.render.jsruntime.multiprocess.CardV8Service() {
                        {
                            attachBaseContext(context.getApplicationContext());
                        }
                    }.onBind(null));
        }
        return localService;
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
