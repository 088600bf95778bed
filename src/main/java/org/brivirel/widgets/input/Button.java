package org.brivirel.widgets.input;

public class Button {
}
