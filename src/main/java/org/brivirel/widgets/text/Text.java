package org.brivirel.widgets.text;

public class Text {
}
