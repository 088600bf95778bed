package org.brivirel.features.adapter.biometriverify.liveness.config;

public class FaceConfig {
}
