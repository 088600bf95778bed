package org.brivirel.bridge;

public class ApplicationContext {
}
