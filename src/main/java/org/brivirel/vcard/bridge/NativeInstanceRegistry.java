/*
 * Keeps a process-wide table of native objects handed to card scripts, keyed by an integer id.
 * createInstance stores the owning host and callback under a new id and returns a JsParams
 * descriptor for the script side. getInstanceCallback looks the callback up again by that id.
 * releaseInstancesOf notifies each entry owned by a host and, when destroying, removes it from the
 * table.
 */
package org.brivirel.vcard.bridge;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.brivirel.vcard.render.jsruntime.serialize.V8ObjectProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeInstanceRegistry {
    /**
     * incrementAndGet makes the first id 1, so 0 is never issued, and ids are not reused after
     * removal.
     */
    private AtomicInteger idCounter = new AtomicInteger(0);
    private ConcurrentHashMap<Integer, NativeInstanceRegistry.InstanceEntry> instances = new ConcurrentHashMap();

    public static NativeInstanceRegistry getInstance() {
        return NativeInstanceRegistry.SingletonHolder.instance;
    }

    private NativeInstanceRegistry() {
    }

    public JsParams createInstance(CardHost host, NativeInstanceRegistry.InstanceCallback callback) {
        int id = this.idCounter.incrementAndGet();
        this.instances.put(id, new NativeInstanceRegistry.InstanceEntry(host, callback));
        return this.buildInstanceObject(callback.getName(), id);
    }

    public void removeInstance(int id) {
        this.instances.remove(id);
    }

    /**
     * Hosts are matched by reference, and the ConcurrentHashMap iterator tolerates removeInstance
     * during the loop. Only FeatureExtension callbacks get release(destroy); with destroy false,
     * the entries stay registered.
     */
    public void releaseInstancesOf(CardHost host, boolean destroy) {
        Iterator iterator = this.instances.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Integer id = (Integer) entry.getKey();
            NativeInstanceRegistry.InstanceEntry instanceEntry = (NativeInstanceRegistry.InstanceEntry) entry.getValue();
            if (instanceEntry.page == host) {
                if (instanceEntry.callback instanceof FeatureExtension) {
                    ((FeatureExtension) instanceEntry.callback).release(destroy);
                }

                if (destroy) {
                    this.removeInstance(id);
                }
            }
        }

    }

    public InstanceCallback getInstanceCallback(int id) {
        NativeInstanceRegistry.InstanceEntry instanceEntry = this.instances.get(id);
        // Returns null for an id that was never issued or has already been removed.
        return instanceEntry == null ? null : instanceEntry.callback;
    }

    /**
     * The descriptor carries the callback name, the id as instId, the INSTANCE ordinal as
     * _nativeType, and a provider under instHandler that builds the engine object later. For
     * example, the third instance created, named "audio", yields instId 3.
     */
    private JsParams buildInstanceObject(String name, int id) {
        JsParams params = new JsParams();
        params.put("name", name);
        params.put("instId", id);
        params.put("_nativeType", NativeTypes.InstanceType.INSTANCE.ordinal());
        params.putHandler("instHandler", new NativeInstanceRegistry.InstanceV8Provider(id));
        return params;
    }

    private static class InstanceEntry {
        CardHost page;
        NativeInstanceRegistry.InstanceCallback callback;

        InstanceEntry(CardHost page, NativeInstanceRegistry.InstanceCallback callback) {
            this.page = page;
            this.callback = callback;
        }
    }

    private static class SingletonHolder {
        private static final NativeInstanceRegistry instance = new NativeInstanceRegistry();
    }

    public interface InstanceCallback {
        String getName();

        void dispose();
    }

    public static class InstanceV8Provider implements V8ObjectProvider {
        private int instanceId;

        public InstanceV8Provider(int instanceId) {
            this.instanceId = instanceId;
        }

        /**
         * setWeak lets J2V8 release the handle once script no longer references the object,
         * without an explicit release call.
         */
        @Override
        public V8Object createV8Object(V8 v8) {
            V8Object object = new InstanceV8Object(v8, this.instanceId);
            object.setWeak();
            return object;
        }
    }
}
