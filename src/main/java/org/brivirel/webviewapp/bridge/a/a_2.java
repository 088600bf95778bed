package org.brivirel.webviewapp.bridge.a;

public class a_2 {
}
