package org.brivirel.webviewapp.i;

public class a_2 {
}
