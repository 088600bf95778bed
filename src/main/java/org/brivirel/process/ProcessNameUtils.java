package org.brivirel.process;

public class ProcessNameUtils {
}
