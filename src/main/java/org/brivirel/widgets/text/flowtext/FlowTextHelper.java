package org.brivirel.widgets.text.flowtext;

public class FlowTextHelper {
}
