package org.brivirel.bridge;

public class ExtensionManager {
}
