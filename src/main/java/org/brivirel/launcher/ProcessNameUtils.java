package org.brivirel.launcher;

public interface ProcessNameUtils {
}
