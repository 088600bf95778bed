package org.brivirel.component.callback;

public class ComponentInfo {
}
