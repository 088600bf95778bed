package org.brivirel.webviewapp.b;

public class c_2 {
}
