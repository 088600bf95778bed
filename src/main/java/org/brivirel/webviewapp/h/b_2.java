package org.brivirel.webviewapp.h;

public class b_2 {
}
