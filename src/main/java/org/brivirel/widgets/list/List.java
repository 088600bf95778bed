package org.brivirel.widgets.list;

public class List {
}
