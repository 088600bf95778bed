package org.brivirel.features.adapter.biometriverify.liveness;

public class FaceDetector {
}
