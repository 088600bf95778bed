package org.brivirel.webviewapp.a;

public class a_2 {
}
