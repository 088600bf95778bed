package org.brivirel.webviewapp.component.map.model;

public class MapFrameLayout {
}
