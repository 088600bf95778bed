package org.brivirel.component.view.gesture;

public class TouchGestureHandler {
}
