package org.brivirel.webviewapp.util;

public class ColorUtil2 {
}
