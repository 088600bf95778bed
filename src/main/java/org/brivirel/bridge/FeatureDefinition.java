package org.brivirel.bridge;

public class FeatureDefinition {
}
