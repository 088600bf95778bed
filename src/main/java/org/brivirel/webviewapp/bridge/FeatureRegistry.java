package org.brivirel.webviewapp.bridge;

import android.util.SparseArray;

import org.brivirel.bridge.InstanceManager;

/**
 * The feature instances a web app's script holds by id (map, video, camera, audio contexts ...):
 * register gives an instance its id, the script's later calls find it by that id, and shutting the
 * app down releases them all. The ids are those of the instance manager (InstanceManager), which
 * keeps each instance too, so the features that look instances up there (service.ad.rewardedVideo,
 * service.ad.interstitial) find an instance made here by the same id.
 */
public class FeatureRegistry {

    /** An instance a feature made for the script. */
    public interface Feature2 {
        String getName();

        void release();
    }

    private static final FeatureRegistry INSTANCE = new FeatureRegistry();

    private final SparseArray<Feature2> instances = new SparseArray<>();

    public static FeatureRegistry getInstance() {
        return INSTANCE;
    }

    /** Keeps the instance and returns the id the script uses for it. */
    public int register(Feature2 instance) {
        return register(instance, instance);
    }

    /** As register(instance), the instance manager keeping it as managed, the type its features read. */
    public synchronized int register(Feature2 instance, Object managed) {
        int id = InstanceManager.getInstance().createInstance(managed);
        instances.put(id, instance);
        return id;
    }

    public int addInstance(Feature2 instance) {
        return register(instance);
    }

    public synchronized Feature2 get(int id) {
        return instances.get(id);
    }

    public Feature2 findInstance(int id) {
        return get(id);
    }

    public Feature2 getFeature(int id) {
        return get(id);
    }

    /** Releases and forgets the instance of that id. */
    public void remove(int id) {
        Feature2 instance;
        synchronized (this) {
            instance = instances.get(id);
            instances.remove(id);
            InstanceManager.getInstance().removeInstance(id);
        }
        if (instance != null) {
            instance.release();
        }
    }

    /** Releases and forgets every instance. */
    public void clear() {
        SparseArray<Feature2> released;
        synchronized (this) {
            released = instances.clone();
            instances.clear();
        }
        for (int i = 0; i < released.size(); i++) {
            InstanceManager.getInstance().removeInstance(released.keyAt(i));
            released.valueAt(i).release();
        }
    }
}
