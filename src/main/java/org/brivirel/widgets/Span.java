package org.brivirel.widgets;

public class Span {
}
