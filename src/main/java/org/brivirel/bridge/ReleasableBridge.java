package org.brivirel.bridge;

public interface ReleasableBridge {
}
