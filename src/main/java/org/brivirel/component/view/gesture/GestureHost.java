package org.brivirel.component.view.gesture;

public interface GestureHost {
}
