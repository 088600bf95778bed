package org.brivirel.webviewapp.h;

public class e_2 {
}
