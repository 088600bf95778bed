package org.brivirel.bridge;

public class FeatureExtension {
}
