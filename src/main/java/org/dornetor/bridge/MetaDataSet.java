package org.dornetor.bridge;

import java.util.List;
import java.util.Map;

/** The tables of features, modules, canvas features and widgets the bridge exposes (MetaDataSetImpl). */
public abstract class MetaDataSet {

    public abstract ApiFeature getFeature(String name);

    public abstract Map<String, ApiFeature> getFeatures();

    public abstract boolean isMainThreadFeature(String name);

    public abstract boolean isCallbackFeature(String name);

    public abstract boolean isMediaFeature(String name);

    public abstract Map<String, ApiFeature> getModules();

    public abstract ApiFeature getCanvasFeature(String name);

    public abstract Map<String, ApiFeature> getCanvasFeatures();

    public abstract List<Widget> getWidgets();
}
