package org.brivirel.features.adapter.biometriverify.liveness.utils;

public class FaceImageUtils {
}
