package org.brivirel.webviewapp.bridge;

import org.brivirel.bridge.FeatureDefinition;
import org.brivirel.bridge.MetaDataSet;

import java.util.Map;

/** The web-view runtime's feature table, as the features that look into it reach it. */
public class WebFeatureManager {

    private static final WebFeatureManager INSTANCE = new WebFeatureManager();

    public static WebFeatureManager getInstance() {
        return INSTANCE;
    }

    /** Every feature a web app may call, by feature name. */
    public Map<String, FeatureDefinition> getFeatureMap() {
        return MetaDataSet.getInstance().getFeatureMap();
    }
}
