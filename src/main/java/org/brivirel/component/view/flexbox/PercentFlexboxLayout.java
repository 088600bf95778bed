package org.brivirel.component.view.flexbox;

public class PercentFlexboxLayout {
}
