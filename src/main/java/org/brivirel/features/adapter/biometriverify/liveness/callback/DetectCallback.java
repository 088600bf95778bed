package org.brivirel.features.adapter.biometriverify.liveness.callback;

public class DetectCallback<T> {
}
