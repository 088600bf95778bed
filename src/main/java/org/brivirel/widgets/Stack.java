package org.brivirel.widgets;

public class Stack {
}
