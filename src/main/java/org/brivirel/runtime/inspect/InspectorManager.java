package org.brivirel.runtime.inspect;

public class InspectorManager {
}
