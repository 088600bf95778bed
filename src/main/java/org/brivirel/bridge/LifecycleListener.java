package org.brivirel.bridge;

public class LifecycleListener {
}
