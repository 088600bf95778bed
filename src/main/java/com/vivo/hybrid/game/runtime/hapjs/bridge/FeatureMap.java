package com.vivo.hybrid.game.runtime.hapjs.bridge;

import java.util.Map;

/** The feature table the runtime set up last (GameFeatureSet's), by feature name. */
public class FeatureMap {
    private static volatile Map<String, ? extends Feature> sFeatureMap;

    public static void setFeatureMap(Map<String, ? extends Feature> featureMap) {
        sFeatureMap = featureMap;
    }

    public static Map<String, ? extends Feature> getFeatureMap() {
        return sFeatureMap;
    }
}
