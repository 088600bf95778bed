package org.brivirel.launch;

public interface ProcessNameUtils {
}
