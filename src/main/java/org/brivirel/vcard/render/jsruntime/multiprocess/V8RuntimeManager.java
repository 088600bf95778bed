package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.ipc.CardV8Listener;

/**
 * The card runtimes of the script engine's process, by instance id. An instance id starts with the
 * host's script engine mode ("1_" QuickJS, any other J2V8), and each runtime is tied to the host
 * whose cards it runs, so that a blocked host's runtimes are parked.
 */
public class V8RuntimeManager implements ServiceCallback.Listener {
    private static final String TAG = "v8Process.V8RuntimeManager";
    private static final String QUICK_JS_MODE = "1";

    private static volatile V8RuntimeManager instance;

    private final Map<String, ServiceCallback> runtimes = new ConcurrentHashMap<>();
    private final Map<String, String> hostIds = new ConcurrentHashMap<>();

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

    /** The runtime of an instance; hostId is not needed to find it. */
    public ServiceCallback getRuntime(String hostId, String instanceId) {
        return instanceId == null ? null : runtimes.get(instanceId);
    }

    public void registerJsRuntime(String instanceId, CardV8Listener listener, Context context) {
        ServiceCallback runtime;
        if (instanceId.startsWith(QUICK_JS_MODE + "_")) {
            runtime = new QuickJsServiceThread(instanceId, listener, this, context);
        } else {
            runtime = new V8ServiceThread(instanceId, listener, this, context);
        }
        runtimes.put(instanceId, runtime);
        CardLogger.info(TAG, "registerJsRuntime " + instanceId + ", runtimes: " + runtimes.size());
    }

    public void setHostId(String hostId, String instanceId) {
        if (!TextUtils.isEmpty(hostId) && !TextUtils.isEmpty(instanceId)) {
            hostIds.put(instanceId, hostId);
        }
    }

    /** Parks (block) or resumes the runtimes of a host. */
    public void changeThreadStatus(String hostId, boolean block) {
        for (Map.Entry<String, String> entry : hostIds.entrySet()) {
            if (hostId.equals(entry.getValue())) {
                ServiceCallback runtime = runtimes.get(entry.getKey());
                if (runtime != null) {
                    runtime.changeStatus(block);
                }
            }
        }
    }

    @Override
    public void onShutdown(String instanceId) {
        runtimes.remove(instanceId);
        hostIds.remove(instanceId);
        CardLogger.info(TAG, "runtime shut down " + instanceId + ", runtimes: " + runtimes.size());
    }
}
