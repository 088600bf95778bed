package org.brivirel.bridge;

/** A feature whose actions keep answering through the callback a page registered. */
public abstract class CallbackHybridFeature extends FeatureExtension {
}
