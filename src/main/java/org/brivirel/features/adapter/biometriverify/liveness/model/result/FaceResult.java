package org.brivirel.features.adapter.biometriverify.liveness.model.result;

public class FaceResult {
}
