package org.brivirel.bridge;

public class CallbackHybridFeature {
}
