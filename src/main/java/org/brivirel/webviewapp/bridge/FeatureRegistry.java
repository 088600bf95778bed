package org.brivirel.webviewapp.bridge;

public interface FeatureRegistry {
}
