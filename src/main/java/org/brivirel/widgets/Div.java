package org.brivirel.widgets;

public class Div {
}
