package org.brivirel.vcard.bridge;

/**
 * A feature: an extension that serves a card's calls to one of the system or vendor APIs
 * MetaDataSetImpl declares.
 */
public abstract class FeatureExtension extends BridgeExtension {

    /**
     * Called when the card host that made the feature's native instances goes away (destroy
     * true) or leaves its page; a feature holding resources for them lets them go here.
     */
    public void release(boolean destroy) {
    }
}
