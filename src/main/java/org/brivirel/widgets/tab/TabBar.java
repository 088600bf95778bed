package org.brivirel.widgets.tab;

public class TabBar {
}
