package org.brivirel.bridge;

import android.text.TextUtils;

import org.brivirel.render.jsruntime.a.JsResultObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The feature instances pages create (ads, tasks ...), by id. createInstance stores one and answers
 * the script object naming it; ids start at 1 and are never reused. Instances created for a hybrid
 * manager are dropped when its page host is destroyed.
 */
public class InstanceManager {

    private static final String INST_ID = "instId";
    private static final String NATIVE_TYPE = "_nativeType";
    private static final String INST_HANDLER = "instHandler";

    private static final InstanceManager INSTANCE = new InstanceManager();

    private final AtomicInteger index = new AtomicInteger(0);
    private final Map<Integer, Object> instances = new ConcurrentHashMap<>();

    public static InstanceManager getInstance() {
        return INSTANCE;
    }

    public int createInstance(Object instance) {
        int id = index.incrementAndGet();
        instances.put(id, instance);
        return id;
    }

    public JsResultObject createInstance(HybridManager hybridManager, Object instance) {
        final int id = createInstance(instance);
        if (hybridManager != null) {
            hybridManager.register(new LifecycleListener() {
                @Override
                public void onHostDestroy() {
                    removeInstance(id);
                }
            });
        }
        JsResultObject result = new JsResultObject();
        result.putInt(INST_ID, id);
        result.putInt(NATIVE_TYPE, NativeObjects.NativeObjectType.INSTANCE.ordinal());
        result.putValue(INST_HANDLER, new InstanceHandler(id));
        return result;
    }

    public Object getInstance(int id) {
        return instances.get(id);
    }

    public Object get(int id) {
        return instances.get(id);
    }

    /** The instance of the id a request names as text, null for none or a malformed id. */
    public Object getInstance(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            return instances.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void removeInstance(int id) {
        instances.remove(id);
    }

    public int getInstanceCount() {
        return instances.size();
    }


    /** The handle a page keeps for an instance: its id. */
    public static class InstanceHandler {

        private final int instId;

        public InstanceHandler(int instId) {
            this.instId = instId;
        }

        public int getInstId() {
            return instId;
        }
    }
}
