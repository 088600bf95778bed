/*
 * Gives one shared set of game features, which callers can query by name or as a whole map. The
 * first getInstance call loads the concrete subclass by reflection; if that fails, an empty
 * fallback is used, so getInstance never returns null.
 */
package com.vivo.hybrid.game.feature;

import com.vivo.logging.LogUtils;

import java.util.Collections;
import java.util.Map;

public abstract class GameFeatureSet {
    private static final String GameFeatureSetImplClassname = "com.vivo.hybrid.game.GameFeatureSetImpl";
    private static final String TAG = "MetaDataSet";
    private static GameFeatureSet sInstance;

    /**
     * Fallback for a failed load: it has no features, so it returns an empty map and null for
     * every name.
     */
    private static class EmptyGameFeatureSet extends GameFeatureSet {
        @Override
        public Map<String, GameFeature> getFeatureMap() {
            return Collections.emptyMap();
        }

        @Override
        public GameFeature getFeature(String featureName) {
            return null;
        }
    }

    // The implementation is looked up by name so it can be absent from some builds.
    private static GameFeatureSet createMetaDataSetImpl() {
        try {
            // The class needs an accessible no-argument constructor, or InstantiationException or
            // IllegalAccessException is thrown.
            return (GameFeatureSet) Class.forName(GameFeatureSetImplClassname).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LogUtils.logWtf(TAG, "createMetaDataSetImpl exception");
            return null;
        }
    }

    public static GameFeatureSet getInstance() {
        if (sInstance == null) {
            sInstance = createMetaDataSetImpl();
            GameFeatureSet gameFeatureSet = sInstance;
            // A failed load is replaced once by the empty set, so later calls keep it and don't
            // retry the reflection.
            if (gameFeatureSet == null) {
                sInstance = new EmptyGameFeatureSet();
            }
        }
        return sInstance;
    }

    public abstract GameFeature getFeature(String featureName);

    public abstract Map<String, GameFeature> getFeatureMap();
}
