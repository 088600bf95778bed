package org.brivirel.component.lifecycle;

public class ComponentHostCallbacks {
}
