package org.brivirel.webviewapp.b;

public class a_2 {
}
