package org.brivirel.webviewapp.bridge;

import org.brivirel.bridge.FeatureDefinition;

import java.util.Map;

/** Source of the feature definitions a web app may call: one lookup by name, and the whole table. */
public abstract class FeatureProvider {

    public abstract FeatureDefinition getFeature(String name);

    public abstract Map<String, FeatureDefinition> getFeatures();
}
