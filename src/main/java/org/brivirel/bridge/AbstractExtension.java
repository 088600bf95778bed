package org.brivirel.bridge;

public class AbstractExtension {
}
