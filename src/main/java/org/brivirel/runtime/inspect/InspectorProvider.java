package org.brivirel.runtime.inspect;

public interface InspectorProvider {
}
