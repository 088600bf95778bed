package org.brivirel.widgets.view.text;

public class TextLayoutView {
}
