package org.brivirel.webviewapp.component;

public class WidgetComponentSchema {
}
