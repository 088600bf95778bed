package org.brivirel.webviewapp.bridge;

import org.brivirel.bridge.FeatureExtension;

/** A feature of the web-view runtime: called and answered as every FeatureExtension is. */
public abstract class WebFeatureExtension extends FeatureExtension {
}
