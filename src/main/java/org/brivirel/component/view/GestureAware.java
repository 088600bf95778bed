package org.brivirel.component.view;

public interface GestureAware {
}
