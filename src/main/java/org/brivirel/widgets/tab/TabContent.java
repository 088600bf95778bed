package org.brivirel.widgets.tab;

public class TabContent {
}
