package org.brivirel.vcard.bridge;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the extensions of one table of MetaDataSet by name, one instance each, from the classes
 * the table names.
 */
public abstract class Dispatcher2 {
    private static final String TAG = "Dispatcher2";

    private final ClassLoader classLoader;
    private final Map<String, BridgeExtension> extensions = new ConcurrentHashMap<>();

    public Dispatcher2(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    protected abstract FeatureSpec findModule(String name);

    /**
     * Null when the class cannot be loaded or made.
     */
    protected BridgeExtension createModule(ClassLoader classLoader, FeatureSpec spec) {
        try {
            return (BridgeExtension) Class.forName(spec.getModule(), true, classLoader)
                    .newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | ClassCastException e) {
            Log.e(TAG, "Fail to create extension " + spec.getName(), e);
            return null;
        }
    }

    /**
     * Null when the table has no such name or its class cannot be made.
     */
    public BridgeExtension getExtension(String name) {
        BridgeExtension extension = extensions.get(name);
        if (extension == null) {
            FeatureSpec spec = findModule(name);
            if (spec == null) {
                return null;
            }
            extension = createModule(classLoader, spec);
            if (extension == null) {
                return null;
            }
            BridgeExtension existing = extensions.putIfAbsent(name, extension);
            if (existing != null) {
                extension = existing;
            }
        }
        return extension;
    }
}
