package org.brivirel.bridge;

/**
 * Runs a request on a feature from outside this package, as ExtensionManager runs it: the card
 * runtime hands the calls of its own feature table on to the features of the same purpose here.
 */
public final class FeatureCalls {

    private FeatureCalls() {
    }

    /** The feature's answer to the request; null when it answers later through the callback. */
    public static Response2 invoke(FeatureExtension feature, Request request) throws Exception {
        return feature.invoke(request);
    }
}
