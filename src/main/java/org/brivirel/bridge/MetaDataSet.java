package org.brivirel.bridge;

import java.util.Map;

/** The features this runtime offers apps, from FeatureRegistry, by feature name. */
public class MetaDataSet {

    private static final MetaDataSet INSTANCE = new MetaDataSet();

    private final FeatureRegistry registry = new FeatureRegistry();

    public static MetaDataSet getInstance() {
        return INSTANCE;
    }

    public Map<String, FeatureDefinition> getFeatureMap() {
        return registry.getFeatures();
    }

    public FeatureDefinition getFeature(String name) {
        return registry.getFeature(name);
    }
}
