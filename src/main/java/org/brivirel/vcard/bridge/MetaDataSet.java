package org.brivirel.vcard.bridge;

import java.util.List;
import java.util.Map;

/**
 * The tables of features, modules, extensions and widgets a card can use. The one set is
 * MetaDataSetImpl.
 */
public abstract class MetaDataSet {

    private static class Holder {
        static final MetaDataSet INSTANCE = new MetaDataSetImpl();
    }

    public static MetaDataSet getInstance() {
        return Holder.INSTANCE;
    }

    public abstract FeatureSpec getFeature(String name);

    public abstract Map<String, FeatureSpec> getFeatures();

    public abstract boolean isRestrictedFeature(String name);

    public abstract boolean isSubscribableFeature(String name);

    public abstract boolean isContinuousFeature(String name);

    public abstract Map<String, FeatureSpec> getModules();

    public abstract FeatureSpec getExtension(String name);

    public abstract Map<String, FeatureSpec> getExtensions();

    public abstract List<Widget> getWidgets();

    /**
     * A card's manifest may ask for a feature only when it is declared.
     */
    public boolean isFeatureAllowed(String name) {
        return getFeature(name) != null;
    }

    /**
     * Extensions are the extra features a manifest may ask for.
     */
    public boolean isExtraFeatureAllowed(String name) {
        return getExtension(name) != null;
    }
}
