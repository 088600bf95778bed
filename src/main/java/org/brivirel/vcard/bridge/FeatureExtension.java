package org.brivirel.vcard.bridge;

/**
 * A feature: an extension that serves a card's calls to one of the system or vendor APIs
 * MetaDataSetImpl declares.
 */
public abstract class FeatureExtension extends BridgeExtension {
}
