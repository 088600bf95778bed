package org.brivirel.webviewapp.d;

public class b_2 {
}
