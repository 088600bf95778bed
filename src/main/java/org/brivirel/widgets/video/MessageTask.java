package org.brivirel.widgets.video;

public class MessageTask<T> {
}
