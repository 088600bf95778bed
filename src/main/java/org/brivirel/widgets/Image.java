package org.brivirel.widgets;

public class Image {
}
