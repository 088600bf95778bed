package org.brivirel.webviewapp.bridge;

import android.util.SparseArray;

/**
 * The feature instances a web app's script holds by id (map, video, camera, audio contexts ...):
 * register gives an instance its id, the script's later calls find it by that id, and shutting the
 * app down releases them all.
 */
public class FeatureRegistry {

    /** An instance a feature made for the script. */
    public interface Feature2 {
        String getName();

        void release();
    }

    private static final FeatureRegistry INSTANCE = new FeatureRegistry();

    private final SparseArray<Feature2> instances = new SparseArray<>();
    private int nextId = 1;

    public static FeatureRegistry getInstance() {
        return INSTANCE;
    }

    /** Keeps the instance and returns the id the script uses for it. */
    public synchronized int register(Feature2 instance) {
        int id = nextId++;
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
            released.valueAt(i).release();
        }
    }
}
