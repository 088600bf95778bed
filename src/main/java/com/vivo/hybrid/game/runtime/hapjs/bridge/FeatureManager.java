package com.vivo.hybrid.game.runtime.hapjs.bridge;

import java.util.Map;

/** Finds a feature's metadata in the feature table, for the class loader of the running game. */
public class FeatureManager {
    private final ClassLoader mClassLoader;

    public FeatureManager(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    public Feature getFeatureMetadata(String name) {
        Map<String, ? extends Feature> map = FeatureMap.getFeatureMap();
        return map == null ? null : map.get(name);
    }
}
