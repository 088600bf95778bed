package org.brivirel.component.view.state;

public class ComponentViewUtils {
}
