package org.brivirel.widgets.video;

public class h<T> {
}
