package org.brivirel.bridge;

public class InstanceManager {
}
