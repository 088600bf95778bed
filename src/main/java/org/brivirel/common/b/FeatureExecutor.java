package org.brivirel.common.b;

import org.brivirel.common.executors.ExtensionHandler;

/** Where a feature's requests run, as the obfuscated feature family names it (FeatureExtension.e_). */
public abstract class FeatureExecutor extends ExtensionHandler {
}
